/*
 * Builds a client that holds the sender's identity (certificate and private key bytes), the
 * server's identity (certificate bytes) and the server URL, and wraps them in an
 * ICSClientMessageManager. The constructors take these from a properties file found by class name,
 * from a named properties file or a Properties object, from PEM file paths, or from byte arrays.
 * The property-based ones all go through setupProperties. send derives a manager for each request
 * from the stored one and returns its reply. The debug level and debug file are static, so all
 * instances share one log.
 */
package com.selmezo.ics.client;

import com.selmezo.ics.base.exception.ICSException;
import com.selmezo.ics.base.message.ICSReply;
import com.selmezo.ics.base.persistence.ICSIdentityFetcher;
import com.selmezo.ics.base.security.ICSCertificate;
import com.selmezo.ics.base.security.ICSIdentity;
import com.selmezo.ics.base.security.ICSPrivateKey;
import com.selmezo.ics.base.util.ICSEnvironment;
import com.selmezo.ics.base.util.ICSProperties;
import com.selmezo.ics.client.message.ICSClientMessageManager;
import com.selmezo.ics.client.message.ICSClientRequest;
import com.dordanor.pkcs8.PrivateKeyInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.Properties;

public class ICSClient
    implements ICSIdentityFetcher, Serializable
{
    /**
     * Set only by the no-argument constructor.
     */
    public ICSEnvironment env = null;
    public PrivateKeyInfo privateKey;
    public ICSIdentity me;
    public ICSIdentity server;
    public URL url;

    /**
     * Static, so every instance shares it; send and setupProperties compare it against thresholds.
     */
    public static int debugLevel = 0;
    public static FileOutputStream debugFile = null;

    /**
     * serverName and merchant are set only in setupProperties; the PEM constructors leave them
     * null, so getMerchantID then returns null.
     */
    protected String serverName;
    protected String merchant;
    protected ICSClientMessageManager mm;

	private static Properties prop ;

    
    public ICSClient() 
        throws ICSException
    {
        // The relative path is resolved against the working directory, and ICSEnvironment throws
        // if it is not a directory.
        env = new ICSEnvironment("../properties");
        // Drops the package part, so for ICSClient the key is "ICSClient", meaning the file
        // ICSClient.props; a subclass looks up its own simple name.
        String cname = this.getClass().getName();
        int i = cname.lastIndexOf(".");
        if (i != -1) {
            cname = cname.substring(i + 1);
        }
        ICSProperties props = env.getICSProperties(cname);
        // With no matching file the client keeps null identities, URL and manager.
        if (props == null)
            return;

        setupProperties(props);
    }

	/**
	 * Reads the file as standard Java properties; the finally closes the stream, and an
	 * IOException is rethrown as an ICSException naming the file.
	 */
	public ICSClient(String propertyFile) 
	throws ICSException
	{

		try { 
        	Properties props = new Properties();
			FileInputStream in = new FileInputStream(new File(propertyFile));
			try {
				props.load(in);
			} finally {
				in.close();
			}
			setupProperties(props);
		} catch (IOException e) {
			throw new ICSException("Unable to open properties file: "+propertyFile+"\n"+e);
		}
	}

    /**
     * Reads each PEM file whole; the certificates carry no serial number or issuer, and the server
     * identity has no private key.
     */
    public ICSClient(String merchantName, String privKeyPEMfn, String certPEMfn, String serverName, String serverCertPEMfn, URL serverURL)
	throws ICSException 
	{

		try {
		
			ICSCertificate cert = null;
			ICSPrivateKey key = null;
        
			cert = new ICSCertificate(loadFileBytes(certPEMfn), null, null);
			key = new ICSPrivateKey(loadFileBytes(privKeyPEMfn));
			me = new ICSIdentity(merchantName, cert, key, 2);
        
			cert = new ICSCertificate(loadFileBytes(serverCertPEMfn),null,null);
			server = new ICSIdentity(serverName, cert, 2);
        
			this.url = serverURL;
        
			mm = new ICSClientMessageManager(me,server,url,null);
		} catch (IOException e) { throw new ICSException(e.toString()); }
    }

    public ICSClient(String merchantName, byte [] privKeyPEM, byte [] certPEM, String serverName, byte [] serverCertPEM, URL serverURL)
        throws ICSException
    {

        ICSCertificate cert = null;
        ICSPrivateKey key = null;
        
        cert = new ICSCertificate(certPEM, null, null);
        key = new ICSPrivateKey(privKeyPEM);
        me = new ICSIdentity(merchantName, cert, key, 2);
        
        cert = new ICSCertificate(serverCertPEM,null,null);
        server = new ICSIdentity(serverName, cert, 2);
        
        this.url = serverURL;
        
        mm = new ICSClientMessageManager(me,server,url,null);
    }

    public ICSClient(Properties prop) 
    throws ICSException
	{

		setupProperties(prop);
        
    }
    /**
     * Writes only when debugLevel is above zero; any exception, including one from an unset
     * debugFile, is swallowed.
     */
    public static void debugLog(String s) {
        try {
            if (debugLevel > 0) {
                debugFile.write(s.getBytes());
            }
        } catch (Exception e) { }
    }        
    public static void debugLog(byte[] s) {
        try {
            if (debugLevel > 0) {
                debugFile.write(s);
            }
        } catch (Exception e) { }
    }        
    /**
     * Always throws; only the two-argument form recognises names.
     */
    public ICSIdentity getIdentity(String identityName)
        throws ICSException
    {
        throw new ICSException("Dummy Attempt to get unknown Identity");
    }

    /**
     * Returns null for the configured merchant or server name and throws for any other; version is
     * not consulted, and identityName must not be null.
     */
    public ICSIdentity getIdentity(String identityName, int version)
        throws ICSException
    {
        if (identityName.equals(this.merchant))
                return null;
                
        if (identityName.equals(this.serverName))
            return null;
                
        throw new ICSException("Attempt to get unknown Identity");
    }
    
    public String getMerchantID() 
    {
        return merchant;
    }
    
    /**
     * Sizes the buffer with available() and reads once. Any failure, including a missing file or a
     * null name, becomes an IOException that names fn.
     */
    public static byte[] loadFileBytes(String fn) 
        throws IOException
    {
        try {
            File kf = new File(fn);
            FileInputStream kfs = new FileInputStream(kf);
            byte[] keyA = new byte[kfs.available()];
            kfs.read(keyA);
            kfs.close();
            return keyA;
        } catch (Exception e) {
            throw new IOException("Unable to open key or certificate file "+fn);
        }
    }

    /**
     * From level 3 up the request text is logged; from level 2 up a failure's text and stack trace
     * go to the debug file before the exception is rethrown.
     */
    public ICSReply send(ICSClientRequest r) 
        throws ICSException
    {
        ICSReply out = null;
        if (debugLevel > 2) debugLog("send:\n"+r.toString() + "\n");
        try {
            // Each call builds a new manager from the stored one and this request instead of
            // sending through mm itself.
            ICSClientMessageManager mm2 = new ICSClientMessageManager(mm,r);
            out = mm2.send(r);
        } catch (ICSException e) {
            if (debugLevel > 1) {
                debugLog(e.toString());
                PrintWriter pw = new PrintWriter(debugFile);
                e.printStackTrace(pw);
                pw.flush();
            }
            throw e;
        }
        return out;
    }

    private void
        setupProperties(Properties prop)
        throws ICSException {
        // Static, so each call replaces the table for every instance.
        ICSClient.prop=prop;
        try {
            String lev = (String) prop.get("debugLevel");
            // The debug settings are read only while the static level is still 0, so the first
            // configuration that sets a nonzero level fixes it. The log is appended to and
            // defaults to debug.log, and a non-numeric value throws NumberFormatException
            // uncaught.
            if (debugLevel == 0 && lev != null) {
                debugLevel = Integer.parseInt(lev);
                if (debugLevel > 0) {
                    String dfname = prop.getProperty("debugFile","debug.log");
                    debugFile = new FileOutputStream(dfname,true);
                }
            }
            ICSCertificate cert = null;

            // Both names are checked before any file is read.
            this.serverName = (String) prop.get("serverName");
            if (this.serverName == null)
                throw new ICSException("No serverName specified");
        
            this.merchant = (String) prop.get("merchantID");
            if (this.merchant== null)
                throw new ICSException("No senderName specified");
				
            // myCert, myPrivateKey and serverCert hold file paths; a missing key gives a null
            // path, which surfaces as IOException and then as ICSException.
            cert = new ICSCertificate(loadFileBytes((String) prop.get("myCert")), null, null);
            ICSPrivateKey key = new ICSPrivateKey(loadFileBytes((String) prop.get("myPrivateKey")));
            me = new ICSIdentity(merchant, cert, key, 2);
                
            cert = new ICSCertificate(loadFileBytes((String) prop.get("serverCert")),null,null);
            server = new ICSIdentity(serverName, cert, 2);
        
            // A malformed serverURL throws MalformedURLException, an IOException, which is
            // rewrapped below.
            url = new URL((String) prop.get("serverURL"));
        
            // Only this path hands the properties table to the manager.
            mm = new ICSClientMessageManager(me,server,url,prop);

        } catch (ICSException e) {
            if (debugLevel > 1) {
                debugLog(e.toString());
                PrintWriter pw = new PrintWriter(debugFile);
                e.printStackTrace(pw);
                pw.flush();
            }
			throw e;
        } catch (IOException e) { throw new ICSException(e.toString()); }
    }
        
    /**
     * The identities' toString shows key and certificate lengths, not their bytes.
     */
    public String toString() {
        return("{merchant="+me+",server="+server+"}");
    }
}
