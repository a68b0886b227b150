package com.dordanor;

import static com.dordanor.TestSupport.loopback;
import static com.dordanor.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordanor.asn.BER;
import com.dordanor.keystore.PKCS12KeyStore;
import com.dordanor.pkcs10.SignedPublicKeyAndChallenge;
import com.dordanor.pkcs7.EntityIdentifier;
import com.dordanor.pkcs7.RecipientKeyIdentifier;
import com.dordanor.pkcs8.PrivateKeyInfo;
import com.dordanor.smime.P7Composer;
import com.dordanor.smime.P7Reader;
import com.dordanor.util.Base64;
import com.dordanor.x509.Attribute;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.GeneralName;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.smtp.SMTPServer;

/** Library calls no tool reaches, on a key and certificate openssl makes. */
class PkiCallsTest {

    @TempDir static Path dir;
    static Certificate cert;
    static PrivateKeyInfo key;

    @BeforeAll
    static void makeKey() throws Exception {
        run(dir, "openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "k.pem", "-sha1",
            "-outform", "DER", "-out", "c.der", "-subj", "/CN=Ann/O=Acme/C=US", "-days", "30");
        run(dir, "openssl", "pkcs8", "-topk8", "-nocrypt", "-in", "k.pem", "-outform", "DER", "-out", "k.der");
        cert = new Certificate(Files.readAllBytes(dir.resolve("c.der")));
        key = new PrivateKeyInfo(Files.readAllBytes(dir.resolve("k.der")));
    }

    @Test
    void pkcs12KeyStoreRoundTripsAKeyAndChainThatOpensslReads() throws Exception {
        PKCS12KeyStore ks = new PKCS12KeyStore();
        ks.setKeyEntry("ann", key, "secret".toCharArray(), new Certificate[] {cert});
        try (OutputStream os = new FileOutputStream(dir.resolve("ks.p12").toFile())) {
            ks.store(os, "secret".toCharArray());
        }

        PKCS12KeyStore back = new PKCS12KeyStore();
        back.load(Files.newInputStream(dir.resolve("ks.p12")), "secret".toCharArray());
        assertEquals(cert, back.getCertificateChain("ann")[0]);
        assertArrayEquals(key.getEncoded(), back.getKey("ann", "secret".toCharArray()).getEncoded());

        String text = run(dir, "openssl", "pkcs12", "-legacy", "-in", "ks.p12", "-passin", "pass:secret", "-nodes");
        assertTrue(text.contains("friendlyName: ann") && text.contains("subject=CN = Ann, O = Acme, C = US")
            && text.contains("-----BEGIN PRIVATE KEY-----"), text);
        text = run(dir, "openssl", "pkcs12", "-legacy", "-info", "-noout", "-in", "ks.p12", "-passin", "pass:secret");
        assertTrue(text.contains("MAC: sha1, Iteration 2048"), text);
    }

    @Test
    void anEmptyPkcs12KeyStoreStoresAndLoadsBack() throws Exception {
        try (OutputStream os = new FileOutputStream(dir.resolve("empty.p12").toFile())) {
            new PKCS12KeyStore().store(os, "secret".toCharArray());
        }
        new PKCS12KeyStore().load(Files.newInputStream(dir.resolve("empty.p12")), "secret".toCharArray());
        run(dir, "openssl", "pkcs12", "-legacy", "-in", "empty.p12", "-passin", "pass:secret", "-nodes");
    }

    @Test
    void privateKeyInfoWritesAndReadsWithAPassword() throws Exception {
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        key.write(enc, "secret".getBytes());
        PrivateKeyInfo back = new PrivateKeyInfo();
        back.read(new ByteArrayInputStream(enc.toByteArray()), "secret".getBytes());
        assertArrayEquals(key.getEncoded(), back.getEncoded());
        assertThrows(Exception.class,
            () -> new PrivateKeyInfo().read(new ByteArrayInputStream(enc.toByteArray()), "wrong".getBytes()));
        Files.write(dir.resolve("enc.der"), enc.toByteArray());
        String text = run(dir, "openssl", "asn1parse", "-inform", "DER", "-in", "enc.der");
        assertTrue(text.contains(":pbeWithSHA1And3-KeyTripleDES-CBC") && text.contains("INTEGER           :0800"), text);
        run(dir, "openssl", "pkcs8", "-inform", "DER", "-in", "enc.der", "-passin", "pass:secret", "-out", "dec.pem");
    }

    @Test
    void privateKeyInfoKeepsItsAttributes() throws Exception {
        PrivateKeyInfo withAttr = new PrivateKeyInfo(key.getEncoded());
        Attribute time = new Attribute("1.2.840.113549.1.9.5");
        time.addValue(BER.newUTCTime(new Date()));
        withAttr.addAttribute(time);
        PrivateKeyInfo back = new PrivateKeyInfo(withAttr.getEncoded());
        assertEquals(1, back.attributes.size());
        assertArrayEquals(withAttr.getEncoded(), back.getEncoded());
    }

