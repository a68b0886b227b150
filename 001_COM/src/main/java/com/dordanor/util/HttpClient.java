/*
 * Sends HTTP/1.0 requests over a plain socket and reads back the status code, headers and body.
 * The socket can go straight to the server, through an HTTP proxy, or through a SOCKS relay. The
 * constructors, setProxy, setSocks and setURL fix the socket endpoint and the routing flags.
 * connect must run before any request, because it creates the streams that get, post and postForm
 * write to and that getResponse reads from. Each request line comes from generateCmd, and
 * composeForm turns a Hashtable of fields or file names into a multipart body.
 */
package com.dordanor.util;

import com.dordanor.socks.SocksClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HttpClient implements a http 1.0 client with an additional method postForm
 * for posting a set of form data.
 * </p>
 * The socket in HttpClient is only connected by invoking connect so that a
 * client of HttpClient can decide if it wants the reader and/or the writer as
 * well.
 * </p>
 */
public class HttpClient {
	private static final String cp = "Norvel, copyright, 1998, Example Systems";

	/**
	 * When true, get(String), post() and both postForm methods echo the request text to standard
	 * output.
	 */
	protected boolean verbose = false;
	/**
	 * Selects default port 443 and, when a proxy is used, makes connect open a CONNECT tunnel and
	 * generateCmd send only the path.
	 */
	protected boolean ssl = false;
	public static String CRLF = "\r\n";
	/**
	 * Appended verbatim, followed by CRLF, after the request line, so it must hold the whole
	 * header line, e.g. "User-Agent: x".
	 */
	public String userAgent = null;
	public String version = "1.0";

	/**
	 * url is the request target; host and port are the socket endpoint, which is the proxy or
	 * SOCKS server when one is set, otherwise the URL's server.
	 */
	protected URL url;
	protected String host;
	protected int port = 80;
	Socket socket;
	SocksClient socksClient = null;
	// the stream though socket
	protected InputStream socketis;
	protected OutputStream socketos;
	/**
	 * The constructors and setters keep these two flags exclusive: setting one clears the other.
	 */
	public boolean throughProxy;
	public boolean throughSocks;

	// to handle by sending Authorization header
	protected String credential = null;

	// extra header lines sent with requests
	public Hashtable postHeader = null;

	/**
	 * Reset to 0 by the request methods and set by checkResponseCode; -1 means an empty or
	 * unparsable status line.
	 */
	public int responseCode = 0;

	public Hashtable responseHeader = null;

	/**
	 * Buffered wrapper over socketos that the request methods write to; postForm(Hashtable) writes
	 * to socketos directly instead.
	 */
	protected BufferedOutputStream pipeToServer = null;
	protected MailBis pipeFromServer = null;
	/**
	 * When true, every form part carries its own Content-length line.
	 */
	public boolean mandateContentLength = true;

	static int BUF_SIZE = 4096;

	/**
	 * A non-null server routes through that HTTP proxy; with a null server both routing flags stay
	 * false.
	 */
	public HttpClient(String server, int port, String url)
			throws MalformedURLException {
		this.url = new URL(url);
		host = server;
		this.port = port;
		if (server != null) {
			throughProxy = true;
			throughSocks = false;
		}
	}

	public HttpClient(String server, int port, URL url) {
		this.url = url;
		host = server;
		this.port = port;
		if (server != null) {
			throughProxy = true;
			throughSocks = false;
		}
	}

	public HttpClient(URL url) {
		this(url, false);
	}

	/**
	 * URL.getPort returns -1 when the URL names no port, which here becomes 80, or 443 for SSL.
	 */
	public HttpClient(URL url, boolean ssl) {
		this.url = url;
		this.ssl = ssl;
		host = url.getHost();
		port = url.getPort();
		if (port < 0) {
			if (!ssl)
				port = 80;
			if (ssl)
				port = 443;
		}

		throughProxy = false;
		throughSocks = false;
	}

	/**
	 * Consumes exactly one line, the status line, so it must run after connect and a request, and
	 * before the headers are parsed.
	 */
	public int checkResponseCode() throws IOException {
		return checkResponseCode(pipeFromServer.readLine());
	}

	/**
	 * Example: "HTTP/1.1 404 Not Found" becomes "404 Not Found" after the 9-character prefix, then
	 * "404" up to the space, giving 404. A line not starting with "HTTP/1." leaves responseCode
	 * unchanged.
	 */
	protected int checkResponseCode(String s) {
		if ((s == null) || (s.length() == 0)) {
			responseCode = -1;
			return responseCode;
		}
		if (s.startsWith("HTTP/1.")) {

			try {

				s = s.substring(9);
				int index = s.indexOf(' ');
				if (index > 0) {
					s = s.substring(0, index).trim();
					responseCode = Integer.parseInt(s);
				} else {
					responseCode = Integer.parseInt(s.trim());
				}
			} catch (NumberFormatException nfe) {
				responseCode = -1;
			}
		}
		return responseCode;
	}

