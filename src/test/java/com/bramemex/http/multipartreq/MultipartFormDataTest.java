/*
 * Tests MultipartFormData against real HTTP POSTs. A Jetty server bound to a free loopback port
 * passes each request, and the directory named in its X-Dir header, to the MultipartFormData
 * constructor. It stores the resulting object, or the exception it threw, in the shared static
 * lastRead. post sends one body and returns that value after the response arrives, so requests
 * must run one at a time or they overwrite each other's result. part writes one form-data section;
 * the tests chain sections, close them with the final boundary, then check fields, repeated names,
 * file names and the bytes written to a temporary directory.
 */
package com.bramemex.http.multipartreq;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultipartFormDataTest {

	/**
	 * Must equal the boundary that post names in the Content-Type header, and must not occur
	 * inside any part's content.
	 */
	static final String BOUNDARY = "----TestBoundary7MA4YWxk";

	static Server server;
	/**
	 * Built once the server has started, because only then is the real port known.
	 */
	static String url;
	/** What the servlet read from the last request, or the exception it met. */
	static Object lastRead;

	@BeforeAll
	static void startJetty() throws Exception {
		// Port 0 lets the system choose a free port, so runs never collide on a fixed number.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
				try {
					// The target directory travels in a header, so each test's own temporary
					// directory reaches the parser. Exceptions are stored instead of thrown so the
					// test can check their type.
					lastRead = new MultipartFormData(req, req.getHeader("X-Dir"));
				} catch (Exception e) {
					lastRead = e;
				}
			}
		}), "/upload");
		server.setHandler(context);
		server.start();
		// The server built from an address has a single connector, and its port is read after
		// start because port 0 is only resolved then.
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/upload";
	}

	@AfterAll
	static void stopJetty() throws Exception {
		server.stop();
	}

	static Object post(Path dir, String contentType, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", contentType);
		con.setRequestProperty("X-Dir", dir.toString());
		try (OutputStream out = con.getOutputStream()) {
			out.write(body);
		}
		// The status is 200 even when parsing failed, because the servlet catches everything and
		// sets no error. Waiting for it also ensures doPost has finished before lastRead is
		// returned.
		assertEquals(200, con.getResponseCode());
		return lastRead;
	}

	static void part(ByteArrayOutputStream body, String disposition, String type, byte[] content) throws Exception {
		// Each section is two dashes and the boundary, the Content-Disposition line, an optional
		// Content-Type line and a blank line. The CRLF after the content belongs to the next
		// delimiter, not to the content.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
			+ (type != null ? "Content-Type: " + type + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void uploadKeepsFieldsAndFilesByteForByte(@TempDir Path dir) throws Exception {
		// Content full of CRLF pairs and blank lines, which a parser splitting on line ends
		// instead of the boundary would alter.
		byte[] text = "first\r\n\r\nthird\r\n\r\n".getBytes(StandardCharsets.UTF_8);
		byte[] binary = new byte[260];
		// Every byte value from 0 to 255, then a lone LF, a CR LF pair and a letter, so any change
		// to a byte or a line end on the way to disk shows.
		for (int i = 0; i < 256; i++) binary[i] = (byte) i;
		binary[256] = '\n'; binary[257] = '\r'; binary[258] = '\n'; binary[259] = 'x';
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		part(body, "name=\"color\"", null, "red".getBytes(StandardCharsets.UTF_8));
		part(body, "name=\"empty\"", null, new byte[0]);
		// A Windows-style path as filename; the test expects only its last segment, notes.txt, to
		// be kept.
		part(body, "name=\"notes\"; filename=\"C:\\docs\\notes.txt\"", "text/plain", text);
		part(body, "name=\"color\"", null, "blue".getBytes(StandardCharsets.UTF_8));
		part(body, "name=\"data\"; filename=\"all.bin\"", "application/octet-stream", binary);
		// A file part with an empty filename; the final count of files in the directory expects
		// nothing to be written for it.
		part(body, "name=\"none\"; filename=\"\"", "application/octet-stream", new byte[0]);
		body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));

		MultipartFormData form = (MultipartFormData) post(dir, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		// The repeated field keeps both values in arrival order, and getParameter gives the later
		// one, blue.
		assertArrayEquals(new String[] {"red", "blue"}, form.getParameterValues("color"));
		assertEquals("blue", form.getParameter("color"));
		// The empty field is still listed among the names, but its single value reads back as
		// null.
		assertNull(form.getParameter("empty"));
		// Names of file parts are absent here, and the part with an empty filename appears in
		// neither list.
		assertEquals(Set.of("color", "empty"), new TreeSet<Object>(Collections.list(form.getParameters())));
		// files are found by their field's name
		assertEquals(Set.of("notes", "data"), new TreeSet<Object>(Collections.list(form.getFiles())));
		assertEquals("notes.txt", form.getFileName("notes"));
		assertArrayEquals(text, Files.readAllBytes(form.getFile("notes").toPath()));
		// The file is stored in the request's directory under its own filename.
		assertArrayEquals(binary, Files.readAllBytes(dir.resolve("all.bin")));
		// Only notes.txt and all.bin exist; the empty-named part added no third file.
		assertEquals(2, dir.toFile().list().length);
	}

	@Test
	void wrongRequestOrDirectoryIsRefused(@TempDir Path dir) throws Exception {
		byte[] form = "a=b".getBytes(StandardCharsets.UTF_8);
		// A request that is not multipart is refused with an IOException.
		assertTrue(post(dir, "application/x-www-form-urlencoded", form) instanceof java.io.IOException);
		Path file = Files.writeString(dir.resolve("plain.txt"), "x");
		// The X-Dir value names an existing regular file instead of a directory, which gives
		// IllegalArgumentException before the body matters.
		assertTrue(post(file, "multipart/form-data; boundary=" + BOUNDARY, form) instanceof IllegalArgumentException);
	}
}
