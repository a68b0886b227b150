package COM.rsa.ssl.impl;

/**
 * Enumeration of supported key exchange algorithms.
 *
 */
public class KeyExchangeAlgorithm {

  /** The id of no known key exchange algorithm. */
  protected static final int ID_NULL = 0;

  /** The id of the RSA key exchange algorithm. */
  protected static final int ID_RSA = 1;

  /** The id of the static Diffie-Hellman key exchange algorithm. */
  protected static final int ID_DIFFIE_HELLMAN = 2;

  /** The id of the ephemeral Diffie-Hellman key exchange algorithm. */
  protected static final int ID_DIFFIE_HELLMAN_EPHEMERAL = 3;

  /** The id of the anonymous Diffie-Hellman key exchange algorithm. */
  protected static final int ID_DIFFIE_HELLMAN_ANONYMOUS = 4;

  /** The id of the Fortezza KEA key exchange algorithm. */
  protected static final int ID_FORTEZZA_KEA = 5;

  /** Used to identify no known key exchange algorithm. */
  public static final KeyExchangeAlgorithm NULL =
    new KeyExchangeAlgorithm(ID_NULL);

  /** Used to identify the RSA key exchange algorithm. */
  public static final KeyExchangeAlgorithm
    RSA = new KeyExchangeAlgorithm(ID_RSA);

  /** Used to identify the static Diffie-Hellman key exchange algorithm. */
  public static final KeyExchangeAlgorithm DIFFIE_HELLMAN =
    new KeyExchangeAlgorithm(ID_DIFFIE_HELLMAN);

  /** Used to identify the ephemeral Diffie-Hellman key exchange algorithm. */
  public static final KeyExchangeAlgorithm DIFFIE_HELLMAN_EPHEMERAL =
    new KeyExchangeAlgorithm(ID_DIFFIE_HELLMAN_EPHEMERAL);

  /** Used to identify the anonymous Diffie-Hellman key exchange algorithm. */
  public static final KeyExchangeAlgorithm DIFFIE_HELLMAN_ANONYMOUS =
    new KeyExchangeAlgorithm(ID_DIFFIE_HELLMAN_ANONYMOUS);

  /** Used to identify Fortezza KEA key exchange algorithm. */
  public static final KeyExchangeAlgorithm
    FORTEZZA_KEA = new KeyExchangeAlgorithm(ID_FORTEZZA_KEA);

  private int id;

  /**
   * Instances are compared by id alone, so any instance, including one made by a subclass, equals
   * the constant that has the same id.
   */
  protected KeyExchangeAlgorithm(int id) {
    this.id = id;
  }

  /**
   * Return true if any exchange algorithm does not provide authentication.
   */
  public boolean isAnonymous() {
    // NULL counts as anonymous along with anonymous Diffie-Hellman, because neither authenticates
    // the peer; RSA, static and ephemeral Diffie-Hellman, and Fortezza KEA return false.
    if ((id == ID_DIFFIE_HELLMAN_ANONYMOUS) || (id == ID_NULL))
      return true;
    else
      return false;
  }

  /**
   * Only the id is compared, so a subclass instance with id 1 equals RSA.
   */
  public final boolean equals(Object o) {
    if ((o != null) && (o instanceof KeyExchangeAlgorithm)
        && (id == ((KeyExchangeAlgorithm) o).id))
      return true;
    else
      return false;
  }
}
