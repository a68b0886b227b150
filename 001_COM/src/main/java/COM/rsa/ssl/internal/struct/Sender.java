package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataInputStream;
import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
 * A Sender represents the sender role.
 *
 */
 
public class Sender extends SSLStruct
{

  // Constants

  public static final int ID__WIDTH = 0x7FFFFFFF;

  public static final int ID_CLIENT = 0x434C4E54;	// "CLNT"

  public static final int ID_SERVER = 0x53525652;	// "SRVR"

  // Constant instances

  public static final Sender CLIENT = new Sender (ID_CLIENT);
  public static final Sender SERVER = new Sender (ID_SERVER);

  // Instance fields

  private int id;

  // Constructors

  /**
   * Creates a sender.
   *
   * @param  id             ID
   */
  public Sender (int id)
    { this.id = id; }

  // Accessors

  /**
   * Returns the sender ID.
   *
   * @return   ID
   */
  public final int getID()
    { return(this.id); }

  /**
   * Returns whether this sender is equal to another.
   *
   * @param  o              object to compare with
   * @return   true if equals
   */
  public final boolean equals (Object o)
    {
      // Equality is by ID only, so a Sender read from a stream equals CLIENT or SERVER whenever
      // the IDs match.
      if ((o == null)
       || !(o instanceof Sender)
       || (((Sender) o).id != this.id))
        return(false);
      return(true);
    }

  // I/O methods

  /**
   * Writes this sender to a stream.
   *
   * @param  out            stream on which to write
   */
  public final void writeTo (SSLDataOutputStream out)
    throws IOException
    { out.writeNumber (this.id, ID__WIDTH); }

  /**
   * Creates a sender instance by reading data from a stream.
   *
   * @param  in             stream from which to read
   * @return sender instance
   */
  public static Sender readFrom (SSLDataInputStream in)
    throws IOException
    {
      // Any ID value is accepted here. toString shows IDs other than the two constants as UNKNOWN
      // followed by the number.
      int id = in.readNumber (ID__WIDTH);
      return(new Sender (id));
    }

  /**
   * Returns a human-readable string for this sender.
   *
   * @return   human-readable string
   */
  public String toString()
    {
      // The result is chosen by ID value, so any instance holding a matching ID prints as CLIENT
      // or SERVER.
      if (this.id == ID_CLIENT)
        return("CLIENT");
      else if (this.id == ID_SERVER)
        return("SERVER");
      else
        return(new StringBuffer ("UNKNOWN (").append (this.id).append (")").toString());
    }

}