	/**
	 * Closes the connection.
	 */
	public synchronized void close() {
		// The socket is set to null even when closing fails, so connect can start over.
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException ioe) {
			socket = null;
		}
	}

	/**
	 * Returns the headers (postHeader lines, Content-type with boundary, Content-Length, blank
	 * line), then the body and the closing delimiter; the caller writes the request line first.
	 * Content-Length covers the body plus "--boundary--" and CRLF. Example: a 30-character
	 * boundary and 200 body bytes give 30+4+200+2 = 236.
	 */
	protected byte[] composeForm(Hashtable table) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);

		if (postHeader != null) {
			baos.write(MIME.composeHeader(postHeader).getBytes());
		}
		String boundary = generateBoundary();
		String body = composeFormBodyInString(table, boundary);
		// The body string holds only characters up to 255, so Latin-1 turns each back into one
		// byte and file contents come out unchanged.
		byte[] bodyBytes = body.getBytes("ISO-8859-1");
		int contentLength = boundary.length() + 4 + bodyBytes.length
				+ CRLF.length();
		StringBuffer req = new StringBuffer();
		req.append("Content-type: multipart/form-data; boundary=").append(
				boundary).append(CRLF);
		req.append("Content-Length: ").append(contentLength).append(CRLF);
		req.append(CRLF);

		baos.write(req.toString().getBytes());
		baos.write(bodyBytes);
		baos.write(("--" + boundary + "--" + CRLF).getBytes());
		return baos.toByteArray();
	}

	/**
	 * Byte-level form builder: keys and values may each be a String or a byte[]. Parts whose value
	 * is null are skipped, and each part is introduced by "--boundary".
	 */
	protected byte[] composeFormBody(Hashtable table, String boundary)
			throws IOException {
		byte[] boundaryToken = new StringBuffer().append("--").append(boundary)
				.append(CRLF).toString().getBytes();

		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		// one part for each value in the hashtable
		Enumeration e = table.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object obj = table.get(key);
			byte[] keyBytes = null;
			byte[] value = null;
			if (key instanceof String) {
				keyBytes = ((String) key).getBytes();
			} else {
				// otherwise the key must be a byte array
				keyBytes = (byte[]) key;
			}
			if (obj instanceof String) {
				value = ((String) obj).getBytes();
			} else {
				value = (byte[]) obj;
			}
			if (value != null) {
				baos.write(boundaryToken);
				baos.write("Content-Disposition: form-data; name=\"".getBytes());
				baos.write(keyBytes);
				baos.write("\"\r\n".getBytes());
				if (mandateContentLength)
					baos.write(new StringBuffer("Content-length: ")
							.append(value.length).append(CRLF).toString()
							.getBytes());

				baos.write(CRLF.getBytes());
				baos.write(value);
				baos.write(CRLF.getBytes());
			}

		}

		return baos.toByteArray();
	}

	/**
	 * A value beginning "filename=", or the key "filename=", makes a file upload that reads the
	 * whole file. Example: key "doc" with value "filename=/tmp/a.txt" yields a part named "doc"
	 * with filename "a.txt". Keys and values must be Strings, or the casts throw
	 * ClassCastException.
	 */
	protected String composeFormBodyInString(Hashtable table, String boundary)
			throws IOException {
		System.out.println("Composing form body in string");
		String boundaryToken = new StringBuffer().append("--").append(boundary)
				.append(CRLF).toString();

		StringBuffer baos = new StringBuffer(1024);

		// one part for each value in the hashtable
		Enumeration e = table.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String obj = (String) table.get(key);
			String filename = null;

			if (obj != null) {
				if (obj.startsWith("filename=") || key.equals("filename=")) {
					FileInputStream fis = null;
					// this is a upload file containing the filename
					if (obj.startsWith("filename=")) {
						filename = obj.substring("filename=".length());
						System.out.println("Found a filename="+filename);
					}
					if (key.equals("filename=")) {
						// this is a field containing the filename
						filename = obj;
					}

					fis = new FileInputStream(filename);
					File f1 = new File(filename);
					// If the file gives fewer bytes than its reported length, readFully stops
					// early and the rest of the array stays zero.
					int length = (int) f1.length();
					byte[] ar = new byte[length];
					readFully(fis, ar, 0, length);
					fis.close();
					baos.append(boundaryToken);
					baos
							.append(
									"Content-Disposition: form-data; name=\"")
							.append(latin(key)).append("\"; filename=\"");
					baos.append(latin(f1.getName())).append("\"").append(CRLF);
					// The Content-Type line is left out when no type is guessed from the value.
					String type=MIMETypes.guessFileType(obj);
					if (type != null && type.length()>0) {
						baos.append("Content-Type: ").append(type).append(CRLF);
					}
					if (mandateContentLength) {
						baos.append("Content-length: ").append(length).append(
								CRLF);
					}

					baos.append(CRLF);
					// Decoding as ISO-8859-1 maps each byte to one char, so composeForm's
					// re-encoding restores the exact bytes.
					baos.append(new String(ar, "ISO-8859-1")).append(CRLF);

				} else {
					baos.append(boundaryToken);
					baos
							.append(
									"Content-Disposition: form-data; name=\"")
							.append(latin(key)).append("\"\r\n");
					// This length counts characters of the value before latin() converts it.
					if (mandateContentLength)
						baos.append("Content-length: ")
								.append(obj.length()).append(CRLF);

					baos.append(CRLF).append(latin(obj)).append(CRLF);

				}
			}
		}

		return baos.toString();
	}

	/**
	 * Encodes with the platform charset, then reads those bytes as Latin-1 characters, so a later
	 * ISO-8859-1 encode writes the platform bytes. Example: with a UTF-8 default, "é" becomes two
	 * chars that become its two UTF-8 bytes.
	 */
	private static String latin(String s) throws IOException {
		return new String(s.getBytes(), "ISO-8859-1");
	}

	/**
	 * Opens a new connection for this client.
	 */
	public synchronized void connect() throws IOException {
		try {

			// The destination comes from the URL, while the socket endpoint comes from the host
			// and port fields; the local port hides the field.
			String hostname = url.getHost();
			int port = url.getPort();
			if (port <= 0) {
				if (ssl)
					port = 443;
				else
					port = 80;
			}

			if (throughSocks) { // if through socks
				// Asks the SOCKS relay at host:this.port to open a connection to hostname:port.
				socksClient = new SocksClient(host, this.port);
				socket = socksClient.getSocket(hostname, port);
			} else {
				socket = new Socket(host, this.port); // create new socket
			}

			socketis = socket.getInputStream();
			socketos = socket.getOutputStream();
			// Tunnelled SSL needs the proxy to answer 200 to CONNECT. For example, "HTTP/1.0 200
			// Connection established" has " 200" at index 8. The header lines that follow are read
			// up to the blank line and dropped.
			if (ssl && throughProxy) {

				// make request to proxy
				StringBuffer sb = new StringBuffer();
			
				sb.append("CONNECT ").append(hostname).append(":").append(port)
						.append(" HTTP/1.0").append(CRLF);
				sb.append(CRLF);
				
				socketos.write(sb.toString().getBytes());
				socketos.flush();

				// readLine takes one byte at a time from the raw stream, so no bytes past the
				// proxy's reply are used up before MailBis wraps the stream.
				String response = readLine(socket.getInputStream());

				if (response == null) {
					throw new IOException(
							"There is no response from proxy server");
				} else {
					if (!response.startsWith("HTTP/1.") || response.indexOf(" 200") != 8) {
						throw new IOException(
								"Response code from proxy server is incorrect: "
										+ response);
					}
				}

				while (response != null) {
					response = readLine(socket.getInputStream());
					if (response == null || response.length() == 0) { // end of response
						break;
					}
				}

			}
			// The buffered streams are created only after any tunnel is set up.
			pipeToServer = new BufferedOutputStream(socketos);
			pipeFromServer = new MailBis(socketis, 4096);

		} catch (UnknownHostException uhe) {
			System.err.println("HttpClient:" + uhe);
			throw uhe;
		} catch (IOException ioe) {
			System.err.println("Server " + host + ":" + port
					+ " may not be running: " + ioe);
			throw ioe;
		}
	}

	/**
	 * Closes the connection when the client is collected.
	 */
	protected void finalize() {
		close();
	}

	/**
	 * A static counter shared by all instances and appended to each boundary.
	 */
	private static int boundaryIndex = 0;

	/**
	 * Gives "boundary.<time as int>.<n>". Once the counter passes 100000 it is reset to 0 and then
	 * incremented, so the next boundary uses 1.
	 */
	public static String generateBoundary() {
		Date d = new Date();
		String boundary = "boundary." + (int) d.getTime() + "."
				+ boundaryIndex;
		if (boundaryIndex > 100000) {
			boundaryIndex = 0;
		}
		boundaryIndex++;
		return boundary;
	}

	/**
	 * Plain HTTP through a proxy sends the full URL as the target; direct and tunnelled requests
	 * send only the path and query from getFile.
	 */
	protected String generateCmd(String method) {
		if (method == null)
			return null;
		String file;

		if (throughProxy) {
			if (ssl) {
				file = url.getFile();
			} else {
				file = url.toString();
			}
		} else {
			file = url.getFile();
		}
		return generateCmd(method, file);
	}

	/**
	 * The result ends after the last header line and has no blank line; callers add it. credential
	 * gets no CRLF here because setLogin already ends it with a line break.
	 */
	protected String generateCmd(String method, String file) {
		if (method == null)
			return null;
		String cmd = method;
		cmd += " ";
		cmd += file;
		cmd += " HTTP/" + version;
		cmd += CRLF;
		if (credential != null) {
			cmd += "Authorization: Basic ";
			cmd += credential;
		}
		if (userAgent != null) {
			cmd += userAgent;
			cmd += CRLF;
		}
		return cmd;
	}

	/**
	 * Issues a get request.
	 */
	public void get() throws IOException {
		// Ends the header block with one CRLF; postHeader is not sent by this form of get.
		responseCode = 0;
		OutputStream os = getOutputStream();
		String cmd = generateCmd("GET");
		cmd += CRLF;
		os.write(cmd.getBytes());
		os.flush();
	} // end of get()

	public void get(String file) throws IOException {
		String cmd = generateCmd("GET", file);
		if (postHeader != null) {
			cmd += MIME.composeHeader(postHeader);
		}
		cmd += CRLF;
		cmd += CRLF;
		responseCode = 0;
		OutputStream os = getOutputStream();
		if (verbose)
			System.out.println(cmd);
		os.write(cmd.getBytes());
		os.flush();
	} // end of get(String)

	public final InputStream getInputStream() {
		return pipeFromServer;
	}

	public final OutputStream getOutputStream() {
		return pipeToServer;
	}

	/**
	 * Only a 200 response has its body read; any other code returns null after the headers are
	 * consumed. The Content-Length header is found case-insensitively. A length of 0 or less
	 * returns null. Without the header, the body is read until the stream ends. Example: length
	 * 10000 reads at most 4096 bytes per call, and EOFException is thrown if the stream ends
	 * first.
	 */
	public synchronized byte[] getResponse() throws IOException {
		MailBis mb = null;
		int code = checkResponseCode();

		mb = pipeFromServer;
		responseHeader = MIME.parseHeader(mb);
		byte[] data = null;
		if (code == 200) { // "HTTP/1.0 200 OK"
			String clen = null;
			for (Enumeration e = responseHeader.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				if (name.equalsIgnoreCase("content-length"))
					clen = (String) responseHeader.get(name);
			}
			if (clen != null) {
				int length = (Integer.parseInt(clen));
				if (length <= 0) {
					return null;
				}
				ByteArrayOutputStream received = new ByteArrayOutputStream(
						Math.min(length, BUF_SIZE));
				byte[] chunk = new byte[BUF_SIZE];
				int remaining = length;
				while (remaining > 0) {
					int n = mb.read(chunk, 0, Math.min(remaining, chunk.length));
					if (n < 0) {
						throw new EOFException();
					}
					received.write(chunk, 0, n);
					remaining -= n;
				}
				data = received.toByteArray();
			} else {
				data = mb.readAllBytes();
			}
		}
		return data;
	}

	/**
	 * Gets the url.
	 */
	public URL getURL() {
		return url;
	}

	/**
	 * Issues a post request.
	 */
	public void post() throws IOException {
		// Sends only the header block; the caller then writes any body to getOutputStream.
		responseCode = 0;
		String cmd;
		OutputStream os = getOutputStream();
		cmd = generateCmd("POST");
		cmd += CRLF;
		os.write(cmd.getBytes());
		os.flush();
		if (verbose)
			System.out.println(cmd);
	}

	public void post(String file) throws IOException {
		String cmd = generateCmd("POST", file);
		responseCode = 0;
		OutputStream os = getOutputStream();
		cmd += CRLF;
		os.write(cmd.getBytes());
		os.flush();
	} // end of post(String)

	/**
	 * Content-length counts characters, so it equals the bytes sent only when every character
	 * encodes to one byte.
	 */
	public void post(String file, String body) throws IOException {
		responseCode = 0;
		String cmd = generateCmd("POST", file);

		OutputStream os = getOutputStream();
		if (body != null) {
			cmd += "Content-type: application/x-www-form-urlencoded"
					+ CRLF;
			if (postHeader != null) {
				cmd += MIME.composeHeader(postHeader);
			}
			cmd += "Content-length: " + body.length() + CRLF + CRLF;
			cmd += body;
			cmd += CRLF;
			os.write(cmd.getBytes());
		} else {
			cmd += CRLF;
			os.write(cmd.getBytes());
		}
		os.flush();

	} // end of post(String, String)

	/**
	 * The body follows generateCmd's output directly, so it must start with any remaining headers
	 * and the blank line.
	 */
	public void postBody(String body) throws IOException {
		responseCode = 0;
		String cmd = generateCmd("POST");
		OutputStream os = getOutputStream();
		cmd += body;
		cmd += CRLF;
		os.write(cmd.getBytes("ISO-8859-1"));
		os.flush();
	}

	public void postForm(String file, Hashtable table) throws IOException {
		OutputStream os = null;
		byte[] bFormBody = null;

		// A null or empty table sends nothing, not even the request line.
		if ((table == null) || (table.size() == 0)) {
			return;
		}
		os = getOutputStream();
		String cmd = generateCmd("POST", file);
		byte[] bCmd = cmd.getBytes();
		bFormBody = composeForm(table);
		os.write(bCmd);
		os.write(bFormBody);
		os.flush();
		if (verbose) {
			System.out.print(cmd);
			System.out.write(bFormBody);
		}
	}

	public synchronized void postForm(Hashtable table) throws IOException {
		byte[] bFormBody = null;

		if ((table == null) || (table.size() == 0)) {
			return;
		}
		OutputStream os = this.socketos;
		// Returns after printing a notice when connect has not run, instead of throwing.
		if (this.socketos == null) {
			System.out.println("SOCKET IS DEAD: " + socket);
			return;
		}
		String cmd = generateCmd("POST");
		bFormBody = composeForm(table);

		if (verbose) {
			System.out.print(cmd + new String(bFormBody));
		}
		os.write(cmd.getBytes());
		os.write(bFormBody);
		os.write(CRLF.getBytes());
		os.flush();
	}

	/**
	 * Returns fewer than len bytes only when the stream ends first.
	 */
	public static int readFully(InputStream is, byte[] buf, int off, int len)
			throws IOException {
		int count = 0;

		while (count < len) {
			int avail = is.read(buf, off + count, len - count);

			if (avail < 0) {
				break;
			}
			count += avail;
		}

		return (count);
	}

	/**
	 * reads until a CRLF is reached
	 */
	public synchronized String readLine(InputStream is)
			throws IOException {
		// LF ends a line, and CR is dropped wherever it appears. Null comes back only when the
		// stream ends before any byte. A bare "\n" gives "". Each byte becomes the char with the
		// same value.
		StringBuffer sb = new StringBuffer();
		int inByte;
		int count=0;
		while ((inByte = is.read()) >= 0) {
			count++;
			if (inByte == '\n') {
				break;
			}
			if ((char) inByte == '\r') {
				continue;
			}
			else sb.append((char) inByte);
		}
		if(count==0) return null; // null when there is no input from the server		
		return sb.toString();
	}

	/**
	 * Sets the extra header lines sent with requests.
	 */
	public void setHeader(Hashtable header) {
		this.postHeader = header;
	}

	public void setLogin(String userName, String password) {
		// The credential must end with a line break because generateCmd appends it right after
		// "Authorization: Basic ".
		byte[] base64 = Base64.encode((userName + ":" + password).getBytes());
		if (base64[base64.length - 1] == '\n') {
			credential = new String(base64);
		} else {
			credential = new String(base64) + CRLF;
		}
	}

	/**
	 * With a null host the flags keep their old values, though host and port are still
	 * overwritten.
	 */
	public void setProxy(String proxyHost, int proxyPort) {
		host = proxyHost;
		port = proxyPort;
		if (host != null) {
			throughProxy = true;
			throughSocks = false;
		}
	}

	public void setSocks(String socksHost, int socksPort) {
		host = socksHost;
		port = socksPort;
		if (host != null) {
			throughSocks = true;
			throughProxy = false;
		}
	}

	public void setURL(String urlname) throws MalformedURLException {
		setURL(new URL(urlname));
	}

	/**
	 * Resets the url.
	 */
	public void setURL(URL url) {
		// When a proxy or SOCKS relay is set, host and port keep pointing at it; only direct
		// connections take them from the new URL.
		this.url = url;
		if (!throughProxy && !throughSocks) {
			host = url.getHost();
			port = url.getPort();
		}
	}

	public void setVerbose(boolean b) {
		verbose = b;
	}
}
