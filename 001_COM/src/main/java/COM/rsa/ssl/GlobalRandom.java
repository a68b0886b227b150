package COM.rsa.ssl;

import java.security.SecureRandom;

//************************************************************************
//**
//** GlobalRandom.java
//**
//** This class contains the global, shared source for randomness.
//***********************************************************************

/**
 *  This class contains the shared source for randomness.
 */
public class GlobalRandom
{
  /** SecureRandom source. */
  public static SecureRandom prng;

  static
  {
    // Seeded by the platform's own entropy source.
    prng = new SecureRandom();
  }
}
