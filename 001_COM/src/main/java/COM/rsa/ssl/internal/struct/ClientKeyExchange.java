package COM.rsa.ssl.internal.struct;

import COM.rsa.ssl.internal.SSLDataOutputStream;

import java.io.IOException;

/**
This KeyExchange enumerated type is to be defined by individual
key-exchange algorithms.

<pre>
   struct {
       select (KeyExchange) {
       }
   } GenericKeyExchangeMessage;

   struct {
       select (KeyExchange) {
           default: GenericKeyExchangeMessage message;
       }
   } ClientKeyExchange;
</pre>
*/
public class ClientKeyExchange extends HandshakeMsg
{
/** STRUCT: GenericKeyExchangeMessage */
    private KeyExchangeMsg exchangeKeys;

    public ClientKeyExchange(KeyExchangeMsg exchangeKeys)
    {
        this.exchangeKeys = exchangeKeys;
    }

    public final KeyExchangeMsg getExchangeKeys() {
        return exchangeKeys;
    }

    public final void writeTo(SSLDataOutputStream out) throws IOException {
        out.writeStruct(exchangeKeys);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ClientKeyExchange (")
                .append( exchangeKeys.toString() )
                .append(")");

        return sb.toString();
    }

//------------------------------------
// HandshakeMsg methods
//------------------------------------

    public final HandshakeType getHandshakeType() {
        return HandshakeType.CLIENT_KEY_EXCHANGE;
    }
}
