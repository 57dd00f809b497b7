/*
 * Tests RocketSMTP against a Wiser SMTP server started in each test and stopped after it. The
 * server normally listens on a free port, but on port 25 for the five-argument constructor.
 * received checks the envelope receivers in order and the subject, then returns the first stored
 * copy so its parts can be checked. Other tests send from the command line, through a relay that
 * splits every server reply in two, and with settings that must make sendMessage return -1. The
 * wiser field holds the running server so stop can find it.
 */
package com.bramemex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

class RocketSMTPTest {

  Wiser wiser;

  /**
   * The probe socket is closed before returning, so the port is free but not reserved until Wiser
   * binds it.
   */
  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /**
   * The server is stored before it starts, so stop shuts it down even when a later step fails.
   */
  Wiser start(Wiser server) {
    wiser = server;
    wiser.start();
    return wiser;
  }

  @AfterEach
  void stop() {
    if (wiser != null) wiser.stop();
  }

  static List<String> receivers(Wiser server) {
    List<String> to = new ArrayList<String>();
    // Wiser keeps one copy per recipient, so one mail to three recipients gives three entries
    // here.
    for (WiserMessage m : server.getMessages()) to.add(m.getEnvelopeReceiver());
    return to;
  }

  /** Checks who got the mail and its subject, and returns the first copy. */
  MimeMessage received(List<String> to, String subject) throws Exception {
    assertEquals(to, receivers(wiser));
    MimeMessage mail = wiser.getMessages().get(0).getMimeMessage();
    assertEquals(subject, mail.getSubject());
    return mail;
  }

  static String text(BodyPart part) throws Exception {
    // getInputStream undoes the part's transfer encoding before the bytes are decoded as UTF-8.
    return new String(part.getInputStream().readAllBytes(), "UTF-8");
  }

  @Test
  void sendsToEveryRecipientWithTextAndAttachments(@TempDir Path dir) throws Exception {
    int port = freePort();
    start(Wiser.port(port));
    Path csv = dir.resolve("data.csv");
    Files.writeString(csv, "a,b\n1,2\n");
    RocketSMTP smtp = new RocketSMTP("localhost", port);
    smtp.setToAddress("to@example.com");
    smtp.setCcAddress("cc@example.com");
    smtp.setBccAddress("bcc@example.com");
    smtp.setFromAddress("from@example.com");
    smtp.setMailSubject("Report");
    smtp.setMimeFormat("html");
    // The body and first attachment each hold a line with a lone dot, which SMTP reads as end of
    // data unless it is escaped; the checks below expect the dot back intact.
    smtp.setMailMessage("<p>Hello</p>\r\n.\r\n<p>Bye</p>");
    smtp.addAttachment("notes.txt", "text/plain", "first\r\n.\r\nlast");
    smtp.addAttachment(csv.toString(), "text/csv");
    // sendMessage returns 0 on success and -1 on any refusal.
    assertEquals(0, smtp.sendMessage());

    MimeMessage mail = received(List.of("to@example.com", "cc@example.com", "bcc@example.com"), "Report");
    // the blind copy reaches its recipient, but no header names it
    assertFalse(new String(wiser.getMessages().get(0).getData(), "UTF-8").contains("bcc@example.com"));
    MimeMultipart parts = (MimeMultipart) mail.getContent();
    // The text part plus the two attachments.
    assertEquals(3, parts.getCount());
    BodyPart text = parts.getBodyPart(0);
    assertTrue(text.isMimeType("text/html"));
    // startsWith allows for line ends added after the content.
    assertTrue(text(text).startsWith("<p>Hello</p>\r\n.\r\n<p>Bye</p>"));
    // The string attachment keeps the name it was given; the file attachment below is named by the
    // last segment of its path.
    assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
    assertTrue(text(parts.getBodyPart(1)).startsWith("first\r\n.\r\nlast"));
    assertEquals("data.csv", parts.getBodyPart(2).getFileName());
    assertTrue(parts.getBodyPart(2).isMimeType("text/csv"));
    // The file's bare LF line ends arrive as CRLF.
    assertTrue(text(parts.getBodyPart(2)).startsWith("a,b\r\n1,2\r\n"));
  }

