/*
 * Models the client hello handshake message in two wire forms: the SSLv3/TLS layout and the older
 * SSLv2 CLIENT-HELLO layout. The version2Hello flag, fixed at construction, makes writeTo choose
 * between writev3To and writev2To. readFrom parses the v3 layout and readv2From the v2 one, and
 * both build the object through the five-argument constructor, so the result keeps version2Hello
 * false. In the v2 form the Random travels as a 32-byte challenge made of its GMT time and 28
 * random bytes, and each cipher suite takes three bytes.
 */
package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SSLArgumentException;
import COM.rsa.ssl.impl.SSLException;
import COM.rsa.ssl.impl.SessionID;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;
import java.util.Vector;

/**
When a client first connects to a server it is required to send the
client hello as its first message.  The client can also send a client
hello in response to a hello request or on its own initiative in order
to renegotiate the security parameters in an existing connection.

<pre>
   struct {
       ProtocolVersion client_version;
       Random random;
       SessionID session_id;
       CipherSuite cipher_suites<2..2^16-2>;
       CompressionMethod compression_methods<1..2^8-1>;
   } ClientHello;
</pre>
*/
public class ClientHello extends HandshakeMsg
{
    public static final int MIN_CIPHER_SUITES_BYTES = 2;
    public static final int MAX_CIPHER_SUITES_BYTES = (1 << 16) - 1;
    public static final int MIN_COMPRESSION_METHODS_BYTES = 1;
    public static final int MAX_COMPRESSION_METHODS_BYTES = (1 << 8) - 1;

    private ProtocolVersion clientVersion;
    private Random random;
    private SessionID sessionID;
    private CipherSuite[] cipherSuites;
    private CompressionMethod[] compressionMethods;

    /**
     * When true, writeTo emits the SSLv2 layout; the flag changes only the output format, not the
     * validation.
     */
    private boolean version2Hello;

    public ClientHello( ProtocolVersion clientVersion,
                        Random random,
                        SessionID sessionID,
                        CipherSuite[] cipherSuites,
                        CompressionMethod[] compressionMethods)
        throws SSLArgumentException
    {
        // This form always builds a hello that is written in the v3 layout.
        this(clientVersion, random, sessionID, cipherSuites, compressionMethods, false);
    }

    public ClientHello( ProtocolVersion clientVersion,
                        Random random,
                        SessionID sessionID,
                        CipherSuite[] cipherSuites,
                        CompressionMethod[] compressionMethods,
                        boolean version2Hello)
        throws SSLArgumentException
    {
        this.version2Hello = version2Hello;

        // Both lists are checked by encoded size rather than element count, and a null list is
        // rejected before getEncodedLength is called.
        if (cipherSuites == null || getEncodedLength(cipherSuites) < MIN_CIPHER_SUITES_BYTES || getEncodedLength(cipherSuites) > MAX_CIPHER_SUITES_BYTES)
            throw new SSLArgumentException("Illegal cipher suites length.");

        if (compressionMethods == null || getEncodedLength(compressionMethods) < MIN_COMPRESSION_METHODS_BYTES || getEncodedLength(compressionMethods) > MAX_COMPRESSION_METHODS_BYTES)
            throw new SSLArgumentException("Illegal compression methods length.");

        this.clientVersion = clientVersion;
        this.random = random;
        this.sessionID = sessionID;
        this.cipherSuites = cipherSuites;
        this.compressionMethods = compressionMethods;
    }

    public final ProtocolVersion getClientVersion() {
        return clientVersion;
    }

    public boolean getV2() {
        return version2Hello;
    }

    public final Random getRandom() {
        return random;
    }

    public final SessionID getSessionID() {
        return sessionID;
    }

    public final CipherSuite[] getCipherSuites() {
        return cipherSuites;
    }

    public final CompressionMethod[] getCompressionMethods() {
        return compressionMethods;
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        if ( version2Hello )
            writev2To(out);
        else
            writev3To(out);
    }

    public final void writev3To(SSLDataOutputStream out) throws IOException {
        out.writeStruct(clientVersion);
        out.writeStruct(random);
        out.writeStruct(sessionID);
        out.writeVariable(cipherSuites, MAX_CIPHER_SUITES_BYTES);
        out.writeVariable(compressionMethods, MAX_COMPRESSION_METHODS_BYTES);
    }

