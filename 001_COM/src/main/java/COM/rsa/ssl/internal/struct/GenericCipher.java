/*
 * A common view of a record's decrypted content and its MAC.
 */
package COM.rsa.ssl.internal.struct;

public abstract class GenericCipher extends SSLStruct {
  public abstract byte[] getContent();
  public abstract byte[] getMAC();
}
