package COM.rsa.ssl.crypto;

import COM.rsa.jsafe.JSAFE_PrivateKey;
import COM.rsa.jsafe.JSAFE_SecretKey;

import COM.rsa.jsafe.JSAFE_SymmetricCipher;
import COM.rsa.ssl.GlobalRandom;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Various utility routines.
 *
 **/
public class JSAFE_SSLUtils
{
    /**
     * Can't instantiate this class.
     **/
    private JSAFE_SSLUtils()
    {
    }

    /**
     * Load a series of X.509 certificates from a directory containing simple
     * single-certificate files.
     *
     * @param	path	The path at which to find the files.
     **/
    public static byte[][] loadCertificateDirectory(String path)
	throws IOException
    {
	File	dir = new File(path);

	if(!dir.exists() || !dir.isDirectory())
	    throw new IOException("Nonexistent certificate directory `" +
				  dir + "'.");

	// Get the file listing.
	String[]	files = dir.list();
	byte[][]	certs = new byte[files.length][];
	for(int i = 0 ; i < certs.length ; i++)
	    certs[i] = loadCertificate(new File(dir,files[i]));
	return certs;
    }

    /**
     * Load an X.509 certificate from a raw single-certificate file.
     *
     * @param	path	The path to the file.
     **/
    public static byte[] loadCertificate(String path)
	throws IOException
    {
	return loadCertificate(new File(path));
    }

    /**
     * Load an X.509 certificate from a raw single-certificate file.
     *
     * @param	file	The file.
     **/
    protected static byte[] loadCertificate(File file)
	throws IOException
    {
	DataInputStream	stream = new DataInputStream(new FileInputStream(file));
	try {
	byte[]		data = new byte[stream.available()];

	stream.readFully(data);
	return data;
	} finally {
	    stream.close();
	}
    }

    /**
     * Load an X.509 certificate chain from a certificate chain file
     * (a count followed by length-prefixed certificates).
     *
     * @param	path	The path to the file.
     **/
    public static byte[][] loadCertificateChain(String path)
	throws IOException
    {
	DataInputStream	stream = new DataInputStream(new FileInputStream(path));
	try {
	int		limit = stream.readInt();
	byte[][]	chain = new byte[limit][];

	for(int i = 0 ; i < limit ; i++)
	{
	    chain[i] = new byte[stream.readInt()];
	    stream.readFully(chain[i]);
	}
	return chain;
	} finally {
	    stream.close();
	}
    }

    /**
     * Save an X.509 certificate chain to a certificate chain file.
     *
     * @param	chain	The certificate chain.
     * @param	path	The path to the file.
     **/
    public static void saveCertificateChain(byte[][] chain, String path)
	throws IOException
    {
	DataOutputStream stream = new DataOutputStream(
	    new FileOutputStream(path));
	try {
	int limit = chain.length;

	stream.writeInt(limit);

	for(int i = 0; i < limit; i++) {
	    stream.writeInt(chain[i].length);
	    stream.write(chain[i]);
	}
	} finally {
	stream.close();
	}
    }

    /**
     * Saves a private key, wrapped with a password-based cipher.
     *
     * @param	privateKey	The private key.
     * @param	path		The file in which to save the key
     * @param	password	The password to use for encryption of the key
     * @param	device		The SDK device.
     **/
    public static void saveKey(JSAFE_PrivateKey privateKey,String path,
			       String password, String device)
	throws Exception
    {
	// Create the password-based cipher.
	JSAFE_SymmetricCipher cipher =
	    JSAFE_SymmetricCipher.getInstance("PBE/SHA1/RC4/PKCS12PBE-5-128",device);

	// Initialize password-based key.
	cipher.generateSalt(GlobalRandom.prng);
	JSAFE_SecretKey passwordKey = cipher.getBlankKey();
	char[] tmp = new char[ password.length() ];
	password.getChars(0,password.length(),tmp,0);
	passwordKey.setPassword(tmp,0,tmp.length);

	// Set up cipher context.
	cipher.encryptInit(passwordKey,GlobalRandom.prng);

	// Wrap the key
	byte[] wrappedKey = cipher.wrapPrivateKey(privateKey, true);

	// Store it.
	try {
	    FileOutputStream stream = new FileOutputStream(path);
	    try {
		stream.write(wrappedKey);
	    } finally {
		stream.close();
	    }
	} catch (Exception exe) {
	    throw new Exception("Could not save key");
	}
    }

    /**
     * Loads a private key wrapped with a password-based cipher.
     *
     * @param	path	The file from which to load the key
     * @param	password	The password to use for decryption of the key
     * @param	device	The JSAFE device.
     **/
    public static JSAFE_PrivateKey loadKey(String path,String password,String device)
	throws Exception
    {
	byte[]      wrappedKey;

	// Attempt to load the specified file.
	try {
	    File file = new File(path);
	    FileInputStream stream = new FileInputStream(path);
	    wrappedKey = new byte[(int) file.length()];
	    try {
		new DataInputStream(stream).readFully(wrappedKey);
	    } finally {
		stream.close();
	    }
	} catch (Exception exe) {
	    throw new Exception("Could not load "+path);
	}

	// Unwrap it.
	JSAFE_SymmetricCipher cipher =
	    JSAFE_SymmetricCipher.getInstance(wrappedKey,0,device);

	// Set up password key for decryption.
	JSAFE_SecretKey passwordKey = cipher.getBlankKey();
	char[] tmp = new char[ password.length() ];
	password.getChars(0,password.length(),tmp,0);
	passwordKey.setPassword(tmp,0,tmp.length);

	// Set up cipher context.
	cipher.decryptInit(passwordKey);

	// Unwrap key, return it.
	return cipher.unwrapPrivateKey(wrappedKey,0,wrappedKey.length,true);
    }

    /**
     * Seed the global PRNG.
     *
     * @param	seed	The seed info.
     **/
    public static void seedPRNG(byte[] seed)
    {
	try
	{
	    GlobalRandom.prng.setSeed(seed);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }
}
