/*
 * Carries the Fortezza key-exchange fields: a variable-length Yc of at most 128 bytes followed by
 * eight fixed-size blocks. The constructor checks every field for null and size. readFrom builds
 * through that constructor, so a parsed message gets the same checks as one built locally. writeTo
 * emits the fields in the same order readFrom reads them, so the two must be changed together.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;

public class FortezzaKeys extends KeyExchangeMsg {

  /**
   * An upper bound only; Yc is the one field whose length varies, anywhere from 0 to 128 bytes.
   */
  public static final int MAX_YC_BYTES = 128;
  /**
   * This and the constants below are exact lengths. The fixed part after Yc totals 128 + 40 + 12 +
   * 12 + 24 + 24 + 24 + 48 = 312 bytes.
   */
  public static final int RC_BYTES = 128;
  public static final int Y_SIGNATURE_BYTES = 40;
  public static final int WRAPPED_CLIENT_WRITE_KEY_BYTES = 12;
  public static final int WRAPPED_SERVER_WRITE_KEY_BYTES = 12;
  public static final int CLIENT_WRITE_IV_BYTES = 24;
  public static final int SERVER_WRITE_IV_BYTES = 24;
  public static final int MASTER_SECRET_IV_BYTES = 24;
  public static final int ENCRYPTED_PRE_MASTER_SECRET_BYTES = 48;
  private byte[] yc;
  private byte[] rc;
  private byte[] ySignature;
  private byte[] wrappedClientWriteKey;
  private byte[] wrappedServerWriteKey;
  private byte[] clientWriteIV;
  private byte[] serverWriteIV;
  private byte[] masterSecretIV;
  private byte[] encryptedPreMasterSecret;

  /**
   * Throws SSLArgumentException for a null field or one of the wrong size. Yc passes at any length
   * up to 128, including empty. The arrays are stored without copying, so later changes by the
   * caller show through the getters.
   */
  public FortezzaKeys(byte[] yc, byte[] rc, byte[] ySignature, byte[] wrappedClientWriteKey, byte[] wrappedServerWriteKey,
      byte[] clientWriteIV, byte[] serverWriteIV, byte[] masterSecretIV, byte[] encryptedPreMasterSecret) throws SSLArgumentException {
    if ((yc == null) || (yc.length > MAX_YC_BYTES))
      throw new SSLArgumentException("Invalid Yc length.");
    if ((rc == null) || (rc.length != RC_BYTES))
      throw new SSLArgumentException("Invalid Rc length.");
    if ((ySignature == null) || (ySignature.length != Y_SIGNATURE_BYTES))
      throw new SSLArgumentException("Invalid Y signature length.");
    if ((wrappedClientWriteKey == null) || (wrappedClientWriteKey.length != WRAPPED_CLIENT_WRITE_KEY_BYTES))
      throw new SSLArgumentException("Invalid wrapped client-write key length.");
    if ((wrappedServerWriteKey == null) || (wrappedServerWriteKey.length != WRAPPED_SERVER_WRITE_KEY_BYTES))
      throw new SSLArgumentException("Invalid wrapped server-write key length.");
    if ((clientWriteIV == null) || (clientWriteIV.length != CLIENT_WRITE_IV_BYTES))
      throw new SSLArgumentException("Invalid client-write IV length.");
    if ((serverWriteIV == null) || (serverWriteIV.length != SERVER_WRITE_IV_BYTES))
      throw new SSLArgumentException("Invalid server-write IV length.");
    if ((masterSecretIV == null) || (masterSecretIV.length != MASTER_SECRET_IV_BYTES))
      throw new SSLArgumentException("Invalid master-secret IV length.");
    if ((encryptedPreMasterSecret == null)
        || (encryptedPreMasterSecret.length != ENCRYPTED_PRE_MASTER_SECRET_BYTES))
      throw new SSLArgumentException("Invalid encrypted pre-master-secret length.");
    this.yc = yc;
    this.rc = rc;
    this.ySignature = ySignature;
    this.wrappedClientWriteKey = wrappedClientWriteKey;
    this.wrappedServerWriteKey = wrappedServerWriteKey;
    this.clientWriteIV = clientWriteIV;
    this.serverWriteIV = serverWriteIV;
    this.masterSecretIV = masterSecretIV;
    this.encryptedPreMasterSecret = encryptedPreMasterSecret;
  }

  public final byte[] getYc() { return yc; }

  public final byte[] getRc() { return rc; }

  public final byte[] getYSignature() { return ySignature; }

  public final byte[] getWrappedClientWriteKey() { return wrappedClientWriteKey; }

  public final byte[] getWrappedServerWriteKey() { return wrappedServerWriteKey; }

  public final byte[] getClientWriteIV() { return clientWriteIV; }

  public final byte[] getServerWriteIV() { return serverWriteIV; }

  public final byte[] getMasterSecretIV() { return masterSecretIV; }

  public final byte[] getEncryptedPreMasterSecret() { return encryptedPreMasterSecret; }

  public final void writeTo(SSLDataOutputStream os) throws IOException {
    // Yc goes through writeVariable, paired with readVariable, which needs no length from the
    // caller. The remaining fields have sizes fixed by the constants on both sides and are written
    // as plain opaque blocks.
    os.writeVariable(yc, MAX_YC_BYTES);
    os.writeOpaque(rc);
    os.writeOpaque(ySignature);
    os.writeOpaque(wrappedClientWriteKey);
    os.writeOpaque(wrappedServerWriteKey);
    os.writeOpaque(clientWriteIV);
    os.writeOpaque(serverWriteIV);
    os.writeOpaque(masterSecretIV);
    os.writeOpaque(encryptedPreMasterSecret);
  }

  /**
   * Reads Yc first, then each fixed field at its constant size. A bad Yc length surfaces from
   * readVariable, and the constructor repeats every size check.
   */
  public static FortezzaKeys readFrom(SSLDataInputStream is) throws IOException {
    byte[] yc = is.readVariable(MAX_YC_BYTES);
    byte[] rc = is.readOpaque(RC_BYTES);
    byte[] ySignature = is.readOpaque(Y_SIGNATURE_BYTES);
    byte[] wrappedClientWriteKey = is.readOpaque(WRAPPED_CLIENT_WRITE_KEY_BYTES);
    byte[] wrappedServerWriteKey = is.readOpaque(WRAPPED_SERVER_WRITE_KEY_BYTES);
    byte[] clientWriteIV = is.readOpaque(CLIENT_WRITE_IV_BYTES);
    byte[] serverWriteIV = is.readOpaque(SERVER_WRITE_IV_BYTES);
    byte[] masterSecretIV = is.readOpaque(MASTER_SECRET_IV_BYTES);
    byte[] encryptedPreMasterSecret = is.readOpaque(ENCRYPTED_PRE_MASTER_SECRET_BYTES);
    return new FortezzaKeys(yc, rc, ySignature, wrappedClientWriteKey, wrappedServerWriteKey, clientWriteIV, serverWriteIV,
        masterSecretIV, encryptedPreMasterSecret);
  }

  /**
   * Prints every field in hex, including the wrapped keys and IVs.
   */
  public String toString() { return "FortezzaKeys [yc=0x" + Util.toHexString(yc) + ", rc=0x" + Util.toHexString(rc) + ", ySignature=0x"
      + Util.toHexString(ySignature) + ", wrappedClientWriteKey=0x" + Util.toHexString(wrappedClientWriteKey)
      + ", wrappedServerWriteKey=0x" + Util.toHexString(wrappedServerWriteKey) + ", clientWriteIV=0x"
      + Util.toHexString(clientWriteIV) + ", serverWriteIV=0x" + Util.toHexString(serverWriteIV) + ", masterSecretIV=0x"
      + Util.toHexString(masterSecretIV) + ", encryptedPreMasterSEcret=0x" + Util.toHexString(encryptedPreMasterSecret) + "]"; }
}
