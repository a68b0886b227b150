/*
 * Sends one plain-text message over SMTP. Fields hold the server, envelope addresses and message
 * lines, and are set through the constructors or setters. sendMessage connects, then goes through
 * the greeting, HELO, MAIL FROM, RCPT TO, DATA, the body and the closing dot in that order. It
 * checks only the first digit of each reply, and on a mismatch throws an IOException carrying the
 * reply text.
 */
package com.dordanor.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Each sendMessage call opens a connection, sends one message to one recipient, and closes the
 * connection when done, whether or not sending succeeds.
 */
public class SMTPClient {
  private static final String cp =
      "JKIX, copyright, 1998, Sample Works";

  public String host;
  public int port;
  public String recipient;
  public String sender;
  /**
   * Body lines without line ends, including any header lines the caller wants sent; each one is
   * written followed by CR LF.
   */
  public String[] message;
  protected Socket smtpSock;
  protected DataInputStream inStream;
  protected DataOutputStream outStream;

  public SMTPClient() {
  }

  /**
   * A port of 0 or less becomes 25, as in setPort; the four-argument constructor always uses 25.
   */
  public SMTPClient(String host, int port,
                    String recipient, String sender, String[] message) throws
      IOException {
    super();

    this.host = host;
    this.port = port;

    if (this.port <= 0) {
      this.port = 25;
    }

    this.recipient = recipient;
    this.message = message;
    this.sender = sender;
  }

  public SMTPClient(String host,
                    String recipient, String sender, String[] message) throws
      IOException {
    this.host = host;
    this.port = 25;
    this.recipient = recipient;
    this.message = message;
    this.sender = sender;
  }

  public void close() throws IOException {
    if (smtpSock != null) {
      smtpSock.close();
      smtpSock = null;
    }
  }

  /**
   * Opens a new socket on each call, and the data streams are bound to it.
   */
  protected void connect() throws IOException {
    smtpSock = new Socket(host, port);
    inStream = new DataInputStream(smtpSock.getInputStream());
    outStream = new DataOutputStream(smtpSock.getOutputStream());
  }

  /**
   * Commands end in CR LF. writeBytes keeps only the low byte of each char.
   */
  protected String doCommand(String cmd) throws IOException {
    outStream.writeBytes(cmd + "\r\n");

    return getResponse();
  }

  /**
   * Reads reply lines until one is not a continuation. A continuation has '-' as its fourth char,
   * as in "250-SIZE"; the last line has a space there or is exactly three chars long. All lines
   * are joined with "\n". End of input, or a line shorter than 3 chars, throws.
   */
  protected String getResponse() throws IOException {
    String allRes = "";
    String line;

    do {
      if ((line = inStream.readLine()) == null) {
        throw new IOException("Bad response from server.");
      }

      if (line.length() < 3) {
        throw new IOException("Bad response from server.");
      }

      allRes += line + "\n";
    } while (line.length() != 3 && line.charAt(3) == '-');

    return allRes;
  } // getResponse

  public void sendMessage() throws IOException {
    connect();

    try {
    String resp = getResponse();

    if (resp.charAt(0) != '2') {
      throw new IOException(resp);
    }

    // Identifies the client by the host name resolved from the socket's local address.
    resp = doCommand("HELO " + smtpSock.getLocalAddress().getHostName());

    if (resp.charAt(0) != '2') {
      throw new IOException(resp);
    }

    resp = doCommand("MAIL FROM: " + sender);

    if (resp.charAt(0) != '2') {
      throw new IOException(resp);
    }

    resp = doCommand("RCPT TO: " + recipient);

    if (resp.charAt(0) != '2') {
      throw new IOException(resp);
    }

    resp = doCommand("DATA");

    // DATA must be answered with a 3xx reply before the body can be sent.
    if (resp.charAt(0) != '3') {
      throw new IOException(resp);
    }

    // A line starting with '.' gets an extra '.', so the server does not read it as the end of
    // data; "." is sent as "..". An empty line is sent as a bare CR LF.
    for (int i = 0; i < message.length; i++) {
      if (message[i].length() == 0) {
        outStream.writeBytes("\r\n");
      } else {
        if (message[i].charAt(0) == '.') {
          outStream.writeBytes("." + message[i] + "\r\n");
        } else {
          outStream.writeBytes(message[i] + "\r\n");
        }
      }
    }

    // A lone "." ends the body, and the server must then accept the message with a 2xx reply.
    resp = doCommand(".");

    if (resp.charAt(0) != '2') {
      throw new IOException(resp);
    }

    } finally {
      close();
    }
  } // sendMessage

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    if (port <= 0) {
      this.port = 25;
    } else {
      this.port = port;
    }
  }

  public void setRecipient(String recipient) {
    this.recipient = recipient;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }
}
