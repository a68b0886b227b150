/*
 * The base for handshake bodies, each reporting its own HandshakeType.
 */
package COM.rsa.ssl.internal.struct;

public abstract class HandshakeMsg extends SSLStruct {
  public abstract HandshakeType getHandshakeType();
}
