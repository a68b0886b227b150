package COM.rsa.cert;

/**
 * <p>NameException is thrown by the methods of
 * name to indicate that an error has occurred
 *
 */

public class NameException extends Exception {

    /**
     * Creates a new NameException with the given string.
     *
     * @param s a string describing the exception.
     */
    NameException(String s) {
        // The constructor is package-private, so only COM.rsa.cert classes can create this
        // exception.
        super(s);
    }
}
