/*
 * Splits a stream-cipher record into content and a trailing MAC of known size, and writes them
 * back in that order.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

public class GenericStreamCipher extends GenericCipher {

  private byte[] content;
  private byte[] mac;

  public GenericStreamCipher(byte[] content, byte[] mac) {
    this.content = content;
    this.mac = mac;
  }
  
  public final byte[] getContent() { return content; }

  public final byte[] getMAC() { return mac; }

  public void writeTo(SSLDataOutputStream os) throws IOException {
    os.writeOpaque(content);
    os.writeOpaque(mac);
  }

  /**
   * Treats all available bytes as one record whose last macLength bytes are the MAC. With n = 25
   * and a 16-byte MAC, content is 9 bytes; n equal to macLength gives empty content.
   */
  public static GenericStreamCipher readFrom(SSLDataInputStream is, int macLength) throws IOException {
    int n = is.available();
    if (n < macLength)
      throw new SSLException("Invalid generic stream-cipher data.");
    byte[] content = is.readOpaque(n - macLength);
    byte[] mac = is.readOpaque(macLength);
    return new GenericStreamCipher(content, mac);
  }

}
