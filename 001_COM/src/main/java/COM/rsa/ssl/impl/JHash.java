/*
 * Declares an incremental digest: reset it, feed bytes with the update overloads, then call hash
 * for the result. clone is redeclared public so a partial state can be copied.
 */
package COM.rsa.ssl.impl;

public interface JHash extends Cloneable
{

   public void reset()

      throws SSLException;

    /**
     * Update by byte.
     */
    public void update(byte b)

        throws SSLException;



    public void update(byte[] src)

        throws SSLException;


    public void update(byte[] src, int off, int len)

        throws SSLException;

    /**
     * Return final digest.
     */
    public byte[] hash()

        throws SSLException;


    public Object clone()

        throws CloneNotSupportedException;
}
