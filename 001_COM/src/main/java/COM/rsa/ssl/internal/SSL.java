package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.HashAlgorithm;
import COM.rsa.ssl.impl.JHMAC;
import COM.rsa.ssl.impl.JHash;
import COM.rsa.ssl.impl.JSignature;
import COM.rsa.ssl.impl.PRF;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.struct.Random;
import COM.rsa.ssl.internal.struct.SSLCompressed;
import COM.rsa.ssl.internal.struct.Sender;
import COM.rsa.ssl.internal.struct.ServerParams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

// This is a class of static methods that provide calculations unique to SSL
// operations.
 
public class SSL {

    static public final int MAX_EXPORTABLE_PUBLIC_KEY_STRENGTH = 512;

    static private final int SHA_PAD_LEN = 40;
    static private final int MD5_PAD_LEN = 48;

    static private final byte PAD1 = (byte)0x36;
    static private final byte PAD2 = (byte)0x5C;

    // Prefixes used in generating the three parts of the master secret.

    static private final byte[] PREFIX1 = { (byte)0x41 };
    static private final byte[] PREFIX2 = { (byte)0x42, (byte)0x42 };
    static private final byte[] PREFIX3 = { (byte)0x43, (byte)0x43, (byte)0x43 };

    // Padding used during MAC computation.  Only 40 and 48 bytes are needed.

    static private final byte[] shaPad1 = new byte[SHA_PAD_LEN];
    static private final byte[] md5Pad1 = new byte[MD5_PAD_LEN];
    static private final byte[] shaPad2 = new byte[SHA_PAD_LEN];
    static private final byte[] md5Pad2 = new byte[MD5_PAD_LEN];

    static {
        for ( int i = 0; i < SHA_PAD_LEN; ++i ) {
            shaPad1[i] = PAD1;
            shaPad2[i] = PAD2;
        }
        for ( int i = 0; i < MD5_PAD_LEN; ++i ) {
            md5Pad1[i] = PAD1;
            md5Pad2[i] = PAD2;
        }
    }

    // Returns a new MAC for an SSLCompressed record fragment using the
    // passed-in write secret.

    static public byte[] mac(SSLCompressed compressed,
                             byte[] writeSecret, long seqno, 
                             HashAlgorithm hashAlgorithm) throws SSLException {
        // If we're in TLS mode use the version of computing HMAC specified by
        // TLS. This algorithm is quite different than SSL v3.0
        if(compressed.getVersion().equals(ProtocolVersion.TLS)){
            JHMAC mac = hashAlgorithm.getHMAC(writeSecret);
            HMACOutputStream out = new HMACOutputStream(mac);
            try {
                out.writeUint64(seqno);
                out.writeStruct(compressed.getType());
                out.writeStruct(compressed.getVersion());
                out.writeUint16(compressed.getLength());
                out.writeOpaque(compressed.getFragment());
            } catch (SSLException sslExc) {
                throw sslExc;
            } catch (IOException ioExc) {
            }
            return out.HMAC();
        } else {
            JHash hash = hashAlgorithm.getHash();
            int padLength = hashAlgorithm.getPaddingSize();

            // The MAC is calculated as follows:
            //
            // hash(secret + pad2 + hash(secret + pad1 + data))
            //
            // where data = seqno + type + length + fragment.

            HashOutputStream out = new HashOutputStream(hash);
            try {
                out.writeOpaque(writeSecret);
                for ( int i = 0; i < padLength; ++i ) out.writeUint8(PAD1);
                out.writeUint64(seqno);
                out.writeStruct(compressed.getType());
                out.writeUint16(compressed.getLength());
                out.writeOpaque(compressed.getFragment());

                byte[] inner = out.hash();

                out.writeOpaque(writeSecret);
                for ( int i = 0; i < padLength; ++i ) out.writeUint8(PAD2);
                out.writeOpaque(inner);
           } catch (SSLException sslExc){
                throw sslExc;
           } catch (IOException ioExc){
           }
    
           return out.hash();
        }
   }

    // Feeds the client random, server random and server parameters into the
    // signature.

    static public void sign(JSignature signature, Random clientRandom,
                            Random serverRandom, ServerParams serverParams) throws SSLException {
        signature.update(clientRandom.getEncoded());
        signature.update(serverRandom.getEncoded());
        signature.update(serverParams.getEncoded());
    }

    //  Generates the 48 byte master secret from the pre-master secret using
    //  the TLS PRF.

    static public byte[] masterSecret(byte[] preMasterSecret, Random clientRandom,
                                      Random serverRandom) throws SSLException {
      byte[] masterSecret = new byte[48];
      byte[] clientRandomBytes = clientRandom.getBytes();
      byte[] serverRandomBytes = serverRandom.getBytes();
      byte[] combinedRandomBytes = new byte[clientRandomBytes.length+
                                            serverRandomBytes.length];
      // Need to be more efficient
      System.arraycopy( clientRandomBytes, 0, combinedRandomBytes, 0,
                    clientRandomBytes.length );
      System.arraycopy( serverRandomBytes, 0, combinedRandomBytes, 
               clientRandomBytes.length, serverRandomBytes.length );
         
      PRF prf = new PRF(preMasterSecret, "master secret", 
                        combinedRandomBytes);
      prf.getBytes(masterSecret, 0, masterSecret.length);
      return masterSecret;
    }

