/*
 * Runs the CRS request tools in separate JVMs against a CRSServer on port 80 of a loopback
 * address. The tools reach it through host names that the hosts file written in setup maps to that
 * address. Tests run in the stated order and build on each other: the first obtains carol0.crt,
 * which later tests fetch, revoke and reuse, and the last replaces the server twice. ca is
 * reassigned to each new server, so stop shuts down the last one.
 */
package com.dordanor.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordanor.TestSupport;
import com.dordanor.pkcs10.CertificationRequest;
import com.dordanor.x509.Name;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import stubs.crs.CRSServer;

/** The CRS tools, each in its own JVM, against the stand-in CA reached through a hosts file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CRSTest {

    @TempDir static Path dir;
    static HttpServer ca;
    static String ip;

    @BeforeAll
    static void caAndRa() throws Exception {
        // CertGen names its outputs after the address's local part, giving the ca.cer, ca.pvk,
        // ra.cer and ra.pvk used below.
        TestSupport.run(dir, TestSupport.java("com.dordanor.tools.CertGen", "RSA", "MD5/RSA", "ca@acme.com"));
        TestSupport.run(dir, TestSupport.java("com.dordanor.tools.CertGen", "RSA", "MD5/RSA", "ra@acme.com"));
        // the fixed hosts, on a loopback address of this run's own
        ip = TestSupport.loopback();
        Files.writeString(dir.resolve("hosts"), ip + " secure-test-fe.bbtest.net\n" + ip + " ra.example\n");
        // The server signs with the CA certificate and key, knows the RA certificate, and shares
        // the challenge string that is also written to cfg.
        ca = CRSServer.start(new InetSocketAddress(ip, 80), dir.resolve("ca.cer"), dir.resolve("ca.pvk"),
            dir.resolve("ra.cer"), "secret");
        Files.writeString(dir.resolve("cfg"), "ra_cert: ra.cer\nra_pvk: ra.pvk\nca_cert: ca.cer\n"
            + "issuer: EMAIL=ca@acme.com,CN=JKIX,OU=JSD,O=Acme,C=US\ncorp_company: Acme\norg_unit: JSD\n"
            + "cert_type: end-user\nmail_firstname: Carol\nmail_lastname: Smith\nmail_email: carol@acme.com\n"
            + "challenge: secret\nauthenticate: NO\n");
    }

    @AfterAll
    static void stop() {
        ca.stop(0);
    }

    static int tool(String[] out, String main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(TestSupport.java("com.dordanor.tools." + main, args)));
        // The property goes right after the launcher; its relative path resolves against dir, the
        // tools' working folder.
        cmd.add(1, "-Djdk.net.hosts.file=hosts");
        // Returns the tool's exit status; out[0] receives its output for the failure messages.
        return TestSupport.exec(dir, out, cmd.toArray(new String[0]));
    }

    static X509Certificate cert(String file) throws Exception {
        try (FileInputStream in = new FileInputStream(dir.resolve(file).toFile())) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test @Order(1)
    void requestsACertificateForANewKey() throws Exception {
        String[] out = new String[1];
        // The last argument is the prefix of the files written: carol.pub for the new public key
        // and carol0.crt for the issued certificate.
        assertEquals(0, tool(out, "CRSCertRequest", "cfg", "CN=Carol,O=Acme,C=US", "carol"), out[0]);
        X509Certificate carol = cert("carol0.crt");
        assertArrayEquals(new Name("CN=Carol,O=Acme,C=US").encode().toByteArray(),
            carol.getSubjectX500Principal().getEncoded());
        assertArrayEquals(Files.readAllBytes(dir.resolve("carol.pub")), carol.getPublicKey().getEncoded());
        // verify throws unless the CA's key signed the certificate.
        carol.verify(cert("ca.cer").getPublicKey());
    }

    @Test @Order(2)
    void requestForAPkcs10IsPendingThenThePollFetchesIt() throws Exception {
        TestSupport.run(dir, TestSupport.java("com.dordanor.tools.CertReqGen", "RSA", "MD5/RSA", "CN=Bob,O=Acme,C=US"));
        String[] out = new String[1];
        // Status 2 with "pending" means the CA deferred issue; polling with the same request must
        // then return 0 and write bob0.crt.
        assertEquals(2, tool(out, "CRSCertRequest2", "cfg", "test.der", "bob"), out[0]);
        assertTrue(out[0].contains("pending"), out[0]);
        assertEquals(0, tool(out, "CRSGetCertInitial", "cfg", "test.der", "bob"), out[0]);
        X509Certificate bob = cert("bob0.crt");
        try (FileInputStream in = new FileInputStream(dir.resolve("test.der").toFile())) {
            // The issued certificate must carry exactly the key from the request.
            assertArrayEquals(new CertificationRequest(in).getPublicKey().getEncoded(), bob.getPublicKey().getEncoded());
        }
        bob.verify(cert("ca.cer").getPublicKey());
    }

    @Test @Order(3)
    void fetchesACertificateByIssuerAndSerialAndAnUnknownOneFails() throws Exception {
        String[] out = new String[1];
        assertEquals(0, tool(out, "CRSGetCert", "ra.cer", "ra.pvk", "ca.cer", "carol0.crt", "got"), out[0]);
        assertArrayEquals(Files.readAllBytes(dir.resolve("carol0.crt")), Files.readAllBytes(dir.resolve("got0.crt")));
        // The CA never issued ra.cer, so the lookup ends with status 1.
        assertEquals(1, tool(out, "CRSGetCert", "ra.cer", "ra.pvk", "ca.cer", "ra.cer", "none"), out[0]);
        assertTrue(out[0].matches("(?s).*FailInfo code : \\s*04 .*"), out[0]);   // badCertId
    }

    @Test @Order(4)
    void revokeThenTheCrlListsIt() throws Exception {
        String[] out = new String[1];
        assertEquals(0, tool(out, "CRSRevReq", "ra.cer", "ra.pvk", "ca.cer", "carol0.crt"), out[0]);
        assertTrue(out[0].contains("Revocation request succeeded"), out[0]);
        assertEquals(0, tool(out, "CRSGetCRL", "ra.cer", "ra.pvk", "ca.cer", "carol0.crt", "list"), out[0]);
        String crl = TestSupport.run(dir, TestSupport.java("com.dordanor.tools.crlview", "list0.crl"));
        // The serial is looked for in decimal, the form BigInteger.toString gives.
        assertTrue(crl.contains(cert("carol0.crt").getSerialNumber().toString()), crl);
    }

    @Test @Order(5)
    void requestsAreSignedWithSha1AndSealedWith3desAndAReplyTheCaDidNotSignIsRefused() throws Exception {
        ca.stop(0);
        byte[][] body = new byte[1][];
        ca = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        // This bare server records the request body and answers 500 with no body (length -1), so
        // the request can be inspected; the tool's exit status is not asserted here.
        ca.createContext("/", ex -> { body[0] = ex.getRequestBody().readAllBytes(); ex.sendResponseHeaders(500, -1); });
        ca.start();
        String[] out = new String[1];
        tool(out, "CRSGetCert", "ra.cer", "ra.pvk", "ca.cer", "carol0.crt", "got");
        // The request is signed CMS whose content is enveloped data; the two OIDs are the signer's
        // digest algorithm and the content encryption algorithm named in the test's title.
        CMSSignedData request = new CMSSignedData(body[0]);
        assertEquals("1.3.14.3.2.26", request.getSignerInfos().getSigners().iterator().next().getDigestAlgOID());
        assertEquals("1.2.840.113549.3.7",
            new CMSEnvelopedData((byte[]) request.getSignedContent().getContent()).getEncryptionAlgOID());

        // a server that signs with a key other than the CA's: its failure reply must not be taken
        ca.stop(0);
        // This server signs replies with the RA's key instead of the CA's, so the tool's check
        // against ca.cer must reject its reply.
        ca = CRSServer.start(new InetSocketAddress(ip, 80), dir.resolve("ra.cer"), dir.resolve("ra.pvk"),
            dir.resolve("ra.cer"), "secret");
        assertNotEquals(0, tool(out, "CRSGetCert", "ra.cer", "ra.pvk", "ca.cer", "carol0.crt", "got"), out[0]);
        assertTrue(out[0].contains("The reply is not signed by the CA"), out[0]);
    }
}
