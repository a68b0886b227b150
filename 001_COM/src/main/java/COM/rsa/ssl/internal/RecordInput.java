/*
 * Reads one record at a time off the connection and undoes the record layer in order: parse the
 * ciphertext record, decrypt it with the connection's read bulk cipher, split the result into
 * content and MAC, check the MAC, then decompress. Each step takes its cipher, MAC secret,
 * sequence number and compression method from the SSLConnection at call time, so a receive always
 * uses the current read state. Length limits and a MAC mismatch raise fatal alerts.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CipherType;
import COM.rsa.ssl.impl.Compression;
import COM.rsa.ssl.impl.PrematureEOFException;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.struct.ContentType;
import COM.rsa.ssl.internal.struct.GenericBlockCipher;
import COM.rsa.ssl.internal.struct.GenericCipher;
import COM.rsa.ssl.internal.struct.GenericStreamCipher;
import COM.rsa.ssl.internal.struct.SSLCiphertext;
import COM.rsa.ssl.internal.struct.SSLCompressed;
import COM.rsa.ssl.internal.struct.SSLPlaintext;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads records off the DataInputStream.
 */
public class RecordInput {
    /**
     * Buffered with 2048 bytes so the header and body reads of each record hit the underlying
     * stream less often.
     */
    private SSLDataInputStream sslDataIn;
    private SSLConnection sslConnection;

    private static int MAX_LENGTH = 17408;  // 1 k bytes greater than 2^14

    /**
     * Create a RecordInput.
     * @param in an InputStream.
     */
    protected RecordInput(InputStream in, SSLConnection sslConnection) {
        sslDataIn = new BufferedSSLDataInputStream(in, 2048);
        this.sslConnection = sslConnection;
    }

    protected SSLPlaintext receive() throws IOException {

        SSLCompressed compressed = readSSLCompressed();

        ContentType type = compressed.getType();

        ProtocolVersion version = compressed.getVersion();

        // Checked only after the MAC has passed; lengths up to 17408 are accepted.
        if (compressed.getLength() > MAX_LENGTH) {
            throw new AlertException("Uncompressed length too large",
                                     AlertLevel.FATAL,
                                     AlertDescription.RECORD_OVERFLOW);
        }

        // SSLv2 client hello's are shoved under the handshake type
        if (type.getID() == ContentType.ID_HANDSHAKE_v2) {
            // The record's own version is replaced with 2.0 for this type, so callers see it as
            // SSLv2 data.
            version = new ProtocolVersion(2,0);
        }

        byte[] decompressed = getDecompressed(compressed.getFragment());

        compressed.clear();

        // create return object from the decompressed pieces
        return new SSLPlaintext(type, version, decompressed);
    }

    /**
     * Uses whatever read compression method the connection holds at this moment.
     */
    private byte[] getDecompressed(byte[] compressed) throws SSLException {
        Compression compression =
            sslConnection.getReadCompressionMethod().getCompression();

        return compression.decompress(compressed);
    }

    /**
     * Returns only records whose MAC verifies; the SSLCompressed it builds carries the
     * ciphertext's type and version with the decrypted content.
     */
    private SSLCompressed readSSLCompressed() throws IOException {
        SSLCiphertext sslCiphertext = readSSLCiphertext();

        ContentType type = sslCiphertext.getType();

        ProtocolVersion version = sslCiphertext.getVersion();

        // Rejects oversized records before any decryption work is done.
        if (sslCiphertext.getLength() > MAX_LENGTH) {
            throw new AlertException("Compressed length too large",
                                     AlertLevel.FATAL,
                                     AlertDescription.RECORD_OVERFLOW);
        }

        // create generic cipher to split the decrypted ciphertext into pieces
        // and get the decrypted pieces to pass to a SSLCompressed constructor
        GenericCipher genericCipher = getGenericCipher(sslCiphertext);
        byte[] compressed = genericCipher.getContent();
        SSLCompressed sslCompressed =
            new SSLCompressed(type, version, compressed);

        // The MAC is recomputed from the rebuilt SSLCompressed with the read secret and read
        // sequence number, then compared with the MAC carried in the record; any difference is
        // fatal.
        if (!Util.equals(getMAC(sslCompressed), genericCipher.getMAC())) {
            throw new AlertException("MAC failed.", AlertLevel.FATAL,
                                     AlertDescription.BAD_RECORD_MAC);
        }

        return sslCompressed;
    }

    private GenericCipher getGenericCipher(SSLCiphertext sig)
        throws IOException
    {   
        byte[] deciphered = getDeciphered(sig.getFragment());

        FragmentInputStream fragin
            = new FragmentInputStream(deciphered);

        CipherSuite cipherSuite = sslConnection.getReadCipherSuite();

        CipherType cipherType =
            cipherSuite.getBulkCipherAlgorithm().getCipherType();

        // The hash size tells the GenericCipher parsers how many bytes of the decrypted fragment
        // are MAC.
        int macSize = cipherSuite.getHashAlgorithm().getHashSize();

        // Stream and block ciphers lay out the decrypted fragment differently, so the parser is
        // chosen by the read cipher suite's type; any other type is an SSLException.
        if (cipherType.equals(CipherType.STREAM)) {
            return GenericStreamCipher.readFrom(fragin, macSize);
        } else
        if (cipherType.equals(CipherType.BLOCK)) {
            return GenericBlockCipher.readFrom(fragin, macSize);
        } else {
            throw new SSLException("Unknown cipher type ("+
                                   cipherType +
                                   ".)");
        }
    }

    private byte[] getMAC(SSLCompressed compressed) throws SSLException {
        return SSL.mac(compressed,
                       sslConnection.getReadMACSecret(),
                       sslConnection.getReadSeqNum(),
                       sslConnection.getReadCipherSuite().getHashAlgorithm());
    }

    private byte[] getDeciphered(byte[] fragment) throws SSLException {
        return sslConnection.getReadBulkCipher().decrypt(fragment);
    }

    private SSLCiphertext readSSLCiphertext() throws IOException {
        try {
            return SSLCiphertext.readFrom(sslDataIn);
        } catch (EOFException e) {
            throw new PrematureEOFException(e.getMessage());
        }
    }
}