  @Test
  void fiveArgumentConstructorSendsOnPort25() throws Exception {
    // The five-argument constructor takes no port and sends at once, so the server has to be on 25
    // before it is called.
    start(Wiser.port(25));
    new RocketSMTP("localhost", "to@example.com", "from@example.com", "Now", "Sent at once");
    MimeMessage mail = received(List.of("to@example.com"), "Now");
    assertTrue(((String) mail.getContent()).startsWith("Sent at once"));
  }

  @Test
  void commandLineSendsOnTheGivenPort(@TempDir Path dir) throws Exception {
    int port = freePort();
    start(Wiser.port(port));
    Path file = dir.resolve("log.txt");
    Files.writeString(file, "entry\n");
    RocketSMTP.main(new String[] {"-h", "localhost", "-p", String.valueOf(port), "-t", "to@example.com",
      "-f", "from@example.com", "-s", "From the shell", "-mime", "text/plain", "-a", file.toString()});
    MimeMessage mail = received(List.of("to@example.com"), "From the shell");
    MimeMultipart parts = (MimeMultipart) mail.getContent();
    assertEquals(2, parts.getCount());
    assertEquals("log.txt", parts.getBodyPart(1).getFileName());
  }

  @Test
  void replyArrivingInPiecesIsReadWhole() throws Exception {
    int port = freePort();
    start(Wiser.port(port));
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    // RocketSMTP connects to this relay, which forwards to Wiser on its own free port.
    try (ServerSocket relay = new ServerSocket(0)) {
      Thread splitter = new Thread(() -> {
        try (Socket client = relay.accept(); Socket server = new Socket("localhost", port)) {
          new Thread(() -> {
            try {
              InputStream commands = client.getInputStream();
              // Client bytes pass one at a time and are also kept in sent, so the exact commands
              // can be checked later.
              for (int b; (b = commands.read()) >= 0; ) {
                sent.write(b);
                server.getOutputStream().write(b);
              }
            } catch (IOException e) {
            }
          }).start();
          InputStream in = server.getInputStream();
          OutputStream out = client.getOutputStream();
          byte[] buf = new byte[4096];
          for (int n; (n = in.read(buf)) > 0; ) {
            // every reply reaches the client in two pieces, its line feed last
            out.write(buf, 0, n - 1);
            out.flush();
            // The pause makes the two pieces arrive as separate reads, so a client that took one
            // read as a whole reply would see a reply with no line feed.
            Thread.sleep(100);
            out.write(buf, n - 1, 1);
            out.flush();
          }
        } catch (Exception e) {
        }
      });
      splitter.start();
      RocketSMTP smtp = new RocketSMTP("localhost", relay.getLocalPort());
      smtp.setToAddress("to@example.com");
      smtp.setFromAddress("from@example.com");
      assertEquals(0, smtp.sendMessage());
      // Waits up to five seconds for the relay to finish before the receivers are checked.
      splitter.join(5000);
    }
    assertEquals(List.of("to@example.com"), receivers(wiser));
    // the addresses go in angle brackets, straight after the colon
    assertTrue(sent.toString("UTF-8").contains("MAIL FROM:<from@example.com>\r\nRCPT TO:<to@example.com>\r\n"));
  }

  @Test
  void mistakesAreRefused() throws Exception {
    int port = freePort();
    RocketSMTP noTo = new RocketSMTP("localhost", port);
    // With no recipient set, sending fails with -1 before any connection.
    assertEquals(-1, noTo.sendMessage());
    // 65536 is one past the highest port number, 65535.
    RocketSMTP badPort = new RocketSMTP("localhost", 65536);
    badPort.setToAddress("to@example.com");
    assertEquals(-1, badPort.sendMessage());
    RocketSMTP nobody = new RocketSMTP("localhost", port);
    nobody.setToAddress("to@example.com");
    // Nothing listens on this port yet, so the connection fails.
    assertEquals(-1, nobody.sendMessage());

    // A path that does not exist makes addAttachment throw IOException.
    assertThrows(IOException.class, () -> nobody.addAttachment("no-such-file.txt"));

    // This server refuses every recipient, so sending fails and nothing is stored.
    start(Wiser.accepter((from, to) -> false).port(port));
    assertEquals(-1, nobody.sendMessage());
    assertTrue(wiser.getMessages().isEmpty());
  }
}
