/*
 * Reads, parses and writes header blocks made of "Name: value" lines. The parseHeader methods read
 * lines until an empty line, fold continuation lines that start with a space or tab into the field
 * before them, and store each field in a Hashtable. composeHeader writes such a table back out
 * with CR LF line ends. The single-line helpers take one raw header line: parseHeaderField strips
 * a field name, and parseContentType and parseContentLength build on it. readLine uses MailBis's
 * own line reader when the stream is one, and otherwise reads byte by byte.
 */
package com.dordanor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class MIME {
  private static final String cp =
      "JKIX, copyright, 1998, Sample Works";

  /**
   * Counter appended to each boundary so that two calls in the same millisecond still give
   * different strings. It is shared by all callers, and it goes back to 0 once it has passed
   * 100000.
   */
  public static int boundaryIndex = 0;

  /**
   * Fields come out in Hashtable enumeration order, not insertion order, and each is ended with CR
   * LF. A key or value that is not a String throws ClassCastException.
   */
  public static String composeHeader(Hashtable h) throws IOException {
    StringBuffer ret = new StringBuffer();

    for (Enumeration keys = h.keys(); keys.hasMoreElements();) {
      String key = (String)keys.nextElement();
      String value = (String)h.get(key);

      if (value != null) {
        ret.append(key + ": " + value + "\r\n");
      }
    }

    return ret.toString();
  }

  /**
   * Same output as the String form, but each line is written as bytes in the platform default
   * charset, and the stream is flushed once at the end.
   */
  public static void composeHeader(Hashtable h, OutputStream os)
      throws IOException {
    for (Enumeration keys = h.keys(); keys.hasMoreElements();) {
      String key = (String)keys.nextElement();
      String value = (String)h.get(key);

      if (value != null) {
        os.write((key + ": " + value + "\r\n").getBytes());
      }
    }

    os.flush();
  } // composeHeader

  public static String generateBoundary() {
    Date date = new Date();
    // The millisecond time is cast to int, which keeps only its low 32 bits and may be negative,
    // giving a string such as "boundary.-123456.7".
    String ret = "boundary." + ((int)date.getTime()) + "." + boundaryIndex;

    if (boundaryIndex > 100000) {
      boundaryIndex = 0;
    }

    boundaryIndex++;

    return ret;
  }

  /**
   * Splits a content type value into lowercase type and subtype. "Text/HTML; charset=x" gives
   * slash 4 and semi 10, so the result is {"text", "html"}. "text" gives {"text", null}, and null
   * or an empty string gives {null, null}. The subtype is not trimmed, so "text/html ;x" gives
   * "html ".
   */
  public static String[] getContentType(String header) {
    String[] ct = new String[2];

    ct[0] = null;
    ct[1] = null;

    if (header == null || (header.length() == 0)) {
      return ct;
    }

    String ctype = header;
    int slash = ctype.indexOf('/');
    int semi = ctype.indexOf(';');

    // With no parameters, semi becomes the string length, so the substrings below can use it as
    // their end in every case.
    if (semi == -1) {
      semi = ctype.length();
    }

    // a slash inside the parameters is not a subtype separator
    if (slash > semi) {
      slash = -1;
    }

    // Type only, no subtype
    if (slash == -1 && semi == -1) {
      ct[0] = ctype.toLowerCase();
    }

    // No subtype: type runs up to the parameters
    if (slash == -1) {
      // For example "text; name=a/b" reaches here with the slash reset, and gives ct[0] = "text".
      ct[0] = ctype.substring(0, semi).toLowerCase();
    }

    if (slash >= 0) {
      ct[0] = ctype.substring(0, slash).toLowerCase();
      ct[1] = ctype.substring(slash + 1, semi).toLowerCase();
    }

    return ct;
  } // getContentType

  /**
   * Returns -1 when the line is not a Content-Length line or the value is not an int. In that case
   * parseHeaderField gives null, and Integer.parseInt(null) throws NumberFormatException, which is
   * caught here.
   */
  public static int parseContentLength(String header) {
    String ctlength = parseHeaderField(header, "Content-Length");

    try {
      return Integer.parseInt(ctlength);
    } catch (Throwable t) {
      return -1;
    }
  } // parseContentLength

  /**
   * Takes a whole header line such as "Content-Type: text/plain". Any other field line gives
   * {null, null}.
   */
  public static String[] parseContentType(String header) {
    return getContentType(parseHeaderField(header, "Content-Type"));
  }

  /**
   * line holds the current field and peek reads ahead. The first line that is not a continuation
   * becomes the next field, so no line is lost. Continuations are appended with their leading
   * whitespace kept, so "Subject: a" followed by " b" stores "a b". Reading stops at an empty
   * line, at end of input, or at a line with no colon. A later field with the same name overwrites
   * an earlier one, and key case is kept as sent.
   */
  public static Hashtable parseHeader(Braf br) throws IOException {
    Hashtable h = new Hashtable();
    String line = br.getNextLine();

    while ((line != null) && (line.length() > 0)) {
      StringBuffer cont = null;
      String peek;

      while (((peek = br.getNextLine()) != null) && (peek.length() > 0) &&
          ((peek.charAt(0) == ' ') || (peek.charAt(0) == '\t'))) {
        if (cont == null) {
          cont = new StringBuffer();
        }

        cont.append(peek);
      }

      int i = line.indexOf(':');

      if (i == -1) {
        break;
      }

      if ((cont == null) || (cont.length() == 0)) {
        h.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
      } else {
        h.put(line.substring(0, i).trim(), line.substring(i + 1).trim() +
            cont.toString());
      }

      line = peek;
    }

    return h;
  } // parseHeader

  /**
   * Same folding and stopping rules as the Braf form, but it reads through readLine. It is
   * synchronized on the MIME class, so only one parse runs at a time across all streams.
   */
  public synchronized static Hashtable parseHeader(InputStream is)
      throws IOException {
    Hashtable h = new Hashtable();
    String line = readLine(is);

    while ((line != null) && (line.length() > 0)) {
      StringBuffer cont = null;
      String peek;

      while (((peek = readLine(is)) != null) && (peek.length() > 0) &&
          ((peek.charAt(0) == ' ') || (peek.charAt(0) == '\t'))) {
        if (cont == null) {
          cont = new StringBuffer();
        }

        cont.append(peek);
      }

      int i = line.indexOf(':');

      if (i == -1) {
        break;
      }

      if (cont == null) {
        h.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
      } else {
        h.put(line.substring(0, i).trim(), line.substring(i + 1).trim() +
            cont.toString());
      }

      line = peek;
    }

    return h;
  } // parseHeader

  /**
   * The field name must start the line and is matched ignoring case, so "content-type: x" matches
   * "Content-Type" and returns "x". Any other line returns null.
   */
  public static String parseHeaderField(String header, String field) {
    if ((header == null) || (field == null)) {
      return null;
    }

    String h = field + ":";

    // case-insensitive compare
    if (header.regionMatches(true, 0, h, 0, h.length())) {
      return header.substring(h.length()).trim();
    }

    return null;
  } // parseHeaderField

  /**
   * Looks for p first as given and then in uppercase; mixed-case forms are not found. The value
   * starts one character after the name, which skips the '=', and ends at the next ';' or at the
   * end of the string. For example p "charset" in "text/plain; charset=\"us-ascii\"" gives
   * "\"us-ascii\"", which unquote turns into us-ascii.
   */
  public static String parseParameter(String s, String p) {
    int i = s.indexOf(p);

    if (i == -1) {
      i = s.indexOf(p.toUpperCase());

      if (i == -1) {
        return null;
      }
    }

    int j = s.indexOf(';', i);
    String ret = null;

    if (j == -1) {
      ret = s.substring(i + p.length() + 1);
    } else {
      ret = s.substring(i + p.length() + 1, j);
    }

    // trim off quotes, if they exist
    ret = MIME.unquote(ret);

    return ret;
  } // parseParameter

  /**
   * In the fallback, every CR is dropped wherever it appears, and the line ends at LF. null is
   * returned only when the stream ends before any byte is read, so a last line with no LF is still
   * returned. Each byte becomes one char in the range 0-255.
   */
  public final static synchronized String readLine(InputStream is)
      throws IOException {
    if (is instanceof MailBis) {
      return ((MailBis)is).readLine();
    } else {
      StringBuffer sb = new StringBuffer();
      int i;
      int count = 0;

      while ((i = is.read()) >= 0) {
        count++;

        if (i == '\n') {
          break;
        }

        if ((char)i != '\r') {
          sb.append((char)i);
        }
      }

      if (count == 0) {
        return null;
      } else {
        return sb.toString();
      }
    }
  } // readLine

  /**
   * Consumes lines up to and including the first empty line, or up to the end of the stream.
   */
  public static void skipHeader(InputStream is) throws IOException {
    String line = null;

    while ((line = readLine(is)) != null && line.length() > 0)
      ;
  }

  /**
   * Returns the text between the first and the last double quote, so a"b"c gives b. With fewer
   * than two quotes, the input is returned unchanged.
   */
  public static String unquote(String q) {
    int i = q.indexOf('"');
    int j = q.lastIndexOf('"');

    if ((i >= 0) && (j > i)) {
      return q.substring(i + 1, j);
    }

    return q;
  } // unquote
}
