/*
 * Runs the commerce client against two in-process payment server stubs that share one server key;
 * one replies enveloped, the other in clear text. @BeforeAll uses openssl to make three
 * self-signed certificates with PKCS#8 keys. Each test writes a properties file that points at the
 * merchant files and a server port, builds a client from it and sends requests with offers. The
 * reply's auth_auth_amount is the sum of amount times quantity over the offers, so each test can
 * check the arithmetic. Failures come back as replies with a code and a flag rather than as
 * exceptions.
 */
package com.selmezo.ics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordanor.TestSupport;
import com.selmezo.ics.client.message.ICSClientOffer;
import com.selmezo.ics.client.message.ICSClientReply;
import com.selmezo.ics.client.message.ICSClientRequest;
import com.selmezo.ics.client.samples.ICSExample;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ics.ICSServer;

/** The commerce client against the payment server stand-in, on keys made by openssl. */
class ICSClientTest {

    @TempDir
    static Path dir;
    static ICSServer enveloping, clear;

    @BeforeAll
    static void start() throws Exception {
        for (String n : new String[] {"server", "merchant", "other"}) {
            // Each name gets a DER certificate and an unencrypted PKCS#8 key in DER, the forms
            // that the client properties and the servers are given.
            TestSupport.run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", n + ".pem",
                "-outform", "DER", "-out", n + ".der", "-subj", "/CN=" + n, "-days", "2");
            TestSupport.run(dir, "openssl", "pkcs8", "-topk8", "-nocrypt", "-in", n + ".pem", "-outform", "DER",
                "-out", n + ".pk8");
        }
        String cert = dir.resolve("server.der").toString(), key = dir.resolve("server.pk8").toString();
        // Port 0 lets each server bind a free port, which getPort reads back; the last argument
        // selects the clear-text reply.
        enveloping = new ICSServer(cert, key, 0, false);
        clear = new ICSServer(cert, key, 0, true);
    }

    @AfterAll
    static void stop() {
        enveloping.stop();
        clear.stop();
    }

    static String props(int port) throws Exception {
        // Named by port so each server gets its own file; writing the same port again replaces
        // that file.
        Path p = dir.resolve("client" + port + ".props");
        Files.writeString(p, "serverName=ics\nmerchantID=shop\n"
            + "myCert=" + dir.resolve("merchant.der") + "\nmyPrivateKey=" + dir.resolve("merchant.pk8") + "\n"
            + "serverCert=" + dir.resolve("server.der") + "\nserverURL=http://127.0.0.1:" + port + "/\n");
        return p.toString();
    }

    static ICSClientOffer offer(String amount, String quantity) {
        ICSClientOffer o = new ICSClientOffer();
        o.setAmount(amount);
        o.setQuantity(quantity);
        return o;
    }

    // The example's two offers (2 x 12.50 + 4 x 3.25), signed with the properties file's merchant, read enveloped
    @Test
    void exampleSendsTwoOffersAndReadsTheEnvelopedReply() throws Exception {
        String out = TestSupport.out(ICSExample::main, props(enveloping.getPort()));
        // 2 x 12.50 + 4 x 3.25 = 25.00 + 13.00 = 38.00.
        assertTrue(out.contains("ics_rcode=1") && out.contains("auth_auth_amount=38.00"), out);
    }

    // A clear-text reply; the request names its own merchant certificate and key files
    @Test
    void clearReplyToARequestWithItsOwnMerchantCertAndKey() throws Exception {
        ICSClient client = new ICSClient(props(clear.getPort()));
        ICSClientRequest r = new ICSClientRequest(client);
        r.setMerchantID("shop");
        // These files take the place of myCert and myPrivateKey from the properties for this
        // request.
        r.setMerchantCertFile(dir.resolve("other.der").toString());
        r.setMerchantPrivateKeyFile(dir.resolve("other.pk8").toString());
        r.addOffer(offer("7.10", "3"));
        r.addOffer(offer("1.05", "2"));
        ICSClientReply reply = (ICSClientReply) client.send(r);
        // 3 x 7.10 + 2 x 1.05 = 21.30 + 2.10 = 23.40, with reply code 1 for success.
        assertEquals(1, reply.getReplyCode(), reply.toString());
        assertEquals("23.40", reply.getField("auth_auth_amount"));
    }

    // An amount given as a number goes out with a decimal point also where the locale writes a comma
    @Test
    void numericAmountUnderACommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // Under this locale 12.5 formats as 12,5 by default; 2 x 12.5 returning 25.00 shows the
        // amount went out with a point. The finally block restores the default for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            ICSClient client = new ICSClient(props(enveloping.getPort()));
            ICSClientRequest r = new ICSClientRequest(client);
            r.setMerchantID("shop");
            ICSClientOffer o = new ICSClientOffer();
            o.setAmount(12.5);
            o.setQuantity("2");
            r.addOffer(o);
            ICSClientReply reply = (ICSClientReply) client.send(r);
            assertEquals("25.00", reply.getField("auth_auth_amount"), reply.toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    // No merchant id answers DMISSINGFIELD before sending; no server answers CERROR
    @Test
    void missingMerchantIdAndAbsentServer() throws Exception {
        int port;
        // Binds a loopback port and closes it at once, so nothing listens there when the client
        // sends.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        ICSClient client = new ICSClient(props(port));
        ICSClientRequest r = new ICSClientRequest(client);
        r.addOffer(offer("1.00", "1"));
        ICSClientReply reply = (ICSClientReply) client.send(r);
        assertEquals(0, reply.getReplyCode());
        assertEquals("DMISSINGFIELD", reply.getReplyFlag());

        r.setMerchantID("shop");
        reply = (ICSClientReply) client.send(r);
        // A connection failure comes back in the reply as code -1 with flag CERROR instead of
        // being thrown.
        assertEquals(-1, reply.getReplyCode());
        assertEquals("CERROR", reply.getReplyFlag());
    }
}
