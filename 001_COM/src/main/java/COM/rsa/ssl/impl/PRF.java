package COM.rsa.ssl.impl;

import COM.rsa.jsafe.JSAFE_Exception;
import COM.rsa.jsafe.JSAFE_MAC;
import COM.rsa.jsafe.JSAFE_SecretKey;

import java.security.SecureRandom;

/**
 * The PRF is the pseudorandom function described in "The Transport Layer
 * Security (TLS) Protocol Version 1.0", section 5, "Cryptographic Computations".
 * It generates a pseudorandom sequence given a keyed hash function, a secret,
 * opaque length bytes, and a label.
 *
 */
public class PRF extends SecureRandom {

  private JSAFE_SecretKey md5Key, shaKey;
  private JSAFE_MAC md5, sha;
  private String label;
  private byte[] seed;

  /**
   * Construct a PRF given a secret, a label, and a seed.
   *
   * The label is an ASCII string.  Both the label and seed contribute to
   * diversity for multiple generations of material that may be derived from the
   * same key.
   *
   * @param secret The opaque length bytes from which to derive key material.
   * @param label The ASCII string to contribute to diversity.
   * @param seed The seed bytes to contribute to diversity.
   */
  public PRF(byte[] secret, String label, byte[] seed) throws AlertException {
    // The seed is also handed to the SecureRandom superclass, but getBytes below derives its
    // output only from the keys, the label and the seed kept here.
    super(seed);

    try {
      this.label = label;
      this.seed = seed;

      // Divide opaque length bytes into two and create MAC keys for MD-5 and
      // SHA-1.
      int shaLen = (secret.length + 1) >> 1;
      // Each half takes the larger half of the secret. A 48-byte secret gives two disjoint 24-byte
      // halves. A 47-byte secret gives 24-byte halves that share byte 23.
      byte[][] md5KeyData = new byte[1][shaLen];
      byte[][] shaKeyData = new byte[1][shaLen];

      // NOTE: if secret.length is odd, the md5KeyData and shaKeyData will
      // overlap by one byte here.
      System.arraycopy(secret, 0, md5KeyData[0], 0, shaLen);
      System.arraycopy(secret, secret.length - shaLen, shaKeyData[0],
                       0, shaLen);

      // S1 keys HMAC-MD5 and S2 keys HMAC-SHA1. Any JSAFE failure here or below becomes a fatal
      // INTERNAL_ERROR alert.
      md5 = JSAFE_MAC.getInstance("HMAC/MD5", "Java");
      sha = JSAFE_MAC.getInstance("HMAC/SHA1", "Java");

      md5Key = md5.getBlankKey();
      shaKey = sha.getBlankKey();

      md5Key.setKeyData(md5KeyData);
      shaKey.setKeyData(shaKeyData);

    } catch (JSAFE_Exception e) {
      throw new AlertException("Fatal JSAFE exception.",
                               AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
    }
  }

  /**
   * Generate a pseudorandom sequence with the given keyed hash function.
   */
  public void P_hash(JSAFE_MAC mac, JSAFE_SecretKey key, byte[] seed, byte[] output,
                     int offset, int length) throws SSLException {
    // Builds P_hash = HMAC(A(1) + seed) + HMAC(A(2) + seed) + ..., where A(0) = seed and A(i) =
    // HMAC(A(i-1)). The result is cut to "length" bytes and written at output[offset]. A length of
    // 0 or less writes nothing.
    int n = 0, macLen;
    JSAFE_MAC save;
    byte[] A, nextA, data;

    // Generate sufficient data and copy only the number of bytes requested.
    try {
      mac.macInit(key, null);
      macLen = mac.getMACSize();
      A = new byte[macLen];
      data = new byte[macLen];
      mac.macUpdate(seed, 0, seed.length);
      // A now holds A(1).
      mac.macFinal(A, 0);

      // Create at least the number of bytes requested.
      while (n < length) {

        // Copy the MAC so we can keep feeding and generate A(i).
        try {
          // The MAC is keyed and fed A(i) once. It is cloned so that one copy can finish A(i+1)
          // and the other can finish HMAC(A(i) + seed) without hashing A(i) twice.
          mac.macInit(key, null);
          mac.macUpdate(A, 0, macLen);
          save = (JSAFE_MAC) mac.clone();

          // On the last block A is no longer used after this.
          if ((n + macLen) >= length)
            mac.macUpdate(seed, 0, seed.length);

          // On the last block A takes HMAC(A(i) + seed), but A is not read again, so the output is
          // unaffected.
          mac.macFinal(A, 0);

          // Generate this block of data to fill out n to n+macLen.
          save.macUpdate(seed, 0, seed.length);
          save.macFinal(data, 0);

          // Only the bytes still needed are copied from the last block. With length 48, MD5 (16
          // bytes) runs 3 blocks exactly, while SHA-1 (20 bytes) runs 3 blocks and drops 12 of the
          // last 20 bytes.
          for (int i = 0, j = n; (j < length) && (i < macLen); j++, i++)
            output[offset + j] = data[i];

          n += macLen;

        } catch (CloneNotSupportedException e) {
          throw new AlertException("Fatal JSAFE exception.",
                                   AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
        }
      }

    } catch (JSAFE_Exception e) {
      throw new AlertException("Fatal JSAFE exception.",
                               AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
    }
  }

  /**
   * Fill in "length" bytes of the output array, starting at "offset", with
   * "length" bytes from the pseudo-random sequence that corresponds to the
   * seed and label.
   */
  public void getBytes(byte[] output, int offset, int length)
    throws AlertException {
    // The output must have room for offset + length bytes. The same label, seed and secret always
    // give the same bytes.
    try {
      // Run each hash algorithm on the label followed by the seed, so that
      // we can XOR the results together.
      byte[] md5Buffer = new byte[length];
      byte[] shaBuffer = new byte[length];

      // Laid out as label bytes followed by seed bytes. Its length is sized from label.length(),
      // the character count.
      byte[] labelAndSeed = new byte[seed.length + label.length()];

      System.arraycopy(label.getBytes(), 0, labelAndSeed, 0, label.length());
      System.arraycopy(seed, 0, labelAndSeed, label.length(), seed.length);

      // Both streams are exactly "length" bytes long, so the XOR below pairs them byte for byte.
      P_hash(md5, md5Key, labelAndSeed, md5Buffer, 0, length);
      P_hash(sha, shaKey, labelAndSeed, shaBuffer, 0, length);

      // Calculate: PRF = P_MD5(S1, label + seed) XOR P_SHA-1(S2, label + seed)
      for (int i = 0; i < length; i++)
        output[offset + i] = (byte) (md5Buffer[i] ^ shaBuffer[i]);

    } catch (SSLException e) {
      // Failures inside P_hash are reported as a fatal INTERNAL_ERROR alert.
      throw new AlertException("Fatal JSAFE exception.",
                               AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
    }
  }
}
