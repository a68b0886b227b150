/*
 * Holds the record-layer state for one connection, kept separately for each direction: compression
 * method, cipher suite, bulk cipher, MAC secret and sequence number. SSLProtocol creates one
 * instance and hands the same object to both RecordOutput and RecordInput, so both see each state
 * change. Most members are plain setters and getters. The sequence-number getters differ: each
 * call returns the current value and then advances it.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.BulkCipher;
import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;

public class SSLConnection {

    private CompressionMethod writeCompressionMethod;
    private CompressionMethod readCompressionMethod;
    private CipherSuite writeCipherSuite; 
    private CipherSuite readCipherSuite; 
    private BulkCipher writeBulkCipher;
    private BulkCipher readBulkCipher;
    private byte[] writeMACSecret;
    private byte[] readMACSecret;
    private long writeSeqNum;
    private long readSeqNum;

    /**
     * Both directions start in the null state so records can flow before any keys exist. The
     * chained assignments make read and write share one NullBulkCipher instance until a setter
     * replaces one of them.
     */
    public SSLConnection() {
        // Initial values
        writeCompressionMethod  = 
         readCompressionMethod  = CompressionMethod.NULL;

        writeBulkCipher         = 
         readBulkCipher         = new NullBulkCipher();

        writeCipherSuite        = 
         readCipherSuite        = CipherSuite.SSL_NULL_WITH_NULL_NULL;

        // Both directions share this one zero-length array until a setter replaces it.
        writeMACSecret          =
         readMACSecret          = new byte[0];

        readSeqNum             = 0;
        writeSeqNum            = 0;
    }

    public void setWriteCompressionMethod(CompressionMethod compressionMethod) {
        writeCompressionMethod = compressionMethod;
    }

    public CompressionMethod getWriteCompressionMethod() {
        return writeCompressionMethod;
    }

    public void setReadCompressionMethod(CompressionMethod compressionMethod) {
        readCompressionMethod = compressionMethod;
    }

    public CompressionMethod getReadCompressionMethod() {
        return readCompressionMethod;
    }

    public void setWriteCipherSuite(CipherSuite cipherSuite) {
        writeCipherSuite = cipherSuite;
    }

    public CipherSuite getWriteCipherSuite() {
        return writeCipherSuite;
    }

    public void setReadCipherSuite(CipherSuite cipherSuite) {
        readCipherSuite = cipherSuite;
    }

    public CipherSuite getReadCipherSuite() {
        return readCipherSuite;
    }

    public void setWriteBulkCipher(BulkCipher bulkCipher) {
        writeBulkCipher = bulkCipher;
    }

    public BulkCipher getWriteBulkCipher() {
        return writeBulkCipher;
    }

    public void setReadBulkCipher(BulkCipher bulkCipher) {
        readBulkCipher = bulkCipher;
    }

    public BulkCipher getReadBulkCipher() {
        return readBulkCipher;
    }

    /**
     * The reference is stored as given, with no copy, so later changes the caller makes to the
     * array show up here.
     */
    public void setWriteMACSecret(byte[] macSecret) {
        writeMACSecret = macSecret;
    }

    public byte[] getWriteMACSecret() {
        return writeMACSecret;
    }

    public void setReadMACSecret(byte[] macSecret) {
        readMACSecret = macSecret;
    }

    public byte[] getReadMACSecret() {
        return readMACSecret;
    }

    /**
     * Resets the counter, so the next getWriteSeqNum call returns n.
     */
    public void setWriteSeqNum(int n) {
        writeSeqNum = n;
    }

    /**
     * Returns the current number and then increments it, so each call uses up one number. After
     * setWriteSeqNum(0), successive calls return 0, 1, 2. A call made only to inspect the value
     * also advances it.
     */
    public long getWriteSeqNum() {
        return writeSeqNum++;
    }

    public void setReadSeqNum(int n) {
        readSeqNum = n;
    }

    /**
     * Behaves like getWriteSeqNum for the read direction, so each call consumes one number.
     */
    public long getReadSeqNum() {
        return readSeqNum++;
    }
}
