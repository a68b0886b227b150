package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.impl.CipherSuite;
import COM.rsa.ssl.impl.CompressionMethod;
import COM.rsa.ssl.impl.ProtocolVersion;
import COM.rsa.ssl.impl.SessionID;
import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * A ServerHello represents a server hello message.
 *
 * @see	ProtocolVersion
 * @see	Random
 * @see	SessionID
 * @see	CipherSuite
 * @see	CompressionMethod
 */
 
public class ServerHello extends HandshakeMsg
{

  // Instance fields

  private ProtocolVersion serverVersion;
  private Random          random;
  private SessionID       sessionID;
  private CipherSuite     cipherSuite;

  private CompressionMethod compressionMethod;

  // Constructors

  /**
   * Creates a server hello message.
   *
   * @param  serverVersion  server protocol version
   * @param  random         random data
   * @param  sessionID      session ID
   * @param  cipherSuite    negotiated cipher suite for establishing a session state
   * @param  compressionMethod negotiated compression method
   */
  public ServerHello (ProtocolVersion serverVersion, Random random, SessionID sessionID, CipherSuite cipherSuite, CompressionMethod compressionMethod)
    {
      // A null version is not rejected. The current stack trace is printed to standard error, and
      // the object is still built with the null.
      if (serverVersion == null) {
        Thread.dumpStack();
      }
      this.serverVersion = serverVersion;
      // References are stored as given; none of the arguments is copied or checked here.
      this.random        = random;
      this.sessionID     = sessionID;
      this.cipherSuite   = cipherSuite;

      this.compressionMethod = compressionMethod;
    }

  // Accessors

  /**
   * Returns the server protocol version.
   *
   * @return   server protocol version
   */
  public final ProtocolVersion getServerVersion()
    { return(this.serverVersion); }

  /**
   * Returns the random data.
   *
   * @return   random data
   */
  public final Random getRandom()
    { return(this.random); }

  /**
   * Returns the session ID.
   *
   * @return   session ID
   */
  public final SessionID getSessionID()
    { return(this.sessionID); }

  /**
   * Returns the negotiated cipher suite.
   *
   * @return   negotiated cipher suite
   */
  public final CipherSuite getCipherSuite()
    { return(this.cipherSuite); }

  /**
   * Returns the negotiated compression method.
   *
   * @return   negotiated compression method
   */
  public final CompressionMethod getCompressionMethod()
    { return(this.compressionMethod); }

  // I/O methods

  /**
   * Writes this server hello to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    {
      // The field order is the wire order: version, random, session ID, cipher suite, compression
      // method. readFrom must read them back in the same sequence.
      out.writeStruct (this.serverVersion);
      out.writeStruct (this.random);
      out.writeStruct (this.sessionID);
      out.writeStruct (this.cipherSuite);

      out.writeStruct (this.compressionMethod);
    }

  /**
   * Creates a server hello instance by reading data from a stream.
   *
   * @param  in             stream from which to read
   * @return server hello instance
   */
  public static ServerHello readFrom (SSLDataInputStream in)
    throws IOException
    {
      // Each read consumes exactly its own encoding, so these calls must stay in this order to
      // line up with writeTo.
      ProtocolVersion    serverVersion      = ProtocolVersion.readFrom (in);
      // The Random read takes a 4-byte time followed by 28 random bytes, 32 bytes in all.
      Random             random             = Random.readFrom (in);
      SessionID          sessionID          = SessionID.readFrom (in);
      CipherSuite        cipherSuite        = CipherSuite.readFrom (in);
      CompressionMethod  compressionMethod  = CompressionMethod.readFrom (in);
      return(new ServerHello (serverVersion, random, sessionID, cipherSuite,
                             compressionMethod));
    }

  /**
   * Returns a human-readable string for this server hello.
   *
   * @return   human-readable string
   */
  public String toString()
    {
      // Fields that are null are printed as "null" by StringBuffer.append.
      return(new StringBuffer ("ServerHello [serverVersion=").append (this.serverVersion).append (", random=").append (this.random).append (", sessionID=").append (this.sessionID).append (", cipherSuite=").append (this.cipherSuite).append (", compressionMethod=").append (this.compressionMethod).append ("]").toString());
    }

  /**
   * Returns the handshake type associated with this message.
   *
   * @return   SERVER_HELLO
   */
  public final HandshakeType getHandshakeType()
    { return(HandshakeType.SERVER_HELLO); }

}
