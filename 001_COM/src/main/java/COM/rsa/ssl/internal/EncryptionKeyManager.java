/*
 * Keeps an RSA key pair ready by generating it on a low-priority daemon thread: run stores each
 * new pair in nextkey, and getKeyPair and addFailure join that thread, copy nextkey into thiskey
 * and start the next generation. getKeyPair hands out thiskey wrapped in a JKey until more than
 * MAX_USES calls have been made, then waits for a fresh pair. addFailure replaces the pair once
 * MAX_FAILURES failures have been reported. Both methods are synchronized, so only one caller at a
 * time swaps keys or restarts the thread.
 */
package COM.rsa.ssl.internal;

import COM.rsa.jsafe.JSAFE_Exception;
import COM.rsa.jsafe.JSAFE_KeyPair;
import COM.rsa.jsafe.JSAFE_SecureRandom;
import COM.rsa.ssl.crypto.JKey;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class EncryptionKeyManager implements Runnable {
    private static final int MAX_FAILURES = 1000;
    private static final int MAX_USES = 100000;
    private int failures;
    private int uses;
    private JSAFE_KeyPair thiskey = null;
    private JSAFE_KeyPair nextkey = null;
    private Thread runningThread;
    private SecureRandom globalRandom;

    public EncryptionKeyManager(SecureRandom random) {
	globalRandom = random;
	runningThread = new Thread(this);
	runningThread.setPriority(Thread.MIN_PRIORITY);
	runningThread.setDaemon(true); 	// make sure it won't block exiting
	runningThread.start();
    }

    /**
     * Returns null until the 1000th failure; that call waits for the pending key, makes it
     * current, clears nextkey and starts generating another.
     */
    public synchronized JKey addFailure() {
	failures++;
	if (failures >= MAX_FAILURES) {
	    failures = 0;
	    try {
		runningThread.join();
		try {
		    thiskey = (JSAFE_KeyPair)nextkey.clone();
		    nextkey.clearSensitiveData();
		    nextkey = null;
		} catch(CloneNotSupportedException e) {
		    thiskey = nextkey;
		}
		runningThread = new Thread(this);
		runningThread.setPriority(Thread.MIN_PRIORITY);
		runningThread.setDaemon(true); 	// make sure it won't block exiting
		runningThread.start();
	    } catch(InterruptedException e) {}
	    return new JKey(thiskey);
	} else {
	    return null;
	}
    }

    public synchronized JKey getKeyPair() {
	uses++;
	// The 100001st call drops the current key and starts a generator, so this call blocks at the
	// join below until a new pair exists.
	if (uses > MAX_USES) {
	    uses = 0;
	    thiskey = null;
	    runningThread = new Thread(this);
	    runningThread.setPriority(Thread.MIN_PRIORITY);
	    runningThread.setDaemon(true); 	// make sure it won't block exiting
	    runningThread.start();
	}
	if (thiskey != null) {
	    return new JKey(thiskey);
	}
	try {
	    runningThread.join();
	} catch (InterruptedException ie) {
	} catch (IllegalMonitorStateException ex) { }
	try {
	    thiskey = (JSAFE_KeyPair)nextkey.clone();
	} catch(CloneNotSupportedException e) {
	    thiskey = nextkey;
	}
        runningThread = new Thread(this);
	runningThread.setPriority(Thread.MIN_PRIORITY);
	runningThread.setDaemon(true); 	// make sure it won't block exiting
	runningThread.start();
	return new JKey(thiskey);
    }

    public void run() {
	if (SSL.debug) {
	    System.out.println("EncryptionKeyManager making a new key");
	}
	try {
	    JSAFE_SecureRandom srand = (JSAFE_SecureRandom)JSAFE_SecureRandom.getInstance("SHA1Random", "Java");
	    byte [] randomseed = new byte[1024];
	    globalRandom.nextBytes(randomseed);
	    srand.setSeed(randomseed);
	    JSAFE_KeyPair newKeyPair = JSAFE_KeyPair.getInstance("RSA", "Java");
	    // Requests a 512-bit modulus with public exponent 65537, drawing on a SHA1Random generator
	    // seeded with 1024 bytes from the shared SecureRandom.
	    newKeyPair.generateInit(null, new int[] {512, 65537}, srand);
	    newKeyPair.generate();
	    nextkey = newKeyPair;
	} catch ( JSAFE_Exception jsfex) {
	} catch ( NoSuchAlgorithmException badimpl) {
	}
	if (SSL.debug) {
	    System.out.println("EKM done making key");
	}
    }
}
