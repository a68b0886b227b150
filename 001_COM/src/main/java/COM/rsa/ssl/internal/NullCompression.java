/*
 * Identity compression: both directions return a new array holding the same bytes, never the
 * caller's array itself.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.Compression;

public class NullCompression implements Compression {
    public NullCompression() {
    }

    public byte[] compress(byte data[]) {
	byte[] clone = new byte[data.length];
	System.arraycopy(data, 0, clone, 0, data.length);
	return clone;
    }

    public byte[] decompress(byte data[]) {
	byte[] clone = new byte[data.length];
	System.arraycopy(data, 0, clone, 0, data.length);
	return clone;
    }
}
