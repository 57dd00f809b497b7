package com.bramemex.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

// output stream to transmit commands and data to an SMTPserver
class SMTPOutputStream {

	// buffered stream to ensure lines are received intact
	private BufferedWriter os = null;

	// create a buffered outpt stream on the server connector
	SMTPOutputStream(Socket s) throws IOException {
		// The writer encodes every string as UTF-8, whatever the platform default charset is.
		os = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
	}

	// write a line of data to the stream
	void write(String s) throws IOException {
		os.write(s);
		// Flushing after each write sends the line at once rather than leaving it held in the
		// buffer.
		os.flush();
	}

	// close the underlying stream
	void close() throws IOException {
		// The null check lets close be called more than once; after closing, write would fail on
		// the null writer.
		if (os != null) {
			os.close();
			os = null;
		}
	}

}