    @Test
    void keyIdentifiersAndIpAddressesKeepTheirBytes() throws Exception {
        byte[] id = {(byte) 0xC0, (byte) 0xA8, 0x00, (byte) 0xFF};
        BER ip = BER.newOctetString(id).makeImplicit(7);
        assertArrayEquals(ip.toByteArray(), new GeneralName(ip).encode().toByteArray());
        BER ski = BER.newOctetString(id);
        assertArrayEquals(ski.toByteArray(), new EntityIdentifier(ski).encode().toByteArray());
        BER rki = new BER(BER.SEQUENCE);
        rki.add(BER.newOctetString(id));
        assertArrayEquals(rki.toByteArray(), new RecipientKeyIdentifier(rki).encode().toByteArray());
    }

    @Test
    void signedPublicKeyAndChallengeVerifiesAnOpensslSpkac() throws Exception {
        String text = run(dir, "openssl", "spkac", "-key", "k.pem", "-challenge", "hello");
        byte[] der = Base64.decode(text.trim().substring("SPKAC=".length()).getBytes());
        SignedPublicKeyAndChallenge spkac = new SignedPublicKeyAndChallenge(BER.parse(der));
        assertEquals("hello", spkac.getChallenge());
        assertTrue(spkac.verify());
        der[der.length - 3] ^= 1;
        assertFalse(new SignedPublicKeyAndChallenge(BER.parse(der)).verify());
    }

    /** P7Composer's output (headers, a blank line, base64) read back by P7Reader. */
    static P7Reader reader(byte[] mime) throws Exception {
        String text = new String(mime);
        P7Reader r = new P7Reader(Base64.decode(text.substring(text.indexOf("\r\n\r\n") + 4).getBytes()));
        r.setCertificate(cert);
        r.setPrivateKey(key);
        assertTrue(r.deSecure());
        return r;
    }

    @Test
    void p7ComposerEncryptsAndSignsWithAttributesForP7Reader() throws Exception {
        byte[] data = "Dear Ann,\r\nhello.\r\n".getBytes();
        P7Reader r = reader(new P7Composer(data).encrypt(cert, "3DES_EDE/CBC/PKCS5Padding", 192));
        assertTrue(r.isEncrypted());
        assertArrayEquals(data, r.getDesecuredMessage());

        P7Composer c = new P7Composer(data);
        c.setCertificate(cert);
        c.setPrivateKey(key);
        Attribute time = new Attribute("1.2.840.113549.1.9.5");
        time.addValue(BER.newUTCTime(new Date()));
        Vector attrs = new Vector();
        attrs.addElement(time);
        r = reader(c.sign("SHA-1/RSA", attrs));
        assertTrue(r.isSignValid());
        assertArrayEquals(data, r.getDesecuredMessage());
    }

    @Test
    void p7ComposerReadsAStreamToItsEndAndSavesAndMailsWithoutASigner() throws Exception {
        byte[] data = "Dear Ann,\r\nhello.\r\n".getBytes();
        P7Composer c = new P7Composer(new SequenceInputStream(new ByteArrayInputStream(data, 0, 5),
            new ByteArrayInputStream(data, 5, data.length - 5)));
        c.encrypt(cert, "3DES_EDE/CBC/PKCS5Padding", 192);
        c.saveToFile(dir.resolve("sealed.eml").toString(), "ann@acme.com");
        assertArrayEquals(data, reader(Files.readAllBytes(dir.resolve("sealed.eml"))).getDesecuredMessage());
        String host = loopback();
        SMTPServer smtp = new SMTPServer(host, 25, null);
        try {
            assertTrue(c.mail(host, "ann@acme.com"));
        } finally {
            smtp.close();
        }
        assertEquals(List.of("ann@acme.com"), smtp.messages().get(0).to);
    }

    @Test
    void p7ComposerMailThrowsWhenTheServerRefuses() throws Exception {
        String host = loopback();
        try (ServerSocket refuser = new ServerSocket(25, 1, InetAddress.getByName(host))) {
            Thread t = new Thread(() -> {
                try (Socket s = refuser.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    s.getOutputStream().write("220 ready\r\n".getBytes());
                    while (in.readLine() != null) s.getOutputStream().write("550 refused\r\n".getBytes());
                } catch (IOException e) {
                    // the client went away
                }
            });
            t.setDaemon(true);
            t.start();
            P7Composer c = new P7Composer("hello".getBytes());
            c.setCertificate(cert);
            assertThrows(IOException.class, () -> c.mail(host, "ann@acme.com"));
        }
    }
}
