package com.bramemex.http.multipartreq;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class MultipartFormData {
	private HttpServletRequest req 			= null;
	private File dir 						= null;
	private String contentType 				= null;
	private String boundary 				= null;
	ServletInputStream in;
	int inLength;
	int inRead		 						= 0;
	byte inBuffer[]							= new byte[8*1024]; 
	
	private Properties parameters			= new Properties();
	private Properties files			    = new Properties(); 
	
	private static final String NOFILESENT = "unknown";
	
	/**
	 * Flag indicating whether the server runs on a 390 system. In such case uploaded files are written as text data
	 */
	private boolean is390 					= false;
	/**
	 * Create a new MultipartFormData to handle the file uploads.
	 * Save the files to the specified directory.
	 *
	 * @param clientReq the servlet request
	 * @param serverDir the directory in which to save the uploads
	 * @exception IOException if the request can not be read or is not multipart/form-data
	 * @exception IllegalArgumentException if there are any problems with the
	 *  request or directory
	 */
	public MultipartFormData(HttpServletRequest clientReq, String serverDir) throws IOException {
		// Sanity Cheex
		checkParams(clientReq, serverDir);
		this.req = clientReq;
		this.dir = new File(serverDir);	
		String osDescription = System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version");
		is390 = (osDescription.indexOf("(390)") != -1);
		// dir & request good, do setup
		checkDir();
		setup();
			
		boolean done = false;
		while (!done) {
			done = readPart(boundary);
		}
	}

	
	/**
	 * Get an Enumeration of the uploaded files.
	 *
	 * @return an Enumeration of the uploaded files
	 */
	public Enumeration getFiles() {
		return files.keys();
	}

	/**
	 * Get the file associated with a name attribute
	 *
	 * @param name the name of the attribute
	 * @return the file, or null if no file is associated with the attribute
	 */
	public File getFile(String name) {
		try {
			MultipartFile f = (MultipartFile)files.get(name);
			return f.getFile();
		} catch (Exception e) {
			return null;
		}
	}//getFile

	/**
	 * Get the filename of the file associated with a name attribute
	 *
	 * @param name the name of the attribute
	 * @return the filename, or null if no file is associated with the name
	 */
	public String getFileName(String name) {
		try {
			MultipartFile f = (MultipartFile)files.get(name);
			return f.getName();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Get an Enumeration of the parameters on this request.
	 *
	 * @return an Enumeration of the parameters
	 */
	public Enumeration getParameters() {
		return parameters.keys();
	}
	/**
	 * Get the value of a specific parameter.  If the parameter has
	 * multiple values, only the last one is returned.
	 *
	 * @param name the name of the parameter
	 * @return the value of the parameter, or null if no parameter has the
	 *  given name
	 */
	public String getParameter(String name) {
		try {
			Vector values = (Vector)parameters.get(name);
			if (values == null || values.size() == 0) {
				return null;
			}
			return (String)values.elementAt(values.size() - 1);
		} catch (Exception e) {
			return null;
		}
	  }
	/**
	 * Get the values of a specific parameter as a String array, or
	 * null if the parameter does not exist.
	 *
	 * @param name the name of the parameter
	 * @return the values of the parameter
	 */
	public String[] getParameterValues(String name) {
		try {
			Vector values = (Vector)parameters.get(name);
			if (values == null || values.size() == 0) {
				return null;
			}
			String[] valuesArray = new String[values.size()];
			values.copyInto(valuesArray);
			return valuesArray;
		} catch (Exception e) {
			return null;
		}
  }

	//*********************************************************
	// Private
	//*********************************************************
	
	// Sets the fields in/inLength/inRead/contentType/boundary
	// and reads the first boundary line.
	private void setup() throws IOException {
		this.in = this.req.getInputStream();
		this.inLength = this.req.getContentLength();
		this.inRead = 0;
		String reqContentType = null;
		String headerReqContentType = null;
		headerReqContentType = req.getHeader("Content-Type");
		reqContentType = req.getContentType();
		if (headerReqContentType == null && reqContentType != null )
		{
			contentType = reqContentType;
		}else if (headerReqContentType != null && reqContentType == null )
		{
			contentType = headerReqContentType;
		}else if (headerReqContentType != null && reqContentType != null )
		{
			if (headerReqContentType.length() > reqContentType.length()) {
				contentType = headerReqContentType;
			}
			else {
				contentType = reqContentType;
			}
		}
		if (contentType == null) {
			throw new IOException("contentType is null");
		}
		else if (!contentType.toLowerCase().startsWith("multipart/form-data")) {
			throw new IOException("contentType is not multipart/form-data");
		}

		// Read the boundary line
		this.boundary = findBoundary(contentType);

		String line = readLine();
		if (line == null) {
			throw new IOException("Can not read data due to unexpected EOF.");
		}
		else if (this.boundary == null) {
			// Could not find boundary in header, so use line read
			// from client. Check start of line makes sense first though
			if (line.indexOf("----") == -1) {
				throw new IOException("Unable to determine boundary.");
			}
			else {
				this.boundary = new String(line);
			}
		}
		else if (!line.startsWith(this.boundary)) {
			throw new IOException("Invalid request: no boundary recieved.");
		}
	}

	// Extracts and returns the boundary token from a line.
	private String findBoundary(String line) {
		int pos = -1;
		String key = "boundary=";
		if ((pos = line.lastIndexOf(key)) == -1) {
			return null;
		}
		return "--" + line.substring(pos + key.length());
	}

	// Extracts and returns the content type from a line,
	// or "application/octet-stream" if the line has none. Throws an error if
	// the line is malformed.
	private String findContentType(String line) throws IOException {
		String cType = null;
		String workline = new String(line).toLowerCase();
	
		if (workline.startsWith("content-type")) {
			int start = workline.indexOf(" ");
			if (start == -1) {
				throw new IOException("Content type not found: " + line);
			}
			cType = line.substring(start + 1);
		}
		if (cType == null) {
			cType = "application/octet-stream";
		}
		return cType;
	}

	// Extracts and returns the parameter value from a line,
	// or null if the line was empty.
	private String findParameterValue(String bound) throws IOException {
		StringBuffer sbuf = new StringBuffer();
		String line = null;
		while ((line = readLine()) != null && !line.startsWith(bound)) {
			sbuf.append(line + "\r\n");
		}

		if (sbuf.length() == 0) {
			return null;
		}
		sbuf.setLength(sbuf.length() - 2); // cut off the final "\r\n"
		return sbuf.toString().trim();
	}

	// Extracts and returns the file name from a line,
	// or null if the line has no filename.
	private String findFileName(String line) throws IOException {
		String workline = new String(line).toLowerCase();
		String filename = null;
		int start = workline.indexOf("filename=\"");
		int end = workline.indexOf("\"", start + 10);
		if (start != -1 && end != -1) {
			filename = line.substring(start + 10, end);
			// The filename may contain a full path. Cut to just the filename.
			int slash =
				Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
			if (slash > -1) {
				filename = filename.substring(slash + 1);
			}
			if (filename.equals("")) {
				filename = NOFILESENT;
			}
		}
		return filename;
	}

	// Extracts and returns the parameter name from a line.
	// Throws an IOException if the line is malformed.
	private String findParameterName(String line) throws IOException {
		String workline = new String(line).toLowerCase();
		int start = workline.indexOf("name=\"");
		int end = workline.indexOf("\"", start + 7);
		if (start == -1 || end == -1) {
			throw new IOException("Content disposition corrupt: " + line);
		}
		return line.substring(start + 6, end);
	}

	// Saves the file to the specified directory
	private void saveFile(String bound, String name, String filename, String cType) throws IOException {
		OutputStream out = null;
		PrintWriter pw = null;
		if (filename.equals(NOFILESENT)) 
		{
		    out = new ByteArrayOutputStream();
		}
		else
		{
			File f = new File(dir + File.separator + filename);
			if(is390)
			{
				pw= new PrintWriter(
						new BufferedWriter(
								new OutputStreamWriter(
										new FileOutputStream(f),
										"UTF-8"
								)
						)
				);
			}
			else
			{
				out = new BufferedOutputStream(new FileOutputStream(f), 8 * 1024);
			}
		}
		
		byte[] buf = new byte[100*1024];
		int result;
		String line = null;
		boolean rnflag = false;
		boolean headerEnd = true; // the first line is the blank line that ends the part's headers
		
		/** Copy the stream until the boundary */
		while ((result = in.readLine(buf, 0, buf.length)) != -1) {
			if (result > 2 && buf[0] == '-' && buf[1] == '-') {
				line = new String(buf, 0, result, "UTF-8");
				if (line.startsWith(bound)) {
					break;
				}
			}

			if (rnflag) {
				if(is390)
				{
					pw.print("\r\n");
				}
				else
				{
					out.write('\r');
					out.write('\n');
				}
				rnflag = false;
			}

			if (result >= 2 && buf[result - 2] == '\r' && buf[result - 1] == '\n') {
				if ((result == 2 && headerEnd) || filename.equals(NOFILESENT)) {
					// do nothing
				} else {
					if(is390)
					{
						pw.print(new String(buf, 0, result - 2, "UTF-8"));
					}
					else
					{
						out.write(buf, 0, result - 2);
					}
					rnflag = true;
				}
			} else if (!filename.equals(NOFILESENT)) {
				if(is390)
				{
					pw.print(new String(buf, 0, result, "UTF-8"));
				}
				else
				{
					out.write(buf, 0, result);
				}
			}
			headerEnd = false;
		}
		// Close the output
		if(pw != null)
		{
			pw.flush();
			pw.close();
		}
		else
		{
			out.flush();
			out.close();
		}
		

		// Store the information
		// Put the information on the files vector, under the field's name, if there a file is sent from the client
		if (filename.equals(NOFILESENT) == false) {
			files.put(
				name,
				new MultipartFile(dir.toString(), filename, cType));
		}
	}

	/**
	 *@return <code>true<code> if we are at the end of file,<br/>
	 *	<code>false<code> otherwise
	 */
	private boolean readPart(String bound) throws IOException {
		// Read the first line, should be content-disposition
		String line = readLine();
		if (line == null || line.length() == 0) {
			// No parts left, we're done
			return true;
		}
		else {
			// Parse the content-disposition line
			String name = findParameterName(line);
			String filename = findFileName(line);
			String contentType = null;
	
			if (filename != null) {
				// It's a file part, with a Content-Type line next
				line = readLine();
				contentType = findContentType(line);
				// The field had a filename

				saveFile(bound, name, filename, contentType);
			}
			else {
				// It's a parameter part, add it to the vector of values
				String value = null;
				if ((value = findParameterValue(bound)).length() == 0) {
					value = null;
				}
				Vector existingValues = (Vector)parameters.get(name);
				if (existingValues == null) {
					existingValues = new Vector();
					existingValues.addElement(value);
					parameters.put(name, existingValues);
				}
				else {
					existingValues.addElement(value);
				}
			}
			return false;
		}
	}

	// Reads a line from the input stream
	private String readLine() throws IOException {
		StringBuffer sbuf = new StringBuffer();
		int result;

		do {
			result = readLine(inBuffer, 0, inBuffer.length);	
			if (result != -1) {
				sbuf.append(new String(inBuffer, 0, result, "UTF-8"));
			}
		} while (result == inBuffer.length); // loop only if the buffer was filled

		if (sbuf.length() == 0) {
			return null; // nothing read, must be at the end of stream
		}
		sbuf.setLength(sbuf.length() - 2); // cut off the trailing \r\n
		
		return sbuf.toString();

	}
 /**
	 * This method reads bytes from the stream, attempting to parse it
	 * into lines
	 */
	private int readLine(byte b[], int off, int len) throws IOException {
	 
		if (this.inRead >= this.inLength) {
			return -1;
		}

		if (len > (this.inLength - this.inRead)) {
			len = this.inLength - this.inRead;
		}

		int result;
		if ((result = this.in.readLine(b, off, len)) > 0) {
			this.inRead += result;
		}
		return result;
	}

	// Sanity Cheex
	private void checkParams(HttpServletRequest req, String dir) {
		if (req == null) {
			throw new IllegalArgumentException("request is null");
		}
		if (dir == null) {
			throw new IllegalArgumentException("directory is null");
		}
	}

	// Solidity Cheex
	private void checkDir() {
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("Directory " + dir + " is not a directory.");
		}
		if (!dir.canWrite()) {
			throw new IllegalArgumentException("Directory " + dir + " is not writeable.");
		}
	}
	
}
