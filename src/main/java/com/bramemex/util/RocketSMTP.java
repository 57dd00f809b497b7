package com.bramemex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/*
 * RocketSMTP - Send e-mail from Java using SMTP.
 *
 * A plain Java SMTP client; SMTP Service Extensions
 * are not supported.
 */

public class RocketSMTP {
  /**
   * Wire strings indexed by the CMD_* constants below; reordering this array or inserting into it
   * shifts every index and sends the wrong command or header.
   */
  final String cmd[] = {"HELO","MAIL FROM:","RCPT TO:","DATA","QUIT",
  	"NOOP","TURN","RSET","VRFY","EXPN","SEND FROM:","SOML FROM:","SAML FROM:",
  	"\r\n.\r\n","\r\n"," ",
  	"Content-Type: text/html; charset=UTF-8",
  	"Content-Type: text/plain; charset=UTF-8",
  	"Content-Transfer-Encoding: 7bit"};
  final int CMD_HELO = 0;
  final int CMD_MAIL_FROM = 1;
  final int CMD_RCPT_TO = 2;
  final int CMD_DATA = 3;
  final int CMD_QUIT = 4;
  final int CMD_NOOP = 5;
  final int CMD_TURN = 6;
  final int CMD_RSET = 7;
  final int CMD_VRFY = 8;
  final int CMD_EXPN = 9;
  final int CMD_SEND_FROM = 10;
  final int CMD_SOML_FROM = 11;
  final int CMD_SAML_FROM = 12;
  final int CMD_CRLF_CRLF = 13;
  final int CMD_CRLF = 14;
  final int CMD_SPC = 15;
  final int CMD_CONTENT_TYPE_HTML = 16;
  final int CMD_CONTENT_TYPE_TEXT = 17;
  final int CMD_CONTENT_TYPE_7BIT = 18;

  final int RC_UNREC_COMMAND = 500;
  final int RC_PARAM_ERROR = 501;
  final int RC_IMPLEMENT_COMMAND = 502;
  final int RC_SEQUENCE_COMMAND = 503;
  final int RC_PARAM_COMMAND = 504;
  final int RC_SYSTEM_REPLY = 211;
  final int RC_HELP = 214;
  final int RC_READY = 220;
  final int RC_CLOSING = 221;
  final int RC_UNAVAILABLE = 421;
  final int RC_COMPLETED = 250;
  final int RC_FORWARD = 251;
  final int RC_MAIL_ACTION_NOT_TAKEN = 450;
  final int RC_ACTION_NOT_TAKEN = 550;
  final int RC_ACTION_ABORTED = 451;
  final int RC_USER_NOT_LOCAL = 551;
  final int RC_SYSTEM_STORAGE = 452;
  final int RC_MAIL_STORAGE = 552;
  final int RC_NAME_NOT_ALLOWED = 553;
  final int RC_MAIL_START = 354;
  final int RC_TRANS_FAILED = 554;
  final int SMTP_TIMEOUT = 10000; //10 seconds in milliseconds

  String globalBuffer = "";

  private String mailHost = "mail";
  private int mailPort = 25;
  private String toAddress = new String();
  private String ccAddress = new String();
  private String bccAddress = new String();
  private String fromAddress = new String();
  private String mailSubject = new String();
  private String mailMessage = new String();
  private String mimeFormat = new String();
  private Vector attachments = new Vector();
  private int replyCode;
  private Date today = new Date();
  private Socket sock;
  private SMTPInputStream fromServer;
  private SMTPOutputStream toServer;
  private boolean debug = false;

  /**
   *
   * Constructor taking the host and port.
   *
   */

  public RocketSMTP(String mailHost,int mailPort) {
    this.mailHost = mailHost;
    this.mailPort = mailPort;
  }

