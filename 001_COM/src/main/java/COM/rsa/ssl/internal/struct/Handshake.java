/*
 * Wraps one handshake message with its header: a message type and a 24-bit body length. writeTo
 * emits the header and then the body, except for a ClientHello flagged as V2, which is written
 * without the header. On input, callers read the type with readMsgTypeFrom and then the length
 * with readLengthFrom, or with the one-byte readv2LengthFrom. Each throws SSLException when the
 * bytes it needs are not all available yet.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

public class Handshake extends SSLContent {
	
  private HandshakeType msgType;
  private int length;
  private HandshakeMsg body;
  private ProtocolVersion protocolVersion;

  /**
   * Takes the type and length from the body itself, so the header length matches what the body
   * encodes to.
   */
  public Handshake(HandshakeMsg body) {
    this(body.getHandshakeType(), body.getEncodedLength(), body);
  }

  public Handshake(HandshakeMsg body, ProtocolVersion protocolVersion) {
    this(body.getHandshakeType(), body.getEncodedLength(), body, protocolVersion);
  }

  /**
   * This form and the single-argument form default the protocol version to SSLV3.
   */
  public Handshake(HandshakeType msgType, int length, HandshakeMsg body) {
    this(msgType, length, body, ProtocolVersion.SSLV3);
  }

  public Handshake(HandshakeType msgType, int length, HandshakeMsg body,
                      ProtocolVersion protocolVersion) {
    this.msgType = msgType;
    this.length = length;
    this.body = body;
    this.protocolVersion = protocolVersion;
  }

  public final HandshakeType getMsgType() { return msgType; }

  public final int getLength() { return length; }

  public final HandshakeMsg getBody() { return body; }

  public final void writeTo(SSLDataOutputStream os) throws IOException {
	boolean writeHeader = true;
	if (body instanceof ClientHello) {
		if (((ClientHello)body).getV2())
			writeHeader = false;
	}
    if (writeHeader) {
      os.writeStruct(msgType);
      os.writeUint24(length);
    }
    os.writeStruct(body);
  }

  public final void writeBodyTo(SSLDataOutputStream os) throws IOException { os.writeStruct(body); }

  public static HandshakeType readMsgTypeFrom(SSLDataInputStream is) throws IOException {
    if (is.available() < 1)
      throw new SSLException("Fragmented handshake message encountered.");
    else
      return HandshakeType.readFrom(is);
  }

  /**
   * Checks that three length bytes are present, then that the whole body is. For example, bytes
   * 0x00 0x01 0x04 give 260, and 260 more bytes must be available.
   */
  public static int readLengthFrom(SSLDataInputStream is) throws IOException {
    if (is.available() < 3)
      throw new SSLException("Fragmented handshake message encountered.");
    int n = is.readUint24();
    if (is.available() < n)
      throw new SSLException("Fragmented handshake message encountered.");
    else
      return n;
  }

  /**
   * Same checks as readLengthFrom but with a one-byte length, so the value is 0 to 255.
   */
  public static int readv2LengthFrom(SSLDataInputStream is) throws IOException {
	    if (is.available() < 1)
	      throw new SSLException("Fragmented handshake message encountered.");
	    int n = is.readUint8();
	    if (is.available() < n)
	      throw new SSLException("Fragmented handshake message encountered.");
	    else
	      return n;
	  }

  
  /**
   * Shows a V2 ClientHello as V2 followed by the type name.
   */
  public String toString() {
	String msg = msgType.toString();	
	if (body instanceof ClientHello) {
		if (((ClientHello)body).getV2())
			msg = "V2"+msg;
	}
    return "Handshake" + " [msgType=" + msg + ", length=" +
	    length + ", body=" + body + "]";
}

  public final ContentType getContentType()
  { return ContentType.HANDSHAKE; }
}
