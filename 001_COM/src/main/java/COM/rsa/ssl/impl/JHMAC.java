/*
 * Declares an incremental MAC: reset it, feed bytes through the update overloads, then read the
 * result from HMAC. clone is redeclared public so a running state can be copied.
 */
package COM.rsa.ssl.impl;

public interface JHMAC extends Cloneable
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
     * Return final MAC.
     */

    public byte[] HMAC()

        throws SSLException;

    public Object clone()

        throws CloneNotSupportedException;
}
