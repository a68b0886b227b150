/*
 * Buffered input stream that adds fast line reading for mail text. Bytes from the wrapped stream
 * sit in buf between pos and count. fill refills buf and keeps the bytes from markpos onward while
 * a mark is set, growing buf up to marklimit. readLine scans the buffered bytes for LF and builds
 * the string directly; if no complete line is buffered, it falls back to disReadLine, which goes
 * one byte at a time through read(). Both strip the line ending and turn each byte into a char in
 * the range 0-255.
 */
package com.dordanor.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MailBis extends FilterInputStream {
  private static final String cp =
      "JKIX, copyright, 1998, Sample Works";

  /**
   * Valid data is buf[0..count); pos is the next byte to return, and markpos is -1 when no mark is
   * set.
   */
  protected byte[] buf;
  protected int count;
  protected int markpos = -1;
  protected int marklimit;
  protected int pos;
  /**
   * Reused across disReadLine calls, and grown in place when a line is longer than the buffer.
   */
  char[] lineBuffer;

  public MailBis(InputStream in) {
    this(in, 2048);
  }

  public MailBis(InputStream in, int size) {
    super(in);

    buf = new byte[size];
  }

  /**
   * Bytes still buffered plus the wrapped stream's own estimate.
   */
  public int available() throws IOException {
    return count - pos + in.available();
  }

  /**
   * Ends a line at LF, CR, CR LF or end of stream. It returns null only at end of stream with no
   * characters read, and an empty string for a blank line.
   */
  public final String disReadLine() throws IOException {
    InputStream localIn = this;
    char[] buf = lineBuffer;

    if (buf == null) {
      buf = lineBuffer = new char[128];
    }

    int room = buf.length;
    int offset = 0;
    int c;

    loop:

    while (true) {
      switch (c = localIn.read()) {
        case -1:
        case '\n':
        break loop;

        case '\r':

        int c2 = localIn.read();

        if ((c2 != '\n') && (c2 != -1)) {
          // Works even when reading c2 triggered fill: with no mark, fill reads to index 0, so pos
          // is 1 afterwards and goes back to 0.
          pos--; /* the byte just read is still at buf[pos - 1] */
        }

        break loop;

        default:

        // When the buffer is full, the line buffer grows by 128 chars and keeps the offset chars
        // read so far. For example, at offset 128 room becomes -1, the new length is 256, and room
        // is set to 256 - 128 - 1 = 127, leaving space for the char stored just below.
        if (--room < 0) {
          buf = new char[offset + 128];
          room = buf.length - offset - 1;
          System.arraycopy(lineBuffer, 0, buf, 0, offset);
          lineBuffer = buf;
        }

        buf[offset++] = (char)c;
        break;
      }
    }

    if ((c == -1) && (offset == 0)) {
      return null;
    }

    return String.copyValueOf(buf, 0, offset);
  } // disReadLine

  /**
   * Only called when pos >= count. When count ends up equal to pos, that is, when the wrapped read
   * returns 0 or -1, callers treat it as end of stream.
   */
  private void fill() throws IOException {
    byte[] buffer;

    if (markpos < 0) {
      pos = 0; /* no mark: throw away the buffer */
    } else if (pos >= buf.length) /* no room left in buffer */

    {
      if (markpos > 0) /* can throw away early part of the buffer */

      {
        int sz = pos - markpos;
        System.arraycopy(buf, markpos, buf, 0, sz);
        pos = sz;
        markpos = 0;
      } else if (buf.length >= marklimit) {
        markpos = -1; /* buffer got too big, invalidate mark */

        pos = 0; /* drop buffer contents */
      } else /* grow buffer */

      {
        // For example, pos 2048 with marklimit 5000 gives a new buffer of 4096 bytes.
        int nsz = pos * 2;

        if (nsz > marklimit) {
          nsz = marklimit;
        }

        buffer = new byte[nsz];

        System.arraycopy(buf, 0, buffer, 0, pos);
        buf = buffer;
      }
    }

    int n = in.read(buf, pos, buf.length - pos);

    if (n <= 0) {
      count = pos;
    } else {
      count = n + pos;
    }
  } // fill

  /**
   * reset returns to this position for as long as fill has not had to drop the mark, which happens
   * when the marked data would outgrow readlimit.
   */
  public void mark(int readlimit) {
    marklimit = readlimit;
    markpos = pos;
  }

  public boolean markSupported() {
    return true;
  }

  public int read() throws IOException {
    if (pos >= count) /* need to refill buffer */

    {
      fill();

      if (pos >= count) {
        return -1; /* end of stream */
      }
    }

    return buf[pos++] & 0xff;
  }

  /**
   * Copies only what is already buffered and calls fill only when the buffer is empty, so it may
   * return fewer than len bytes even before the end. It returns -1 at the end.
   */
  public int read(byte[] buffer, int off, int len) throws IOException {
    int avail = count - pos;

    if (avail <= 0) {
      fill(); /* refill buffer - called only when necessary */

      avail = count - pos;

      if (avail <= 0) {
        return -1; /* end of stream */
      }
    }

    int outlen = avail < len ? avail : len;
    System.arraycopy(buf, pos, buffer, off, outlen);

    pos += outlen;

    return outlen;
  }

  /**
   * The local pos and count hide the fields. It returns the number of bytes actually read, which
   * is less than len only when the stream ended.
   */
  public final int readFully(byte[] buffer, int off, int len)
      throws IOException {
    int pos;

    for (pos = 0; pos < len;) {
      int count = read(buffer, off + pos, len - pos);

      if (count < 0) {
        break;
      }

      pos += count;
    }

    return pos;
  } // readFully

  /**
   * The fast path needs a LF inside the buffered bytes. Otherwise disReadLine reads through
   * read(), which still returns the buffered bytes first.
   */
  public final String readLine() throws IOException {
    /* use fast path only if buffered whole line is available */
    if ((count - pos) <= 0) {
      return disReadLine();
    }

    int idx = -1;

    for (int i = pos; i < count; i++) {
      if (buf[i] == '\n') {
        idx = i;

        break;
      }
    }

    if (idx < 0) {
      return disReadLine();
    }

    /* return the line */
    String str;

    /* drop a carriage return directly preceding the newline */
    if ((idx > pos) && (buf[idx - 1] == '\r')) {
      // The deprecated String(byte[], hibyte, offset, count) constructor turns each byte into a
      // char with high byte 0. Only a CR directly before the LF is dropped; a CR elsewhere in the
      // line is kept.
      str = new String(buf, 0, pos, idx - pos - 1);
    } else {
      str = new String(buf, 0, pos, idx - pos);
    }

    pos = idx + 1;

    return str;
  } // readLine

  /**
   * Moves back to the mark, so the bytes read since mark() are read again.
   */
  public void reset() throws IOException {
    if (markpos < 0) {
      throw new IOException("Resetting to invalid mark");
    }

    pos = markpos;
  }

  /**
   * Skips within the buffer when enough bytes are buffered. Otherwise it empties the buffer and
   * asks the wrapped stream to skip the rest, and the result may be smaller than amount.
   */
  public long skip(long amount) throws IOException {
    if ((count - pos) >= amount) {
      pos += (int)amount;

      return amount;
    }

    long temp = count - pos;
    pos = count;

    return temp + in.skip(amount - temp);
  }
}
