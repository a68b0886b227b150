package COM.rsa.ssl.internal.struct;

/*
 * Abstract class from which all ServerParams derive
 *
*/

public abstract class ServerParams extends SSLStruct
{ }