    public final void writev2To(SSLDataOutputStream out) throws IOException {
        // The v2 cipher-spec length counts three bytes per suite; e.g. two suites give 6.
        int v2CipherSuiteLength    = cipherSuites.length * 3;
        int v2SessionIDLength      = sessionID.getID().length;
        // The challenge is always 32 bytes here, matching the 4-byte time plus 28 random bytes
        // assembled below.
        int v2ChallengeDataLength  = 32;

        out.writeUint8    ( 0x01 ); // SSLv2 CLIENT-HELLO message type
        out.writeStruct   ( clientVersion );

        // All three lengths use the 65535 maximum as their width, which matches readv2From reading
        // the first with the same maximum and the other two with readUint16.
        out.writeNumber   ( v2CipherSuiteLength    , MAX_CIPHER_SUITES_BYTES );
        out.writeNumber   ( v2SessionIDLength      , MAX_CIPHER_SUITES_BYTES );
        out.writeNumber   ( v2ChallengeDataLength  , MAX_CIPHER_SUITES_BYTES );

        // Each cipher suite is written as a 3-byte SSLv2 value.
        byte[] cs = new byte[3];
        for ( int i=0; i<cipherSuites.length; i++ ) {
            // Only the low 24 bits of the ID are sent, most significant byte first; e.g. 0x0A0B0C
            // becomes the bytes 0A 0B 0C.
            int cipherSuiteValue = cipherSuites[i].getID();
            cs[0] = (byte) ( ( cipherSuiteValue >> 16 ) & 0xff );
            cs[1] = (byte) ( ( cipherSuiteValue >>  8 ) & 0xff );
            cs[2] = (byte) ( ( cipherSuiteValue >>  0 ) & 0xff );
            out.write(cs, 0, 3);
        }

        // An empty session ID writes no bytes, its length having already been sent as 0.
        if ( sessionID.getID().length > 0 )
            out.write ( sessionID.getID(), 0, v2SessionIDLength );

        // Challenge data: 4-byte GMT time followed by the 28 random bytes.
        byte[] cd = new byte[32];
        // The 28 random bytes fill offsets 4 to 31, and the GMT time then fills offsets 0 to 3,
        // most significant byte first.
        System.arraycopy( random.getRandomBytes(), 0, cd, 4, 28 );
        int gmt = random.getGMTUnixTime();
        cd[0] = (byte) ( gmt >> 24 );
        cd[1] = (byte) ( gmt >> 16 );
        cd[2] = (byte) ( gmt >>  8 );
        cd[3] = (byte) ( gmt >>  0 );
        out.write( cd, 0, 32 );
    }

    /**
     * The fields are read in the same order writev3To writes them: version, random, session ID,
     * cipher suites, compression methods.
     */
    public static ClientHello readFrom(SSLDataInputStream in) throws IOException {
        // Protocol Version
        ProtocolVersion clientVersion = ProtocolVersion.readFrom(in);

        // Random
        Random random = Random.readFrom(in);

        // Session ID
        SessionID sessionID = SessionID.readFrom(in);

        // Read the payload length.
        int payloadEncodedLen = in.readNumber(MAX_CIPHER_SUITES_BYTES);

        // parse the payload.
        int cumulativeLen = 0;
        Vector list = new Vector();
        // The loop ends once the summed encoded lengths reach or pass the declared length, and
        // passing it means the last suite overran the list, which raises SSLException below.
        while ( cumulativeLen < payloadEncodedLen )
        {
            CipherSuite cipherSuite = CipherSuite.readFrom(in);
            cumulativeLen += cipherSuite.getEncodedLength();
            list.addElement(cipherSuite);
        }

        if ( cumulativeLen > payloadEncodedLen )
            throw new SSLException("Invalid cipher-suite list.");

        CipherSuite[] cipherSuites = new CipherSuite[list.size()];
        for (int i=0; i<cipherSuites.length; i++)
            cipherSuites[i] = (CipherSuite) list.elementAt(i);

        // Read the payload length.
        payloadEncodedLen = in.readNumber(MAX_COMPRESSION_METHODS_BYTES);

        // parse the payload.
        cumulativeLen = 0;
        list = new Vector();
        while ( cumulativeLen < payloadEncodedLen )
        {
            // The same length-bounded loop as for cipher suites, here using the one-byte-width
            // maximum of the compression list.
            CompressionMethod compressionMethod = CompressionMethod.readFrom(in);
            cumulativeLen += compressionMethod.getEncodedLength();
            list.addElement(compressionMethod);
        }

        if ( cumulativeLen > payloadEncodedLen )
            throw new SSLException("Invalid compression-method list.");

        CompressionMethod[] compressionMethods = new CompressionMethod[list.size()];
        for (int i=0; i<compressionMethods.length; i++)
            compressionMethods[i] = (CompressionMethod) list.elementAt(i);

        // Built with the five-argument constructor, so a hello parsed from the v3 layout is never
        // flagged as v2.
        return new ClientHello(clientVersion, random, sessionID, cipherSuites, compressionMethods);
    }

