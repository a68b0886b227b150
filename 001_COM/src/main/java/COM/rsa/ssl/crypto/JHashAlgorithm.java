/*
 * Maps the two hash ids, MD5 and SHA, to JSAFE digest and HMAC implementations on the "Java"
 * device and hands out wrappers that are already initialized. Each call builds a new JSAFE object,
 * so callers never share running hash state. Ids other than these two are passed to the
 * superclass, and JSAFE failures become fatal internal-error alerts.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_Exception;
import COM.rsa.jsafe.JSAFE_MAC;
import COM.rsa.jsafe.JSAFE_MessageDigest;
import COM.rsa.jsafe.JSAFE_SecretKey;
import COM.rsa.jsafe.JSAFE_UnimplementedException;
import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.HashAlgorithm;
import COM.rsa.ssl.impl.JHMAC;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.SSLException;

class JHashAlgorithm extends HashAlgorithm {
	/**
	 * Shared instances, one per supported id; they hold only the id, since every digest or MAC is
	 * created per call.
	 */
	public static final JHashAlgorithm MD5 = new JHashAlgorithm (ID_MD5);
	public static final JHashAlgorithm SHA = new JHashAlgorithm (ID_SHA);

	protected JHashAlgorithm (int id)	{		super (id); 	}
	/**
	 * Picks MD5 or SHA1 by id, runs digestInit before wrapping, so the returned hash is ready for
	 * input without further setup.
	 */
	public JHash getHash () throws SSLException	{
		try {
			switch (getID()) {
				case ID_MD5: {
					JSAFE_MessageDigest digest = JSAFE_MessageDigest.getInstance ("MD5", "Java");
					digest.digestInit ();
					return new MessageDigestHash(digest);
				}
				case ID_SHA: {
					JSAFE_MessageDigest digest = JSAFE_MessageDigest.getInstance ("SHA1", "Java");
					digest.digestInit ();
					return new MessageDigestHash(digest);
				}
				default:
					return super.getHash ();
			}
		} catch (JSAFE_UnimplementedException e) {
        // A JSAFE algorithm the Java device cannot supply ends the session with a fatal
        // internal-error alert.
        throw new AlertException("Fataly JSAFE exception.",AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
		}
	}

	/**
	 * Uses the caller's secret key object as it is, initializing the MAC with it before wrapping;
	 * the key is also passed to the wrapper.
	 */
	public JHMAC getHMAC (JSAFE_SecretKey key) throws SSLException	{
		try {
			switch (getID()) {
				case ID_MD5: {	
					JSAFE_MAC digest = JSAFE_MAC.getInstance ("HMAC/MD5", "Java");
					digest.macInit (key, null);
					return new MessageDigestHMAC (digest, key);
				}
				case ID_SHA: {
					JSAFE_MAC digest = JSAFE_MAC.getInstance ("HMAC/SHA1", "Java");
					digest.macInit (key, null);
					return new MessageDigestHMAC (digest, key);
				}
				default:
					return super.getHMAC ( new byte[] {});
			}
		} catch (JSAFE_Exception e) {
        throw new AlertException("Fataly JSAFE exception.",AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
		}
	}

	/**
	 * Raw key bytes go into a blank key obtained from the chosen MAC, as a one-element key-data
	 * array, so the key object matches the HMAC algorithm before macInit.
	 */
	public JHMAC getHMAC (byte[] key) throws SSLException	{
		try {
			switch (getID()) {
				case ID_MD5: {	
					JSAFE_MAC digest = JSAFE_MAC.getInstance ("HMAC/MD5", "Java");
					JSAFE_SecretKey macKey = digest.getBlankKey();
					byte keyData[][] = new byte[1][];
					keyData[0] = key;
					macKey.setKeyData(keyData);
					digest.macInit (macKey, null);
					return new MessageDigestHMAC (digest, macKey);
				}
				case ID_SHA: {
					JSAFE_MAC digest = JSAFE_MAC.getInstance ("HMAC/SHA1", "Java");
					JSAFE_SecretKey macKey = digest.getBlankKey();
					byte keyData[][] = new byte[1][];
					keyData[0] = key;
					macKey.setKeyData(keyData);
					digest.macInit (macKey, null);
					return new MessageDigestHMAC (digest, macKey);
				}
				default:
					return super.getHMAC (new byte[] {});
			}
		} catch (JSAFE_Exception e) {
        throw new AlertException("Fataly JSAFE exception.",AlertLevel.FATAL, AlertDescription.INTERNAL_ERROR);
		}
	}
}
