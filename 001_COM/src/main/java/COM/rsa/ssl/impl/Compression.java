/*
 * Declares a byte-array compress and decompress pair, each able to throw SSLException.
 */
package COM.rsa.ssl.impl;

public interface Compression
{

   public byte[] compress( byte uncompressed[] )
     throws SSLException;

   public byte[] decompress( byte compressed[] )
     throws SSLException;
}
