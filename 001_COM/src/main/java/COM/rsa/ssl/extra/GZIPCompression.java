/*
 * Compresses and decompresses record data with the java.util.zip GZIP streams, and turns any
 * stream failure into a fatal DECOMPRESSION_FAILURE alert. compress runs the whole input through
 * one GZIP stream into an in-memory buffer. decompress reads the GZIP data back in 256-byte chunks
 * and refuses output longer than 2^14 bytes. Neither method keeps state between calls, so each
 * call stands alone.
 */
package COM.rsa.ssl.extra;

import COM.rsa.ssl.impl.AlertDescription;
import COM.rsa.ssl.impl.AlertException;
import COM.rsa.ssl.impl.AlertLevel;
import COM.rsa.ssl.impl.Compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class provides an implementation of the GZIP compression method
 * through the GZIP streams of the java.util.zip library.
 */
class GZIPCompression
implements Compression
{
    /**
     * The maximum length of a decompressed record fragment (2^14 bytes).
     */
    private static final int MAX_PLAINTEXT_BYTES = 1 << 14;

    public byte[] compress(byte[] plaintext)
    throws AlertException
    {       
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        
        try {
        
            GZIPOutputStream gzipStream = new GZIPOutputStream(bufferStream);
            gzipStream.write(plaintext);
            // Closing finishes the GZIP stream and writes the remaining deflated data and trailer
            // into bufferStream, so the buffer is complete only after this call.
            gzipStream.close();
            
        }
        
        catch (IOException ioe) {
            // The compress side also reports a failure with the DECOMPRESSION_FAILURE description
            // at fatal level, and keeps the IOException as the cause.
            throw new AlertException("GZIP compression failure.",
                AlertLevel.FATAL, AlertDescription.DECOMPRESSION_FAILURE, ioe);
            
        }
        
        byte[] ciphertext = bufferStream.toByteArray();
        
        // toByteArray has already returned a separate copy, so resetting the buffer leaves the
        // returned array intact.
        bufferStream.reset();
        
        return ciphertext;
        
    }
    
    public byte[] decompress(byte[] ciphertext)
    throws AlertException
    {
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        
        boolean overflow = false;
        FilterInputStream gzipStream = null;
        
        try {
            ByteArrayInputStream inputStream =
                new ByteArrayInputStream(ciphertext);

            // The constructor reads the GZIP header. Empty or non-GZIP input fails here with an
            // IOException, and gzipStream stays null.
            gzipStream = new GZIPInputStream(inputStream);
            
            byte[] plaintext = new byte[256];
            
            int bytesRead;
            
            while ((bytesRead = gzipStream.read(plaintext)) >= 0) {
                // A chunk is rejected before it is written if it would push the total past the
                // limit. For example, with 16380 bytes buffered and a 256-byte chunk, 16636 >
                // 16384 sets overflow. A total of exactly 16384 is accepted.
                if (bufferStream.size() + bytesRead > MAX_PLAINTEXT_BYTES) {
                    overflow = true;
                    break;
                    
                }
                
                bufferStream.write(plaintext, 0, bytesRead);
                
            }

        }
        
        catch (IOException ioe) {
            throw new AlertException("GZIP decompression failure.",
                AlertLevel.FATAL, AlertDescription.DECOMPRESSION_FAILURE, ioe);

        }
        
        finally {
            // The null check covers a constructor that failed. Close errors are swallowed so they
            // cannot replace the alert already in flight.
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                }
                catch (IOException ignored) {
                }
            }
        }
        
        // This check runs after the finally block, so the stream is closed before the too-long
        // alert is thrown.
        if (overflow) {
            throw new AlertException("GZIP decompressed data too long.",
                AlertLevel.FATAL, AlertDescription.DECOMPRESSION_FAILURE);
            
        }
        
        return bufferStream.toByteArray();
     
    } 
}
