/*
 * Bulk cipher that ignores its key and IV and returns a fresh copy of the data unchanged, so
 * callers may alter the result without touching their input.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.BulkCipher;

/**
 * null implementation of a bulk cipher
 */
public class NullBulkCipher implements BulkCipher {
    public void initEncrypt(byte key[], byte iv[]) {
    }

    public void initDecrypt(byte key[], byte iv[]) {
    }

    public byte[] encrypt(byte data[]) {
	byte[] clone = new byte[data.length];
	System.arraycopy(data, 0, clone, 0, data.length);
        return clone;
    }

    public byte[] decrypt(byte data[]) {
	byte[] clone = new byte[data.length];
	System.arraycopy(data, 0, clone, 0, data.length);
        return clone;
    }
}
