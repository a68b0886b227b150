/*
 * Maps file-name extensions to MIME content type strings. typeTable is built once by ext2filename
 * when the class loads, and guessFileType looks up the text after the last dot in it. Lookup is
 * case-sensitive: "Z" is stored in uppercase, and "PDF" finds nothing.
 */
package com.dordanor.util;

import java.util.Hashtable;

public class MIMETypes {
  private static final String cp =
      "JKIX, copyright, 1998, Sample Works";

  /**
   * Public and mutable, so an entry added or removed by any caller changes the result of every
   * later guessFileType call.
   */
  public static Hashtable typeTable = ext2filename();

  public static Hashtable ext2filename() {
    Hashtable h = new Hashtable();

    h.put("txt", "text/plain");
    h.put("html", "text/html");
    h.put("htm", "text/html");
    h.put("sgml", "text/sgml");
    h.put("au", "audio/basic");
    h.put("snd", "audio/basic");
    h.put("mp2", "audio/mpeg");
    h.put("mpga", "audio/mpeg");
    h.put("gif", "image/gif");
    h.put("jpeg", "image/jpeg");
    h.put("png", "image/png");
    h.put("tiff", "image/tiff");
    h.put("tif", "image/tiff");
    h.put("mpg", "video/mpeg");
    h.put("mpeg", "video/mpeg");
    h.put("mov", "video/quicktime");
    h.put("qt", "video/quicktime");
    h.put("doc", "application/msword");
    h.put("pdf", "application/pdf");
    h.put("rtf", "application/rtf");
    h.put("Z", "application/x-compress");
    h.put("zip", "application/zip");
    h.put("ps", "application/postscript");
    h.put("ppt", "application/powerpoint");
    h.put("p7m", "application/pkcs7-mime");
    h.put("p7c", "application/pkcs7-mime");
    h.put("p7s", "application/pkcs7-signature");
    h.put("p10", "application/pkcs10");
    h.put("aps", "application/octet-stream");

    return h;
  }

  /**
   * "report.pdf" gives "application/pdf", and "a.tar.Z" looks up "Z". "README" (no dot), "name."
   * (nothing after the dot) and unknown extensions all give null.
   */
  public static String guessFileType(String fileName) {
    if (fileName == null || (fileName.length() == 0)) {
      return null;
    }

    int i = fileName.lastIndexOf('.');

    if (i < 0) {
      return null;
    }

    String suf = fileName.substring(i + 1);

    if (suf == null || (suf.length() == 0)) {
      return null;
    }

    return (String)typeTable.get(suf);
  } // guessFileType
}
