/*
 * Splits a decrypted block-cipher record into content and MAC by reading the padding-length byte
 * at its end. It writes the parts back as content, MAC, padding and padding length.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

public class GenericBlockCipher extends GenericCipher {

  private byte[] content;
  private byte[] mac;
  private byte[] padding;
  /**
   * Equals padding.length when padding is given. It is -1 from the two-argument constructor used
   * by readFrom, where padding is not kept.
   */
  private int paddingLength;

  public GenericBlockCipher(byte[] content, byte[] mac, byte[] padding) {
    this.content = content;
    this.mac = mac;
    this.padding = padding;
    this.paddingLength = padding.length;
  }

  public GenericBlockCipher(byte[] content, byte[] mac) {
    this.content = content;
    this.mac = mac;
    this.padding = null;
    this.paddingLength = -1;
  }
  
  public final byte[] getContent() { return content; }

  public final byte[] getMAC() { return mac; }

  public final byte[] getPadding() { return padding; }

  public final int getPaddingLength() { return paddingLength; }

  public void writeTo(SSLDataOutputStream os) throws IOException {
    os.writeOpaque(content);
    os.writeOpaque(mac);
    os.writeUint8(padding);
    os.writeUint8(paddingLength);
  }

  /**
   * Peeks at the last byte for the padding length by marking, skipping n - 1 bytes, reading, then
   * resetting to read content and MAC from the start. For example, n = 32, macLength 20 and
   * padding length 3 give 8 content bytes, leaving the padding and its length byte unread. Both
   * length checks raise a fatal DECRYPTION_FAILED alert.
   */
  public static GenericBlockCipher readFrom(SSLDataInputStream is, int macLength) throws IOException {
    int n = is.available();
    if (n < 1 + macLength) {
      throw new AlertException("Invalid very short generic block-cipher data.",
				AlertLevel.FATAL, AlertDescription.DECRYPTION_FAILED);
    }
    is.mark(n - 1);
    is.skip(n - 1);
    int paddingLength = is.readUint8();
    if (n < 1 + macLength + paddingLength) {
      throw new AlertException("Invalid short generic block-cipher data.",
				AlertLevel.FATAL, AlertDescription.DECRYPTION_FAILED);
    }
    is.reset();
    byte[] content = is.readOpaque(n - paddingLength - macLength - 1);
    byte[] mac = is.readOpaque(macLength);

    return new GenericBlockCipher(content, mac);
  }
}
