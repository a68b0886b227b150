/*
 * A TLS-only Finished message: it either computes a 12-byte value by running PRF over the MD5 and
 * SHA handshake hashes or wraps a value read from the stream. Only that value is written. Unlike
 * Finished, it has no SSLv3 form, so it needs no flag.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.PRF;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;
import COM.rsa.ssl.internal.Util;

import java.io.IOException;

public class FinishedTLS extends HandshakeMsg {
    public static final int MD5_BYTES = 16;
    public static final int SHA_BYTES = 20;
    public static final int PRF_BYTES = 12;
    private byte[] md5Hash;
    private byte[] shaHash;
    private byte[] prfHash;

    /**
     * Both hashes must be present and exactly 16 and 20 bytes long before they are joined into a
     * 36-byte seed for PRF under pre_master_secret and label. The first 12 output bytes become the
     * value, and a PRF failure surfaces as SSLArgumentException.
     */
    public FinishedTLS(byte[] md5Hash, byte[] shaHash, byte[] pre_master_secret, String label) 
    throws SSLArgumentException {
	if ((md5Hash == null) || (md5Hash.length != MD5_BYTES))
	    throw new SSLArgumentException("Illegal MD5 length.");
	if ((shaHash == null) || (shaHash.length != SHA_BYTES))
	    throw new SSLArgumentException("Illegal SHA length.");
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
     * Used by readFrom. The hash fields are fresh arrays of the fixed sizes, so the getters return
     * non-null.
     */
    public FinishedTLS(byte[] prfHash) {
	this.prfHash = prfHash;
	shaHash = new byte[SHA_BYTES];
	md5Hash = new byte[MD5_BYTES];
    }

    public final byte[] getMD5Hash() { return md5Hash; }

    public final byte[] getSHAHash() { return shaHash; }
    
    public final byte[] getPRFHash() { return prfHash; }
    
    public final void writeTo(SSLDataOutputStream os) throws IOException
    { os.writeOpaque(prfHash); }

    public static FinishedTLS readFrom(SSLDataInputStream is) throws IOException {
	byte[] prfHash = is.readOpaque(PRF_BYTES);
	return new FinishedTLS(prfHash);
    }
    
    public String toString()
    { return "FinishedTLS [prfHash=0x" + Util.toHexString(prfHash) + "]"; }

    public final HandshakeType getHandshakeType()
    { return HandshakeType.FINISHED; }
}
