package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.CountOutputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Construct read from and written to a stream.
 *
 */
 
public abstract class SSLStruct
{

  // Abstract I/O methods

  /**
   * Write a struct to a stream.
   *
   * @param out stream on which to write
   */
  public abstract void writeTo (SSLDataOutputStream out)
    throws IOException;

  // Clear method

  /**
   * Clear a struct of sensitive information.
   */
  public void clear()
    { }

  // Byte encoding methods

  /**
   * Return the length of the byte encoding for writing.
   *
   * @return length
   */
  public int getEncodedLength()
    {
      // The size is found by running writeTo into a counting stream, so the result always matches
      // what writeTo produces.
      CountOutputStream o = new CountOutputStream ();
      try {
        // On IOException, the count reached before the failure is returned.
        this.writeTo (o);
      } catch (IOException ignore) {};
      return(o.getCount());
    }

  /**
   * Return the byte encoding for writing.
   *
   * @return byte encoding
   */
  public byte[] getEncoded()
    {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      SSLDataOutputStream   o = new SSLDataOutputStream (b);
      try {
        // On IOException, the bytes written so far are returned, which may be an empty array.
        this.writeTo (o);
      } catch (IOException ignore) {};
      return(b.toByteArray());
    }

  /**
   * Return the total length of the byte encoding for an array structs.
   *
   * @param structs array of structs
   * @return length
   */
  public static int getEncodedLength (SSLStruct[] structs)
    {
      int totalLen = 0;
      // Each struct is encoded once just to be measured. An empty array gives 0.
      for (int i = 0; i < structs.length; i++)
        totalLen += structs[i].getEncodedLength();
      return(totalLen);
    }

}