    public static ClientHello readv2From(SSLDataInputStream in) throws IOException {
        byte[] cd;
        byte[] cs;
        byte[] sd;
        // The first byte, the message type, is consumed without being checked.
        in.readUint8();    // message type, ignored
        ProtocolVersion clientVersion = ProtocolVersion.readFrom(in);
        // Treat version {0, 2} as {2, 0}.
        if (clientVersion.equals(new ProtocolVersion(0, 2))) {
            clientVersion = new ProtocolVersion(2, 0);
        }

        // The cipher-spec length is in bytes at three per suite, so dividing by 3 gives the suite
        // count; e.g. 9 gives 3, and any remainder is dropped.
        int v2CipherSuiteLength    = in.readNumber(MAX_CIPHER_SUITES_BYTES) / 3;
        int v2SessionIDLength      = in.readUint16();

        // Only a 16-byte session ID is used; any other length is treated as none.
        if ( v2SessionIDLength != 16 )
        {
            v2SessionIDLength = 0;
        }

        int v2ChallengeDataLength  = in.readUint16();

        Vector list = new Vector();
        int index = 0;
        while ( index < v2CipherSuiteLength )
        {
            CipherSuite cipherSuite = CipherSuite.readv2From(in);
            list.addElement(cipherSuite);
            ++index;
        }

        if ( index > v2CipherSuiteLength )
            throw new SSLException("Invalid cipher-suite list.");

        CipherSuite[] cipherSuites = new CipherSuite[list.size()];
        for (int i=0; i<cipherSuites.length; i++)
            cipherSuites[i] = (CipherSuite) list.elementAt(i);

        // With a length of 0 this reads no bytes and yields an empty session ID.
        SessionID sessionID = new SessionID(in.readOpaque(v2SessionIDLength));

        cd = new byte[4];
        cs = new byte[28];
        sd = in.readOpaque( v2ChallengeDataLength );

        // Handle odd lengths
        int off = 0;
        // The challenge is right-aligned into the 32-byte time-plus-random layout. For 32 bytes,
        // off stays 0, so bytes 0-3 become the time and 4-31 the random part. For 40 bytes, off is
        // 8 and the first 8 bytes are skipped. For 16 bytes, no time is taken (gmt stays 0) and
        // all 16 land in the last 16 random bytes, leaving the first 12 zero.
        if ( v2ChallengeDataLength > 32 )
            off = v2ChallengeDataLength - 32;
        if ( v2ChallengeDataLength >= 32 )
        {
            System.arraycopy( sd, off, cd, 0, cd.length );
            off += cd.length;
        }
        // Caps the copy at 28 so that only the final 28 challenge bytes after any time field fill
        // cs.
        if ( v2ChallengeDataLength >= cs.length )
            v2ChallengeDataLength = cs.length;

        // Compute int value of GMT time.
        int gmt = 0;
        // The four time bytes are combined as an unsigned big-endian value; adding 256 undoes sign
        // extension, so a byte 0xFF read as -1 counts as 255.
        for ( int i=0; i<cd.length; i++ )
        {
            int cdi = (int)cd[i];
            if ( cdi < 0 )
                cdi += 256;
            gmt = (gmt<<8) + cdi;
        }
        // Copying into the tail of cs means a challenge shorter than 28 bytes leaves zeros at the
        // front.
        System.arraycopy( sd, off, cs, cs.length-v2ChallengeDataLength, v2ChallengeDataLength );

        Random random = new Random( gmt, cs );

        // An SSLv2 hello carries no compression methods.
        CompressionMethod[] compressionMethods = CompressionMethod.COMPRESSION_METHODS_NULL;

        return new ClientHello(clientVersion, random, sessionID, cipherSuites, compressionMethods);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(new StringBuffer("ClientHello [clientVersion=")
                .append(clientVersion)
                .append(", random=")
                .append(random)
                .append(", sessionID=")
                .append(sessionID)
                .append(", cipherSuites={ ").toString());

        for (int i=0; i<cipherSuites.length; i++)
            sb.append((i > 0)?", ":"").append(cipherSuites[i]);
        sb.append(" }, compressionMethods={ ");
        for (int i=0; i<compressionMethods.length; i++)
            sb.append((i > 0)?", ":"").append(compressionMethods[i]);
        sb.append(" }]");

        return sb.toString();
    }

//------------------------------------
// HandshakeMsg methods
//------------------------------------

    public final HandshakeType getHandshakeType() {
        return HandshakeType.CLIENT_HELLO;
    }
}
