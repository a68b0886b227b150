package COM.rsa.ssl.internal.struct;

/*
 * Abstract class from which all key exchange messages derive
 *
*/

public abstract class KeyExchangeMsg extends SSLStruct
{ }
