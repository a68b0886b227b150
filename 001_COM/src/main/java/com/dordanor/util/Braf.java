package com.dordanor.util;

import java.io.IOException;

/**
 * A source of text lines, as MIME.parseHeader reads them.
 */
public interface Braf {

  /** Returns the next line without its line end, or null at the end of input. */
  String getNextLine() throws IOException;
}
