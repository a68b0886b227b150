/*
 * Turns outgoing content into records and writes them to the output stream: send and sendTLS split
 * the encoded content into 16384-byte fragments and pass each through compression, MAC, padding
 * for block ciphers and encryption, while sendv2 writes an SSLv2-style header and the unprotected
 * content. Every record is first serialized into the in-memory byteArrayOut, then copied to out in
 * one writeTo and the buffer reset, so each record reaches the stream as one write. Ciphers,
 * secrets and sequence numbers are read from the SSLConnection at the moment each fragment is
 * written.
 */
package COM.rsa.ssl.internal;

import COM.rsa.ssl.impl.CipherType;
import COM.rsa.ssl.impl.Compression;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.internal.struct.ContentType;
import COM.rsa.ssl.internal.struct.GenericBlockCipher;
import COM.rsa.ssl.internal.struct.GenericCipher;
import COM.rsa.ssl.internal.struct.GenericStreamCipher;
import COM.rsa.ssl.internal.struct.SSLCiphertext;
import COM.rsa.ssl.internal.struct.SSLCompressed;
import COM.rsa.ssl.internal.struct.SSLContent;
import COM.rsa.ssl.internal.struct.SSLPlaintext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes records to the DataOutputStream.
 */
class RecordOutput {
    private OutputStream out;
    private ByteArrayOutputStream byteArrayOut;
    private SSLDataOutputStream sslDataOut;
    private SSLConnection sslConnection;

    RecordOutput(OutputStream out, SSLConnection sslConnection) {
        this.out = out;
        this.byteArrayOut = new ByteArrayOutputStream(1024);
        this.sslDataOut = new SSLDataOutputStream(byteArrayOut);
        this.sslConnection = sslConnection;
    }

    protected void send(SSLContent sslContent) throws IOException {
        ContentType type = sslContent.getContentType();
        // send always labels records SSLV3; sendTLS below is identical except for the TLS version.
        ProtocolVersion version = ProtocolVersion.SSLV3;
        byte buf[] = sslContent.getEncoded();

        // 16384 is 2^14; a 40000-byte encoding becomes fragments of 16384, 16384 and 7232 bytes,
        // each a separate record.
        ByteArrayFragmenter fragmenter =
            new ByteArrayFragmenter(buf, 16384);

        while (fragmenter.hasMoreFragments()) {
            byte fragment[] = fragmenter.nextFragment();
            write(new SSLPlaintext(type, version, fragment));
        }
    }

    protected void sendTLS(SSLContent sslContent) throws IOException {
        ContentType type = sslContent.getContentType();
        ProtocolVersion version = ProtocolVersion.TLS;
        byte buf[] = sslContent.getEncoded();

        ByteArrayFragmenter fragmenter =
            new ByteArrayFragmenter(buf, 16384);

        while (fragmenter.hasMoreFragments()) {
            byte fragment[] = fragmenter.nextFragment();
            write(new SSLPlaintext(type, version, fragment));
        }
    }

    protected void sendv2(SSLContent sslContent) throws IOException {
        // SSLv2 record header: the high bit marks a two-byte length.
        int recordLength = sslContent.getEncodedLength();
        // The first byte holds the 0x80 flag plus the top 7 bits of the length and the next byte
        // its low 8 bits; a length of 300 (0x12C) gives 0x81, 0x2C. Bits above 15 are masked off.
        sslDataOut.writeUint8( 0x80 | ((recordLength >> 8) & 0x7F) );

        // RecordLength
        sslDataOut.writeUint8(recordLength & 0xFF);

        // No compression, MAC or encryption is applied to v2 records.
        sslDataOut.writeStruct(sslContent);

        byteArrayOut.writeTo(out);

        // Resetting after each record keeps earlier bytes from being sent again with the next one.
        byteArrayOut.reset();
    }

    private void write(SSLPlaintext sslPlaintext) throws IOException {
        ContentType type = sslPlaintext.getType();
        ProtocolVersion version = sslPlaintext.getVersion();
        byte[] fragment = sslPlaintext.getFragment();
        byte[] compressed = getCompressed(fragment);
        SSLCompressed sslCompressed = new SSLCompressed(type,
                                                        version,
                                                        compressed);
        write(sslCompressed);
    }

    private byte[] getCompressed(byte[] fragment) throws SSLException {
        Compression compression =
            sslConnection.getWriteCompressionMethod().getCompression();

        return compression.compress(fragment);
    }

    private void write(SSLCompressed sslCompressed) throws IOException {
        ContentType type = sslCompressed.getType();
        ProtocolVersion version = sslCompressed.getVersion();
        // Order matters: the MAC is taken over the compressed fragment, and the fragment plus MAC
        // (and padding for block ciphers) is what gets encrypted.
        byte[] enciphered =
            getEnciphered(getGenericCipher(sslCompressed).getEncoded());
        SSLCiphertext sslCiphertext =
            new SSLCiphertext(type, version, enciphered);

        sslDataOut.writeStruct(sslCiphertext);

        byteArrayOut.writeTo(out);

        byteArrayOut.reset();
    }

    private GenericCipher getGenericCipher(SSLCompressed sslCompressed)
        throws SSLException
    {
        byte[] fragment = sslCompressed.getFragment();
        byte[] mac = getMAC(sslCompressed);
        CipherType cipherType =
            sslConnection.getWriteCipherSuite().
                getBulkCipherAlgorithm().getCipherType();

        if (cipherType.equals(CipherType.STREAM)) {
            return new GenericStreamCipher(fragment, mac);
        } else
        if (cipherType.equals(CipherType.BLOCK)) {
            byte[] padding = getPadding( fragment.length + mac.length + 1 );
            return new GenericBlockCipher(fragment, mac, padding);
        } else {
            throw new SSLException("Unknown cipher type ("+
                                   cipherType +
                                   ".)");
        }
    }

    private byte[] getMAC(SSLCompressed compressed) throws SSLException {
        return SSL.mac(compressed,
                       sslConnection.getWriteMACSecret(),
                       sslConnection.getWriteSeqNum(),
                       sslConnection.getWriteCipherSuite().getHashAlgorithm());
    }

    private byte[] getPadding(int contentLength) throws SSLException {
        int blockLength =
            sslConnection.getWriteCipherSuite().
                getBulkCipherAlgorithm().getBlockSize();
        // Rounds contentLength up to a multiple of the block size; with fragment 20, MAC 16 and
        // the extra 1, contentLength is 37, so with 8-byte blocks 40 - 37 gives 3 padding bytes,
        // each holding 3. An exact multiple yields no padding bytes.
        int paddingLength =
            (contentLength + blockLength - 1) / blockLength * blockLength -
            contentLength;

        byte[] padding = new byte[paddingLength];
        for (int i = 0; i < paddingLength; i++) {
            padding[i] = (byte)paddingLength;
        }

        return padding;
    }

    private byte[] getEnciphered(byte[] genericCipher) throws SSLException {
        return sslConnection.getWriteBulkCipher().encrypt(genericCipher);
    }

    /**
     * Serializes an already-encrypted record with the same buffer-then-copy steps as
     * write(SSLCompressed).
     */
    private void write(SSLCiphertext sslCiphertext) throws IOException {
        sslDataOut.writeStruct(sslCiphertext);
        byteArrayOut.writeTo(out);
        byteArrayOut.reset();
    }
}
