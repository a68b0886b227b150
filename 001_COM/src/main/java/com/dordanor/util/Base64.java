package com.dordanor.util;

/**
 * Base64 in the MIME style: encoded output is wrapped in lines that each end in '\n', and decoding
 * skips line ends and other white space.
 */
public class Base64 {

  private static final java.util.Base64.Encoder ENCODER =
      java.util.Base64.getMimeEncoder(64, new byte[] { '\n' });

  public static byte[] encode(byte[] data) {
    byte[] lines = ENCODER.encode(data);
    byte[] out = new byte[lines.length + 1];
    System.arraycopy(lines, 0, out, 0, lines.length);
    out[lines.length] = '\n';
    return out;
  }

  public static byte[] decode(byte[] data) {
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}
