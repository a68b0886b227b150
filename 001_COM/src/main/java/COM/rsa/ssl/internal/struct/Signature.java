/*
 * Holds a handshake signature as a byte array, or marks that no signature is sent (anonymous).
 * writeTo and readFrom mirror each other. A non-anonymous signature goes on the wire as a
 * variable-length field capped at MAX_SIGNATURE_BYTES, while an anonymous one writes and reads no
 * bytes. The reader must therefore be given the same anonymous flag the writer used, or the stream
 * falls out of step.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;

/**
 *  This class holds the server signature in the server key exchange
 *  and the client signature in the client key exchange
 */
public class Signature extends SSLStruct
{
  /**
   *  Maximum length of a signature
   */
  public static final int MAX_SIGNATURE_BYTES = 65535    ;

  /**
   *  Signature
   */
  private byte[] signature;

  /**
   *  Used by Certificate Handlers
   */
  private boolean anonymous;

  public Signature(byte[] signature)
    throws SSLArgumentException
  {
    // A null array or one longer than 65535 bytes is rejected; an empty array is accepted and is
    // still not anonymous.
    if ((signature != null) && (signature.length <= MAX_SIGNATURE_BYTES)) {
      this.signature = signature;
      this.anonymous = false;
    } else {
      throw new SSLArgumentException("Illegal signature length.");
    }
  }

  public Signature() {
    this.signature = new byte[0];
    this.anonymous = true;
  }

  public final byte[] getSignature() {
    return this.signature;
  }

  public final void writeTo(SSLDataOutputStream outputStream)
    throws IOException
  {
    if (!this.anonymous)
      outputStream.writeVariable(this.signature, MAX_SIGNATURE_BYTES);
  }

  public static Signature readFrom(SSLDataInputStream inputStream,
                                   boolean anonymous)
    throws IOException
  {
    Signature sig;

    // When anonymous, nothing is consumed from the stream and the signature is an empty array.
    if (anonymous)
      sig = new Signature();
    else {
      byte[] signature = inputStream.readVariable(MAX_SIGNATURE_BYTES);
      sig = new Signature(signature);
    }
    return sig;
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    if (this.anonymous)
      b.append("ANON");
    else
      b.append("0x").append(Util.toHexString(this.signature));
    return b.toString();
  }
}
