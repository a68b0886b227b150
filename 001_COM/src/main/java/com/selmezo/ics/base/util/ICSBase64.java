package com.selmezo.ics.base.util;

import com.dordanor.util.Base64;

/**
 * Base64 on strings, handed on to com.dordanor.util.Base64.
 */
public class ICSBase64 {

    /** Decodes base64 text; line ends and other white space are skipped. */
    public static byte[] decode(String data) {
        return Base64.decode(data.getBytes());
    }

    /** Encodes the string's bytes as base64 on a single line. */
    public static String encode(String data) {
        return new String(Base64.encode(data.getBytes())).replace("\n", "");
    }
}