  /**
   * constructor that takes the bare minimum arguments
   * to send an e-mail message.  Sends the message
   * immediately on construction.
   *
   * @param mailHost   Host name of mail server
   * @param to         Email To: address
   * @param from       Email From: address
   * @param subject    Email Subject
   * @param message    Email message text
   *
   */
  public RocketSMTP(String mailHost, String to,String from,String subject,String message) {
    this.mailHost = mailHost;
    mailPort = 25;  // default
    toAddress = to;
    fromAddress = from;
    mailSubject = subject;
    mailMessage = message;
    sendMessage();
  }
  /***************** private methods *************************/
  // collapse line breaks so a value stays on its own command or header line
  private static String singleLine(String value) {
    // Collapsing CR/LF to a space keeps a caller value from starting a new SMTP command or header
    // line; null passes through, and the write that follows receives null.
    return value == null ? null : value.replaceAll("[\\r\\n]+", " ");
  }
  // double a leading dot on every line of message data (RFC 5321 section 4.5.2)
  private static String dotStuff(String value) {
    // A line of message data that is only "." would end DATA early, so each leading dot is doubled
    // and the server strips one; ".x" is sent as "..x".
    return value == null ? null : value.replaceAll("(?m)^\\.", "..");
  }
  private int validate() {
    if(toAddress.length() < 1) {
      System.out.println("Enter TO: address.");
      return -1;
    }
    // The try never catches anything here because the port is already an int; only the range check
    // applies, so port 0 passes.
    try { if((mailPort < 0) || (mailPort > 65535)) {
        System.out.println("invalid port="+mailPort);
        return -1;
      } else {
        if(mailPort != 25) {
          System.out.println("using port="+mailPort);
        }
      }
    } catch(NumberFormatException e) {
      System.out.println("invalid SMTP port="+mailPort);
      return -1;
    }
    return 0;
  }
  //establish a socket
  private int init() {
    try {
      // The socket has no read timeout, so only the polling loop in receiveSMTP bounds the wait
      // for a reply.
      sock = new Socket(mailHost, mailPort);
    } catch(IOException e) {
      System.out.println("socket connect failed: "+e.getMessage());
      return -1;
    }
    try {
      fromServer = new SMTPInputStream(sock);
    } catch(IOException e) {
      System.out.println("input connect failed: "+e.getMessage());
      return -1;
    }
    try {
      toServer = new SMTPOutputStream(sock);
    } catch(IOException e) {
      System.out.println("output connect failed: "+e.getMessage());
      return -1;
    }
    return 0;
  }
  /**
   * wait up to 10 seconds for a response from the mail server.  a valid response begins
   * with a number.
   */
  private int receiveSMTP(SMTPInputStream smtpis) throws IOException {
    long startTime=System.currentTimeMillis();
    // The loop polls without sleeping, spinning the CPU until a whole line arrives or SMTP_TIMEOUT
    // (10000 ms) passes; a timeout returns 0.
    globalBuffer = "";
    do {
      if(System.currentTimeMillis()-startTime>=SMTP_TIMEOUT) {
        return 0;
      }
      // Each poll adds to the buffer, so a reply split across polls is read whole; a multi-line
      // reply can still leave text queued for the next read.
      globalBuffer += smtpis.read();
      // keep polling until the server's reply ends with a line feed
    } while(!globalBuffer.endsWith("\n"));
    try {
      // The reply code is the first three characters, e.g. "250 OK" gives 250; a reply shorter
      // than three characters throws StringIndexOutOfBoundsException, which this catch does not
      // handle.
      int replyCode = Integer.valueOf(globalBuffer.substring(0,3));
      if(debug) {
        System.out.print("<: "+globalBuffer);
      }
      return replyCode;
    } catch(NumberFormatException e) {
      System.out.println("recieveSMTP invalid server response: "+globalBuffer);
    }
    return -1;
  }
  /**
   * Send the message in the correct syntax to the mail server based on the content of all the class properties.
   * Comprehensive error checking.  Send the mail and look for status.  RFC822 formatting.
   */

