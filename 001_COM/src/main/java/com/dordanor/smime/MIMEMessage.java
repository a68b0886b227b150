/*
 * Parses a MIME message from a stream into a header table and a raw body, and for multipart
 * content also into a list of part byte arrays split on the boundary. getPKCS7 checks this
 * message's Content-Type and then searches each part recursively for a pkcs7 type, returning that
 * body base64-decoded. getSignedPart returns the first of exactly two parts of a multipart/signed
 * message. The isBase64 flag, set during decode, by getPKCS7 or through setIsBase64, forces
 * getBody to base64-decode.
 */
package com.dordanor.smime;

import com.dordanor.util.Base64;
import com.dordanor.util.MIME;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class MIMEMessage {

    private static final String cp = "JKIX, copyright, 1998, Example Vendor";

    // elements
    protected Hashtable headers;
    protected byte[] body;
    protected Vector parts;

    private boolean isBase64;
    private boolean isMultipartSigned;
    private String micAlg;

    /**
     * Content type id
     */
    public final String SMIME_CONTENT_TYPE_ID = "application/pkcs7";
    public final String SMIME_CONTENT_XTYPE_ID = "application/x-pkcs7";

    public MIMEMessage() {
	headers = null;
	body = null;
	parts = null;

	isBase64 = false;
	isMultipartSigned = false;
	micAlg = null;
    }

    public MIMEMessage(InputStream is) throws IOException {
	this.decode(is);
    }
    /**
     * A null array leaves headers and body unset, so getBody then returns null.
     */
    public MIMEMessage(byte[] b) throws IOException {
	if(b == null) return;
	this.decode(new ByteArrayInputStream(b));
    }

    /**
     * The header parser consumes the stream up to the body, and everything after that up to end of
     * stream becomes the body.
     */
    protected void decode(InputStream is) throws IOException {
	// header
	headers = MIME.parseHeader(is);

	// body
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	int i;
	while((i = is.read()) >= 0) bos.write(i);
	body = bos.toByteArray();

	// check if multi part message
	String contentType = (String) headers.get("Content-Type");
	// Only these two spellings of the header name are looked up.
	if(contentType == null) contentType = (String) headers.get("content-type");
	String[] ct = MIME.getContentType(contentType);
	String majorType = ct[0];

	// For a non-multipart message, parts stays null and isMultipart reports false.
	if(majorType == null || !majorType.equals("multipart")) return;

	// check if multi part signed
	String subType = ct[1];
	if(subType != null && subType.equals("signed")) {
	    isMultipartSigned = true;
	    micAlg = MIME.parseParameter(contentType,"micalg");
	}

	String boundary = MIME.parseParameter(contentType,"boundary");
	// Without a boundary parameter, parts are split on a fixed default boundary and the body is
	// always treated as base64.
	if(boundary == null) {
	    // no boundary given: use a default one and treat the body as base64
	    boundary = "--------";
	    isBase64 = true;
	}

	// parse parts
	parts = parseParts(boundary);
    }

    public byte[] getBody() {
	if(headers == null) return body;
	String xe = (String) headers.get("Content-Transfer-Encoding");
	if(xe == null) xe = (String) headers.get("content-transfer-encoding");
	// The match is a case-insensitive prefix of six characters, so "BASE64" matches, while a value
	// shorter than six characters never does.
	if(isBase64 || xe != null && "base64".regionMatches(true,0,xe,0,6)) {
    	    return com.dordanor.util.Base64.decode(body);
        }
	return body;
    }
    public Hashtable getHeaders() { return headers; }

    public byte[] getPKCS7() {
	String contentType = (String) headers.get("Content-Type");
	if(contentType == null) contentType = (String) headers.get("content-type");
	if(contentType == null) return null;
	contentType = contentType.trim();

	// The prefix match also accepts subtypes and parameters, so "application/pkcs7-mime;
	// name=a.p7m" and "application/pkcs7-signature" both match.
	if(contentType.regionMatches(true,0,SMIME_CONTENT_TYPE_ID,0,
	    SMIME_CONTENT_TYPE_ID.length())
	|| contentType.regionMatches(true,0,SMIME_CONTENT_XTYPE_ID,0,
	    SMIME_CONTENT_XTYPE_ID.length())
	    ) {
	    // Setting the flag makes this and later getBody calls base64-decode whatever the transfer
	    // encoding says.
	    isBase64 = true;
	    return getBody();
	}

	if(parts == null || parts.isEmpty()) return null;
	int n = parts.size();
	byte[] r = null;
	// Each part is parsed as a full message and searched depth-first, so the first match wins, and
	// an IOException on any part ends the whole search with null.
	for(int i=0; i<n; i++) {
	    MIMEMessage mm;
	    try {
		mm = new MIMEMessage((byte[]) parts.elementAt(i));
	    } catch (IOException e) { return null; }
	    r = mm.getPKCS7();
	    if(r != null) return r;
	}
	return r;
    }

    public Vector getParts() {
	if(parts == null || parts.isEmpty()) return null;
        // Vector.clone is shallow, so the returned list shares the same part byte arrays.
        return (Vector) parts.clone();
    }

    public byte[] getSignedPart() {
	if(!isMultipartSigned()) return null;
	if(parts == null || parts.isEmpty()) return null;
	// A signed message must have exactly two parts, with the signed content first.
	if(parts.size() != 2) return null;
	return (byte[]) parts.elementAt(0);
    }

    public boolean isMultipart() {
	if(parts == null || parts.isEmpty()) return false;
	return true;
    }

    public boolean isMultipartSigned() { return isMultipartSigned; }

    protected Vector parseParts(String boundary) throws IOException {
	String eol = "\r\n";
	String dd = "--";
	String boundaryStr = dd + boundary;
	String finalBoundaryStr = boundaryStr + dd;

    	// ISO-8859-1 maps each byte to one char and back, so part bytes survive the round trip
    	// apart from line endings, which readLine turns into CRLF.
    	BufferedReader reader = new BufferedReader(new InputStreamReader(
	    new ByteArrayInputStream(body), "ISO-8859-1"));

	// skip until boundary
	String line;
	while((line = reader.readLine()) != null && !line.startsWith(boundaryStr));

	// Null is returned when no boundary line appears anywhere in the body.
	if(line == null) return null;

	Vector parts = null;
	StringBuffer sb = null;
	boolean quit = false;
	while(!quit) {
	    sb = new StringBuffer();
	    while((line = reader.readLine()) != null) {
	        // The final boundary also starts with boundaryStr, so the first test already ends the
	        // part on either delimiter.
	        if(line.startsWith(boundaryStr)
	    	|| line.startsWith(finalBoundaryStr)) break;
	        sb.append(line).append(eol);
	    }
	    // drop the trailing line break of the part, if any
	    if(sb.length() >= eol.length()) sb.setLength(sb.length()-eol.length());
	    if(parts == null) parts = new Vector();
	    parts.addElement(sb.toString().getBytes("ISO-8859-1"));
	    // Reading stops at the closing delimiter or at end of text, and an unterminated last part
	    // is still added.
	    if(line == null || line.startsWith(finalBoundaryStr)) quit = true;
	}
	return parts;
    }

    public void setIsBase64(boolean b) { isBase64 = b; }

}
