/*
 * Type-safe constant with exactly two instances, IMPLICIT and EXPLICIT, since the constructor is
 * private; equals compares the private id, so only values with the same id are equal.
 */
package COM.rsa.ssl.internal;

public class PublicValueEncoding {
    private static final int ID_IMPLICIT = 0;
    private static final int ID_EXPLICIT = 1;

    public static final PublicValueEncoding IMPLICIT =
        new PublicValueEncoding(ID_IMPLICIT);
    public static final PublicValueEncoding EXPLICIT =
        new PublicValueEncoding(ID_EXPLICIT);

    private int id;

    private PublicValueEncoding(int id) {
        this.id = id;
    }

    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PublicValueEncoding) ||
            id != ((PublicValueEncoding)obj).id) {
            return false;
        }
        return true;
    }
}
