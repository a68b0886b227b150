package COM.rsa.ssl.internal;

import java.security.SecureRandom;
import java.util.Random;

public class Util {

    static private final SecureRandom secureRandom = new SecureRandom();

    // Clear a memory buffer by overwriting every byte with 'U'.

    static public void clear(byte[] b) {
        for ( int i = 0; i < b.length; ++i ) {
            b[i] = (byte)'U';
        }
    }

    // Compare two byte arrays.

    static public boolean equals(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) return false;

        for ( int i = 0; i < b1.length; ++i )
        if (b1[i] != b2[i])
        return false;

        return true;
    }

    // Print a byte array into a String of hex digits.

    static public String toHexString(byte[] buffer) {
        StringBuffer s = new StringBuffer();
        for ( int i = 0; i < buffer.length; ++i ) {
            int b = buffer[i] & 0xFF;
            s.append( b < 0x10 ? "0" : "" );
            s.append( Integer.toString(b, 16) );
        }
        return s.toString();
    }

    // Return a byte array of new random bytes.  A generator that is not a
    // SecureRandom is replaced by a SecureRandom.

    static public byte[] getRandomBytes(Random random, int size) {
        byte[] bytes = new byte[size];
        if (random instanceof SecureRandom) {
            random.nextBytes(bytes);
        } else {
            synchronized (secureRandom) {
                secureRandom.nextBytes(bytes);
            }
        }
        return bytes;
    }
}