    //  Generates the master secret from the pre-master secret in the SSL v3.0
    //  way.  Generates 3 parts from the pre-master secret and combines them
    //  into one master secret.
    
    static public byte[] masterSecret(byte[] preMasterSecret, Random clientRandom,
                                      Random serverRandom, JHash sha, JHash md5 ) 
                                         throws SSLException {

        // Now combine all 3 produced parts into a single key.

        byte[] masterSecret1 = masterSecret0( PREFIX1, preMasterSecret, clientRandom,
                                              serverRandom, sha, md5 );
        byte[] masterSecret2 = masterSecret0( PREFIX2, preMasterSecret, clientRandom,
                                              serverRandom, sha, md5 );
        byte[] masterSecret3 = masterSecret0( PREFIX3, preMasterSecret, clientRandom,
                                              serverRandom, sha, md5 );

        byte[] masterSecret = new byte[ masterSecret1.length + masterSecret2.length + masterSecret3.length ];
        System.arraycopy( masterSecret1, 0, masterSecret, 0, masterSecret1.length );
        System.arraycopy( masterSecret2, 0, masterSecret, masterSecret1.length, masterSecret2.length );
        System.arraycopy( masterSecret3, 0, masterSecret, masterSecret1.length + masterSecret2.length, masterSecret3.length );

        return masterSecret;
    }

    static private byte[] masterSecret0(byte[] prefix, byte[] preMasterSecret,
                                        Random clientRandom, Random serverRandom, JHash sha, JHash md5) throws SSLException {

        sha.update(prefix);
        sha.update(preMasterSecret);
        sha.update(clientRandom.getEncoded());
        sha.update(serverRandom.getEncoded());

        byte[] inner = sha.hash();
        
        md5.update(preMasterSecret);
        md5.update(inner);

        Util.clear(inner);

        return md5.hash();
    }

    // Signs the handshake messages being sent by signing their concatenated
    // digests using the private key.

    static public void sign(JSignature signature, byte[] masterSecret,
                            JHash md5, JHash sha) throws SSLException {
        // First insert the master secret in MD5 and SHA digest, as well
        // as "shaPad1" and "md5Pad1".

        sha.update(masterSecret);
        md5.update(masterSecret);

        sha.update(shaPad1);
        md5.update(md5Pad1);

        byte[] h1 = sha.hash();
        byte[] h2 = md5.hash();

        // Now sign the concatenated handshake messages.

        signature.update(masterSecret);
        signature.update(md5Pad2, shaPad2);
        signature.update(h2, h1);

        Util.clear(h1);
        Util.clear(h2);
    }

    // Signs the handshake messages being sent by signing their concatenated
    // digests using the private key. Simply takes the MD5 and SHA hash
    // values accumulated up to this point and signs them together.
    static public void signTLS(JSignature signature, JHash md5, JHash sha) 
        throws SSLException 
    {
        // The signature takes the hashes themselves, so their digests are signed
        // as they are, not hashed once more.
        signature.setHashes(md5, sha);
    }

    // Returns a MAC for the handshake messages to authenticate a Finish message.

    static public byte[] finish(byte[] masterSecret, Sender sender,
                                JHash hash, boolean isShaPad) throws SSLException {

        hash.update(sender.getEncoded());
        hash.update(masterSecret);
        hash.update(isShaPad ? shaPad1 : md5Pad1);

        byte[] inner = hash.hash();

        hash.update(masterSecret);
        hash.update(isShaPad ? shaPad2 : md5Pad2);
        hash.update(inner);

        Util.clear(inner);

        return hash.hash();
    }

    // Returns a MAC for the handshake messages to authenticate a Finish message.
    // Based on TLS spec.
     
    static public byte[] finish(byte[] masterSecret, Sender sender,
                                JHash serverHash, JHash clientHash) throws SSLException 
    {

        byte[] serverDigests = serverHash.hash();
        byte[] clientDigests = clientHash.hash();
        byte[] digests = new byte[serverDigests.length+clientDigests.length];
        System.arraycopy(serverDigests, 0, digests, 0, serverDigests.length);
        System.arraycopy(clientDigests, 0, digests, serverDigests.length,
                         clientDigests.length);
        
        // Output the first 12 bytes of the PRF output.
        PRF prf = new PRF(masterSecret, sender.equals(Sender.CLIENT) ?
                          "client finished" : "server finished", digests);

        byte[] finished = new byte[12];
        prf.getBytes(finished, 0, finished.length);
        return finished;
    }
    
