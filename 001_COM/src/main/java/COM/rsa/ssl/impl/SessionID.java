package COM.rsa.ssl.impl;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;
import COM.rsa.ssl.internal.struct.SSLStruct;

import java.io.IOException;

/**
 * A few octets (no more than 32) that uniquely identify a logical 
 * client/server SSL session. 
 * 
 */
public class SessionID extends SSLStruct {
	/** 
	 * The maximum length for a SSL session identifier.
	 * 
	 */
	public static final int MAX_SESSION_ID_BYTES = 32;

	/** An empty session ID. */
	 public static final SessionID EMPTY_SESSION_ID = new SessionID();
	/**
	 * Holds 0 to 32 bytes, kept by reference without copying. It is never null.
	 */
	private byte[] id;

	/** 
	 * Construct a session ID.  
	 * 
	 * @param id The opaque byte string that identifies this session.
	 *
	 * @exception SSLArgumentException Thrown if the specified array of bytes
	 *   is null or exceeds the maximum session ID length.
	 */
	public SessionID (byte[] id) throws SSLArgumentException {
		// Lengths 0 through 32 are accepted. A null array or one longer than 32 bytes is rejected.
		if (id == null || id.length > MAX_SESSION_ID_BYTES)
			throw new SSLArgumentException("Invalid session ID length.");
		this.id = id;
	}

	// for EMPTY_SESSION_ID
	public SessionID () { id = new byte[0]; }

	/** Return the opaque byte string that identifies this session. */
	public final byte[] getID() { return id; }	

	/**
	 * Equal when Util.equals reports the two byte arrays equal.
	 */
	public final boolean equals(Object o) {
		if (o != null && o instanceof SessionID &&
				Util.equals(id, ((SessionID)o).id)) return true;
		else return false;
	}
  
  /**
   * Bytes are signed, so each one adds a value from -128 to 127, and long ids wrap around int. {1,
   * 2} hashes to 1 * 37 + 2 = 39, and the empty id hashes to 0.
   */
  public final int hashCode() {
    int hash = 0;
    
    for (int i = 0; i < id.length; i++)
      hash = hash * 37 + id[i];
      
    return hash;
  }

	public final void writeTo (SSLDataOutputStream out) throws IOException {
		// Written as a variable-length field with a 32-byte maximum, the same bound readFrom reads
		// with.
		out.writeVariable(id, MAX_SESSION_ID_BYTES);
	}

	public static SessionID readFrom (SSLDataInputStream in) throws IOException {
		// The constructor then rejects a null array or one longer than 32 bytes.
		byte[] bytes = in.readVariable (MAX_SESSION_ID_BYTES);
		return new SessionID (bytes);
	}

	public String toString() {
		// Formats as "0x" followed by the hex form of the id bytes.
		return new StringBuffer("0x").append(Util.toHexString(id)).toString();
	}
}
