/*
 * Builds and parses the Finished handshake message in two forms, chosen by the TLS flag. The SSLv3
 * form holds a 16-byte MD5 hash and a 20-byte SHA hash; the TLS form holds 12 bytes taken from
 * PRF. writeTo and toString switch on the same flag. The caller picks readFrom or readTLSFrom to
 * match the negotiated version.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.PRF;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;

public class Finished extends HandshakeMsg {
	
    public static final int MD5_BYTES = 16;
    public static final int SHA_BYTES = 20;
    public static final int PRF_BYTES = 12;
    private byte[] md5Hash;
    private byte[] shaHash;
    private byte[] prfHash;
    /**
     * Set only by the two TLS constructors; it decides which fields writeTo emits and toString
     * shows.
     */
    private boolean TLS = false;	

    public Finished(byte[] md5Hash, byte[] shaHash) throws SSLArgumentException {
	if ((md5Hash == null) || (md5Hash.length != MD5_BYTES))
	    throw new SSLArgumentException("Illegal MD5 length.");
	if ((shaHash == null) || (shaHash.length != SHA_BYTES))
	    throw new SSLArgumentException("Illegal SHA length.");
	this.md5Hash = md5Hash;
	this.shaHash = shaHash;
    }
	
    /**
     * Joins the MD5 and SHA hashes (16 + 20 = 36 bytes) into the PRF seed, keyed by
     * pre_master_secret with the given label, and keeps the first PRF_BYTES of output. A PRF
     * AlertException is rethrown as SSLArgumentException.
     */
    public Finished(byte[] md5Hash, byte[] shaHash, byte[] pre_master_secret, String label) 
    throws SSLArgumentException {
    	TLS = true;
	this.md5Hash = md5Hash;
	this.shaHash = shaHash;
	byte []contents = new byte[this.md5Hash.length + this.shaHash.length];
	System.arraycopy(this.md5Hash,0,contents,0,this.md5Hash.length);
	System.arraycopy(this.shaHash,0,contents,this.md5Hash.length,this.shaHash.length);
	PRF prf;
	try {
		prf = new PRF(pre_master_secret,label,contents);
		prfHash = new byte[PRF_BYTES];
		prf.getBytes(prfHash,0,prfHash.length);
	} catch (AlertException alert) {
		throw new SSLArgumentException("Problem with PRF");
	}
    }

    /**
     * Used for the parsed TLS form. The MD5 and SHA fields get fresh arrays of their fixed sizes,
     * so their getters never return null.
     */
    public Finished(byte[] prfHash) {
    	TLS = true;
	this.prfHash = prfHash;
	shaHash = new byte[SHA_BYTES];
	md5Hash = new byte[MD5_BYTES];
    }

    public final byte[] getMD5Hash() { return md5Hash; }

    public final byte[] getSHAHash() { return shaHash; }
    
    public final byte[] getPRFHash() { return prfHash; }

    /**
     * Writes the fields back to back in the order the matching read method expects. The message
     * type and length header come from the enclosing Handshake.
     */
    public void writeTo(SSLDataOutputStream os) throws IOException {
    if (TLS) {
    	os.writeOpaque(prfHash);
    } else {
	    os.writeOpaque(md5Hash);
	    os.writeOpaque(shaHash);
      }
    }

    /**
     * Reads the SSLv3 form; the constructor then checks both hash sizes again.
     */
    public static Finished readFrom(SSLDataInputStream is) throws IOException {
	byte[] md5Hash = is.readOpaque(MD5_BYTES);
	byte[] shaHash = is.readOpaque(SHA_BYTES);
	return new Finished(md5Hash, shaHash);
    }

    public static Finished readTLSFrom(SSLDataInputStream is) throws IOException {
	byte[] prfHash = is.readOpaque(PRF_BYTES);
	return new Finished(prfHash);
    }

    public String toString() {
    if(TLS) {
    	return "Finished [prfHash=0x" + Util.toHexString(prfHash) + "]";
    } else {
	return "Finished [md5Hash=0x" + Util.toHexString(md5Hash) +
	    ", shaHash=0x" + Util.toHexString(shaHash) + "]";	
	}
    }

    public final HandshakeType getHandshakeType()
    { return HandshakeType.FINISHED; }

}
