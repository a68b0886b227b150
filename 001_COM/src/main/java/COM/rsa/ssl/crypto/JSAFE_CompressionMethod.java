/*
 * Public subclass of CompressionMethod, built from a numeric method id passed unchanged to the
 * superclass.
 */
package COM.rsa.ssl.crypto;

import COM.rsa.ssl.impl.CompressionMethod;

public class JSAFE_CompressionMethod extends CompressionMethod{
    public  JSAFE_CompressionMethod(int id){ super(id); }
}