  private int sendSMTP(SMTPInputStream in, SMTPOutputStream out) throws IOException {
    // The boundary changes with each send, e.g. "rSsMtPbOuNd-123456"; it is only safe while no
    // message or attachment text contains it.
    String boundary = "rSsMtPbOuNd"+(new Date()).hashCode();
    String serverCmd = "SERVER";
    // Every step follows the same pattern: -1 from receiveSMTP returns 4, 0 (timeout) returns 1, 2
    // or 3 depending on the step, and any unexpected code is returned as is. The "code=" printed
    // for a timeout is always 2.
    switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
      " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 1;
      default: if (replyCode!=RC_READY){System.out.println("failed "+serverCmd+" code="+replyCode); return replyCode;};};
	//handle 220
    out.write(cmd[CMD_HELO]);out.write(cmd[CMD_SPC]);out.write("127.0.0.1");out.write(cmd[CMD_CRLF]);
    // send hello
    serverCmd = "HELO";
    switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
      " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 1;
      default: if (replyCode!=RC_COMPLETED){System.out.println("failed "+serverCmd+" code="+replyCode); return replyCode;};};
	//handle 250
    // set from address
    out.write(cmd[CMD_MAIL_FROM]);out.write("<"+singleLine(fromAddress)+">");out.write(cmd[CMD_CRLF]);
    // target address from
    serverCmd = "MAIL FROM";
    switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
      " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 2;
      default: if (replyCode!=RC_COMPLETED){System.out.println("failed "+serverCmd+" code="+replyCode); return replyCode;};};
	//handle 250
    // set to address
    out.write(cmd[CMD_RCPT_TO]);out.write("<"+singleLine(toAddress)+">");out.write(cmd[CMD_CRLF]);
    // target address to
    serverCmd = "RCPT TO";
    switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
      " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 2;
      // RCPT accepts 250 and 251 (forward), and also 220.
      default: if (replyCode!=RC_READY&&replyCode!=RC_FORWARD&&replyCode!=RC_COMPLETED){System.out.println("failed "+serverCmd+
        " code="+replyCode); return replyCode;};};
	//handle 220, 251, 250
    // set cc address if exists
    if(ccAddress.length()>0) {
      out.write(cmd[CMD_RCPT_TO]);out.write("<"+singleLine(ccAddress)+">");out.write(cmd[CMD_CRLF]);
    // target address cc
      serverCmd = "CCRCPT";
      switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
        " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 2;
        default: if (replyCode!=RC_READY&&replyCode!=RC_FORWARD&&replyCode!=RC_COMPLETED){System.out.println("failed "+serverCmd+
          " code="+replyCode); return replyCode;};};
	//handle 220, 251, 250
    }
    // set bcc address if exists
    if(bccAddress.length()>0) {
      out.write(cmd[CMD_RCPT_TO]);out.write("<"+singleLine(bccAddress)+">");out.write(cmd[CMD_CRLF]);
    // target address bcc
      serverCmd = "BCCRCPT";
      switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
        " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 2;
        default: if (replyCode!=RC_READY&&replyCode!=RC_FORWARD&&replyCode!=RC_COMPLETED){System.out.println("failed "+serverCmd+
          " code="+replyCode); return replyCode;};};
	//handle 220, 251, 250
    }
    // data
    out.write(cmd[CMD_DATA]);out.write(cmd[CMD_CRLF]);
    // Nothing after this point is read by the server as commands until CRLF.CRLF is sent; only 354
    // lets the headers and body follow.
    serverCmd = "DATA";
    switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
      " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 2;
      default: if (replyCode!=RC_MAIL_START){System.out.println("failed "+serverCmd+" code="+replyCode);
        return replyCode;};};
    // Subject field and content
    out.write("Subject: "+singleLine(mailSubject));out.write(cmd[CMD_CRLF]);
    out.write("From: "+singleLine(fromAddress));out.write(cmd[CMD_CRLF]);
    out.write("To: "+singleLine(toAddress));out.write(cmd[CMD_CRLF]);
    if(ccAddress.length()>0) {
      out.write("Cc: "+singleLine(ccAddress));out.write(cmd[CMD_CRLF]);
    }
    if(bccAddress.length()>0) {
      // The Bcc header is written without its addresses, so no recipient sees the blind copies.
      out.write("Bcc:");out.write(cmd[CMD_CRLF]);
    }
    // The Date is taken when the message is sent, in the RFC 5322 date format.
    today = new Date();
    out.write("Date: "+new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z",Locale.US).format(today));out.write(cmd[CMD_CRLF]);
    if (attachments.size()>0) {
      out.write("MIME-Version: 1.0");out.write(cmd[CMD_CRLF]);
      // boundary
      out.write("Content-Type: multipart/mixed; boundary=\"" + boundary +"\"");
      out.write(cmd[CMD_CRLF]);
      out.write(cmd[CMD_CRLF]);
      // The first boundary line opens the message text part, whose Content-Type follows.
      out.write("--"+boundary);out.write(cmd[CMD_CRLF]);
    }
    // Only the exact string "html" selects the built-in HTML header; any other non-empty value is
    // sent as the Content-Type as is.
    if(mimeFormat.equals("html")) {
      // always assume to go with 7-bit mail server
      out.write(cmd[CMD_CONTENT_TYPE_HTML]);out.write(cmd[CMD_CRLF]);
      out.write(cmd[CMD_CONTENT_TYPE_7BIT]);out.write(cmd[CMD_CRLF]);
    } else {
      if(mimeFormat.length()>0){ // caller-supplied content type, otherwise plain text
        out.write("Content-Type: " + singleLine(mimeFormat));out.write(cmd[CMD_CRLF]);
      } else {
        out.write(cmd[CMD_CONTENT_TYPE_TEXT]);out.write(cmd[CMD_CRLF]);
      }
    }
    // This empty line ends the headers; whatever comes after it is body text.
    out.write(cmd[CMD_CRLF]);
    out.write(dotStuff(mailMessage));out.write(cmd[CMD_CRLF]);
    if(attachments.size()>0) {
      out.write(cmd[CMD_CRLF]);
      out.write("["+attachments.size()+" attachments included in this message.]");out.write(cmd[CMD_CRLF]);
      for(int i=0;i<attachments.size();i++) {
        Properties attachment = (Properties)attachments.elementAt(i);
        out.write("--"+boundary);out.write(cmd[CMD_CRLF]);
        // Every attachment is labelled charset=UTF-8 whatever its type, and no transfer encoding
        // is added, so the content must already be 7-bit-safe text.
        out.write("Content-Type: " + singleLine((String)attachment.get("mime")) + "; charset=UTF-8; name=\"" +
          singleLine((String)attachment.get("name")) + "\"; attachment=\""+singleLine((String)attachment.get("filename")) +"\"");out.write(cmd[CMD_CRLF]);
        out.write(cmd[CMD_CRLF]);
        // The attachment content is dot-stuffed like the body, so a line that is only "." cannot
        // end the transaction early.
        out.write(dotStuff((String)attachment.get("content")));
        out.write(cmd[CMD_CRLF]);
        out.write(cmd[CMD_CRLF]);
      }
      out.write("--"+boundary+"--");out.write(cmd[CMD_CRLF]);
    }
    // subject and content done
    out.write(cmd[CMD_CRLF_CRLF]);
    serverCmd = "MSG";
    switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
      " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 2;
      default: if (replyCode!=RC_COMPLETED){System.out.println("failed "+serverCmd+" code="+replyCode); return replyCode;};};
	//handle 250
    // quit session
    out.write(cmd[CMD_QUIT]);out.write(cmd[CMD_CRLF]);
    serverCmd = "QUIT";
    switch(replyCode=receiveSMTP(in)){case -1: System.out.println("unknown "+serverCmd+
      " code="+4); return 4; case 0: System.out.println("no "+serverCmd+" response code="+2); return 3;
      // The message is already accepted before QUIT, so a failure here does not undo delivery, but
      // a non-zero code is still reported.
      default: if (replyCode!=RC_CLOSING){System.out.println("failed "+serverCmd+" code="+replyCode); return replyCode;};};
	//handle 221
    return 0;// successful return
  }  // end send
  /***************** public methods *************************/
  /**
   * Add another attachment to the mail message.  The content is sent as given,
   * so supply it already formatted for the MIME type.
   *
   * @param name the attachment name, also used as its file name
   * @param mime a valid MIME type
   * @param content the attachment content
   * @see #addAttachment(String)
   */
  public void addAttachment(String name,String mime,String content) {
    Properties attach = new Properties();
    attach.put("mime",mime);
    attach.put("content",content);
    attach.put("name",name);
    attach.put("filename",name);
    attachments.add(attach);
  }

  public void addAttachment(String name) throws IOException {
    // The MIME type "text/plain" is passed as given to the Content-Type header.
    addAttachment(name,"text/plain");
  }

  // read a UTF-8 text file and attach it under its file name
  public void addAttachment(String name,String mime) throws IOException {
    Properties attach = new Properties();
    String content = new String();
    String l = null;
    File f = new File(name);
    // On an error the reader is closed, nothing is attached, and the failure is printed and thrown.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"))) {
      while((l=br.readLine())!=null) {
        // Each line is rebuilt with CRLF, so the file's own line endings are replaced; a blank
        // line is added at the end.
        content += l + "\r\n";
      }
      content += "\r\n";
      attach.put("mime",mime);
      attach.put("content",content);
      attach.put("name",f.getName());
      attach.put("filename",f.getName());
      attachments.add(attach);
    } catch(IOException ex) {
      System.out.println("addAttachment: Exception: "+ex.getMessage());
      throw ex;
    }
  }
  /************************************************
   * Send the completed message.
   * @return int 0 once the server accepted the message and the socket closed,
   * -1 on validation, connection, send or close failure
   */
  public int sendMessage() {
    int retCode;
    // Validation, connection and send failures return -1, so 0 means the server accepted the
    // message.
    if((retCode=validate())!=0){ // retCode= 0 is valid- proceed
      return retCode;
    }
    // host and port are valid, try to connect
    if((retCode=init())!=0){ // retCode= 0 is valid- proceed
      return retCode;
    }
    //successful connect to smtp port, try to send (wait 10 seconds for response)
    try {
      int i = sendSMTP(fromServer, toServer);
      if(i!=0){
        System.out.println("SMTP send error "+i);
        retCode = -1;
      }
    } catch(IOException e) {
      System.out.println("SMTP Exception: "+e.getMessage());
      retCode = -1;
    }
    try {
      toServer.close();
    } catch(IOException e) {
      System.out.println("SMTP ouput close Exception: "+e.getMessage());
    }
    try {
      fromServer.close();
    } catch(IOException e) {
      System.out.println("SMTP input close Exception: "+e.getMessage());
    }
    try {
      // Only a failure to close the socket changes the return value; failures closing the streams
      // are printed and ignored.
      sock.close();
    } catch(IOException e) {
      System.out.println("socket close Exception: "+e.getMessage());
      return -1;
    }
  return retCode;
  }

  /**
   * Command-line entry point: every flag is applied to one instance, which then sends. Flags are
   * read in pairs, and a trailing flag with no value throws ArrayIndexOutOfBoundsException. Unknown
   * flags are skipped along with their value. An attachment file that cannot be read throws
   * IOException before anything is sent.
   */
  public static void main(String args[]) throws IOException {
    RocketSMTP smtp = new RocketSMTP("mail",25);
    for(int i = 0; i < args.length; i+=2) {
      if(args[i].equals("-t")) {
        smtp.toAddress = args[i+1];
      } else if(args[i].equals("-f")) {
        smtp.fromAddress = args[i+1];
      } else if(args[i].equals("-h")) {
        smtp.mailHost = args[i+1];
      } else if(args[i].equals("-p")) {
        smtp.mailPort = Integer.parseInt(args[i+1]);
      } else if(args[i].equals("-s")) {
        smtp.mailSubject = args[i+1];
      } else if(args[i].equals("-mime")) {
        smtp.mimeFormat = args[i+1];
      } else if(args[i].equals("-a")) {
        smtp.addAttachment(args[i+1]);
      }
    }
    smtp.sendMessage();
  }

  /*****************  getter setter methods *************************/
  /**
   * @return To e-mail address
   */
  public String getToAddress() {
    return toAddress;
  }
  /**
   * @param toAddress to address
   */
  public void setToAddress(String toAddress) {
    this.toAddress = toAddress;
  }

  /**
   * @return cc e-mail address
   */
  public String getCcAddress() {
    return ccAddress;
  }
  /**
   * @param ccAddress cc address
   */
  public void setCcAddress(String ccAddress) {
    this.ccAddress = ccAddress;
  }

  /**
   * @return bcc e-mail address
   */
  public String getBccAddress() {
    return bccAddress;
  }
  /**
   * @param bccAddress bcc address
   */
  public void setBccAddress(String bccAddress) {
    this.bccAddress = bccAddress;
  }

  /**
   * @return From e-mail address
   */
  public String getFromAddress() {
    return fromAddress;
  }
  /**
   * @param fromAddress from address
   */
  public void setFromAddress(String fromAddress) {
    this.fromAddress = fromAddress;
  }

  /**
   * @return Subject e-mail String
   */
  public String getMailSubject() {
    return mailSubject;
  }
  /**
   * @param mailSubject subject String
   */
  public void setMailSubject(String mailSubject) {
    this.mailSubject = mailSubject;
  }

  /**
   * @return Message e-mail String
   */
  public String getMailMessage() {
    return mailMessage;
  }
  /**
   * @param mailMessage message String
   */

  public void setMailMessage(String mailMessage) {
    this.mailMessage = mailMessage;
  }
  /**
   * @return MIME type as String
   */
  public String getMimeFormat() {
    return mimeFormat;
  }
  /**
   * @param mimeFormat MIME type as String
   */

  public void setMimeFormat(String mimeFormat) {
    this.mimeFormat = mimeFormat;
  }

  /**
   * @return debug
   */
  public boolean getDebug() {
    return debug;
  }
  /**
   * @param debug true to print server responses
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

}