    // Returns a key block for the given master secret, generated in the
    // SSL v3.0 way with an increasing number of pads.  The handling of
    // client and server randoms is transposed.
    static public byte[] generateKeyBlock(byte[] masterSecret,
                                          Random clientRandom, Random serverRandom,
                                          int blockLength, JHash sha, JHash md5) throws SSLException
    {
      // The pad is the letter 'A' + blockLength, repeated blockLength + 1 times.
      
      for (int i = 0; i <= blockLength; i++) {
              sha.update((byte)(65 + blockLength));
      }
      
      sha.update(masterSecret);
      sha.update(serverRandom.getEncoded());
      sha.update(clientRandom.getEncoded());
      
      byte[] h1 = sha.hash();
      
      md5.update(masterSecret);
      md5.update(h1);
      
      Util.clear(h1);
      
      return md5.hash();
    }

    // Returns a key block for the given master secret using the TLS PRF.
    // The handling of client and server randoms is transposed.
    
    static public byte[] generateKeyBlock(byte[] masterSecret,
                                          Random clientRandom, Random serverRandom,
                                          int blockLength) throws SSLException
    {
      byte[] clientRandomBytes = clientRandom.getBytes();
      byte[] serverRandomBytes = serverRandom.getBytes();
      byte[] combinedRandomBytes = new byte[clientRandomBytes.length+
                                            serverRandomBytes.length];
      // Need to be more efficient
      System.arraycopy( serverRandomBytes, 0, combinedRandomBytes, 0,
                    serverRandomBytes.length );
      System.arraycopy( clientRandomBytes, 0, combinedRandomBytes, 
               serverRandomBytes.length, clientRandomBytes.length );
         
      PRF prf = new PRF(masterSecret, "key expansion", 
                        combinedRandomBytes);

      byte[] keyBlock = new byte[blockLength];
      prf.getBytes(keyBlock, 0, blockLength);
      return keyBlock;
    }

    /**
     * Generate an exportable key from an export master secret.
     *
     * @param masterSecret        the master secret of the connection.
     * @param isClientWriteKey    true if this is a client write key
     * @param clientRandom        the client random.
     * @param serverRandom        the server random.
     * @param exportKeyLength     the length of the key to generate.
     * @returns the generate exportable key block
     */
    
    static public byte[] generateExportKeyBlock(byte[] masterSecret, boolean isClientWriteKey,
                                                Random clientRandom, Random serverRandom, int exportKeyLength) throws SSLException
    {
        // random = client_random + server_random
        byte[] clientRandomBytes = clientRandom.getBytes();
        byte[] serverRandomBytes = serverRandom.getBytes();
        byte[] combinedRandomBytes = new byte[clientRandomBytes.length+
                                              serverRandomBytes.length];
        // Need to be more efficient
        System.arraycopy(clientRandomBytes, 0, combinedRandomBytes, 0,
                         clientRandomBytes.length);
        System.arraycopy(serverRandomBytes, 0, combinedRandomBytes, 
                     clientRandomBytes.length,
                     serverRandomBytes.length);
        
        String label = null;
        if (isClientWriteKey) {
            label = "client write key";
        }
        else {
            label = "server write key";
        }
            
        PRF prf =  new PRF(masterSecret, label, combinedRandomBytes);
        byte[] exportKeyBlock = new byte[exportKeyLength];
        prf.getBytes(exportKeyBlock, 0, exportKeyLength);
        return exportKeyBlock;
    }

    /**
     * Generate an IV block for use with blockciphers.    
     *
     * @param clientRandom   the client random.
     * @param serverRandom   the server random.
     * @param blockLength    the block length.
     * @returns the generated IV block.
     */

    static public byte[] generateIVBlock(Random clientRandom, Random serverRandom,
                                         int blockLength) throws SSLException
    {

        byte[] clientRandomBytes = clientRandom.getBytes();
        byte[] serverRandomBytes = serverRandom.getBytes();
        byte[] combinedRandomBytes = new byte[clientRandomBytes.length+
                                              serverRandomBytes.length];
        // Need to be more efficient
        System.arraycopy( clientRandomBytes, 0, combinedRandomBytes, 0,
                          clientRandomBytes.length );
        System.arraycopy( serverRandomBytes, 0, combinedRandomBytes, 
                          clientRandomBytes.length, serverRandomBytes.length );

        PRF prf = new PRF(new byte[]{}, "IV block", 
                          combinedRandomBytes);
        byte[] ivBlock = new byte[blockLength];
        prf.getBytes(ivBlock, 0, ivBlock.length);
        return ivBlock;

    }

    private static PrintWriter debugStream;

    public static PrintWriter getDebugOutputStream()
    {
      return debugStream;
    }

    public static void setDebugOutputStream(OutputStream out)
    {
      debugStream = new PrintWriter(out);
    }

    public static boolean debug = false;
}
