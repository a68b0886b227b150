package COM.rsa.ssl.impl;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The base class of other Java SSL exceptions thrown by this package
 * that report an error condition in the SSL protocol.
 *
 * You should use this class or one of its subclasses to indicate a
 * problem only in this layer.
 *
 * This class is checked.
 *
 */

public class SSLException extends IOException {
	/**
	 * The nested cause, or null. toString and every printStackTrace variant append it when it is
	 * set.
	 */
	protected Throwable ex;
	
	public SSLException() {
		super();
	}

	public SSLException(String message) {
		super(message);
	}

	public SSLException(String message, Throwable theException) {
		// The cause is kept in this class's own field, which getThrowable returns.
		super(message);
		ex = theException;
	}

	public Throwable getThrowable() {
		return ex;
	}

	public String toString() {
		// With a cause present, the output is this exception's text, then "; nested exception
		// is:", then the cause on a new tab-indented line.
		if (ex == null)
			return super.toString();
		else
			return new StringBuffer(String.valueOf(super.toString())).append(
				"; nested exception is: \n\t").append(ex).toString();
	}

	public void printStackTrace() {
		// The outer trace is printed first, then the cause's trace between "[[[" and "]]]" markers
		// on the same stream.
		super.printStackTrace();
		if (ex != null) {
			System.err.println("[[[ nested exception trace:");
			ex.printStackTrace();
			System.err.println("]]]");
		}
	}

	public void printStackTrace(PrintStream ps) {
		// Same layout as printStackTrace(), written to ps.
		super.printStackTrace(ps);
		if (ex != null) {
			ps.println("[[[ nested exception trace:");
			ex.printStackTrace(ps);
			ps.println("]]]");
		}
	}

	public void printStackTrace(PrintWriter pw) {
		// Same layout as printStackTrace(), written to pw.
		super.printStackTrace(pw);
		if (ex != null) {
			pw.println("[[[ nested exception trace:");
			ex.printStackTrace(pw);
			pw.println("]]]");
		}
	}
}
