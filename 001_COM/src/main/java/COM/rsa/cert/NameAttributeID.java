package COM.rsa.cert;

/**
 * <p>NameAttributeID is an internal structure that defines a data
 * structure defining the OID and print name associated with name
 * element types.
 *
 */
class NameAttributeID {

    /**
     * Byte array containing the DER of the OID for the element type.
     */
    byte[] oid;

    /**
     * String containing the "print" name of the element type,
     * that is, the abbreviated name to display when printing the name.
     */
    String printName;

    /*
     * Creates a new NameAttributeID.
     *
     * @param       o       byte array containing the OID.
     *
     * @param       pN      String containing the print name.
     */
    NameAttributeID(byte[] o, String pN) {
        // The array is stored as given, not copied, so later changes by the caller show through.
        oid = o;
        printName = pN;
    }
}
