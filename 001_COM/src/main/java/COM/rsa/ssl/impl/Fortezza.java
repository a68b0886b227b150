/*
 * Declares an interface with no methods; it carries only a type.
 */
package COM.rsa.ssl.impl;

public interface Fortezza
{

}
