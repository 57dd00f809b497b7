package com.bramemex.http.multipartreq;

import java.io.File;

/**
 * A class that represents a file that can be posted to the server using multi part encoding
 */
class MultipartFile {
	private String dir;
	private String name;
	private String type; 

	public MultipartFile(String dir, String name, String type) {
		this.dir = dir;
		this.name = name;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public File getFile() {
		if (this.dir == null || this.name == null) {
			return null;
		}
		else {
			return new File(this.dir + File.separator + this.name);
		}
	}

	public String getName() {
		return this.name;
	}

}
