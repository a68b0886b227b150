/*
 * Holds the client's encrypted pre-master secret as a single byte array and moves it to and from
 * the stream. Under TLS, the array read from the wire loses its two leading length bytes. The
 * two-argument constructor can add such a prefix before writing.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;

public class EncryptedPreMasterSecret extends KeyExchangeMsg {
  
  private byte[] preMasterSecret;

  public EncryptedPreMasterSecret(byte[] preMasterSecret)
  { this(preMasterSecret, false); }

  /**
   * With addlength, the stored array is a two-byte big-endian length followed by the input: 128
   * bytes gives 0x00, 0x80, then the data. Only the low 16 bits of the length are kept. Without
   * addlength, the caller's array is stored as is.
   */
  public EncryptedPreMasterSecret(byte[] preMasterSecret, boolean addlength) {
    if (addlength) {
      int len = preMasterSecret.length;
      this.preMasterSecret = new byte[len + 2];
      this.preMasterSecret[0] = (byte)(len >> 8);
      this.preMasterSecret[1] = (byte)(len);
      System.arraycopy(preMasterSecret, 0, this.preMasterSecret, 2, len);
    } else {
      this.preMasterSecret = preMasterSecret;
    }
  }

  public final byte[] getPreMasterSecret() { return preMasterSecret; }

  public final void writeTo(SSLDataOutputStream os) throws IOException
  { os.writeOpaque(preMasterSecret); }

  /**
   * For TLS, len includes the two prefix bytes: all len bytes are read and the first two are
   * dropped, so len 130 yields a 128-byte secret. Other versions keep all len bytes.
   */
  public static EncryptedPreMasterSecret readFrom(SSLDataInputStream is, int len, ProtocolVersion ver) throws IOException {
    if (ver.equals(ProtocolVersion.TLS)) {
       if (len < 2)
         throw new SSLException("Invalid encrypted pre-master-secret length.");
       byte []premaster_plus_len = new byte[len - 2];
       byte []temppremaster = is.readOpaque(len);
       System.arraycopy(temppremaster,2,premaster_plus_len,0,len-2);
       EncryptedPreMasterSecret preMas = new EncryptedPreMasterSecret(premaster_plus_len);
       return preMas;      
    } else {
       return new EncryptedPreMasterSecret(is.readOpaque(len));
    }
  }

  public String toString()
  { return "EncryptedPreMasterSecret (0x" + Util.toHexString(preMasterSecret) + ")"; }

}
