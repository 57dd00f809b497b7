/*
 * Reads a socket as UTF-8 text without blocking: each read returns only the characters already
 * buffered, so callers poll and join the pieces.
 */
package com.bramemex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

class SMTPInputStream {
  private BufferedReader is = null;

  SMTPInputStream(Socket s) throws IOException {
    is = new BufferedReader(new InputStreamReader(s.getInputStream(),"UTF-8"));
  }
  // returns whatever is available right now, possibly an empty string
  public String read() throws IOException {
    String s = new String();
    boolean ready = is.ready();
    // Stops once ready() reports nothing buffered, so a reply still arriving comes back partial.
    while(ready) {
      s += (char)is.read();
      ready = is.ready();
    }
    return s;
  }
  public void close() throws IOException {
    if (is != null) {
      is.close();
      is = null;
    }
  }
}
