/*
 * Encodes the fields once, in the constructor, and hands them out as bytes; pair order follows the
 * Hashtable's key enumeration, so it is not fixed.
 */
package com.dordanor.crs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registration information sent with a request: the fields as "name=value" pairs joined with '&',
 * URL-encoded (e.g. "corp_company=Acme&mail_email=carol%40acme.com").
 */
public class VRSNRegInfo {

  private String encoded;

  public VRSNRegInfo(Hashtable fields) {
    StringBuffer sb = new StringBuffer();
    for(Enumeration e = fields.keys(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      // '&' goes only between pairs; an empty table gives an empty string.
      if(sb.length() > 0) sb.append('&');
      // Encoding keeps an '&' or '=' inside a name or value from splitting a pair.
      sb.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
        .append(URLEncoder.encode((String) fields.get(name), StandardCharsets.UTF_8));
    }
    encoded = sb.toString();
  }

  public byte[] getEncoded() {
    // URLEncoder output is ASCII, so the default charset does not change these bytes.
    return encoded.getBytes();
  }
}
