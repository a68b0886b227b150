/*
 * Exercises the certificate, CRL, request, PKCS#12 and PKCS#7 viewer tools on files that openssl
 * produces in one temporary directory shared by all tests. makeCA runs once before them and
 * creates a self-signed root, a PKCS#10 request for a user, the user certificate the root issues
 * from it, and a text file to sign. Each test derives further files from these. Tools whose exit
 * code matters run in a child JVM through exec; the others run in-process through out, which
 * captures what main prints.
 */
package com.dordanor.tools;

import static com.dordanor.TestSupport.exec;
import static com.dordanor.TestSupport.java;
import static com.dordanor.TestSupport.out;
import static com.dordanor.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** certview, certverify, crlview, p10view, p12view and p7view on files openssl makes: a root CA and a user it issued. */
class ViewersTest {

    @TempDir static Path dir;

    @BeforeAll
    static void makeCA() throws Exception {
        // ca.pem serves the openssl commands that take PEM; ca.cer is its DER copy, which the
        // viewers read and which certverify, run in this directory with only u.cer, checks
        // against.
        run(dir, "openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "ca.key", "-sha1",
            "-out", "ca.pem", "-subj", "/CN=Root/O=Acme/C=US", "-days", "30");
        run(dir, "openssl", "x509", "-in", "ca.pem", "-outform", "DER", "-out", "ca.cer");
        // The request is written in DER as u.p10; p10view reads it, and openssl x509 -req -inform
        // DER issues the user certificate with serial 7 from it.
        run(dir, "openssl", "req", "-newkey", "rsa:1024", "-nodes", "-keyout", "u.key", "-sha1",
            "-subj", "/CN=User/O=Acme/C=US", "-outform", "DER", "-out", "u.p10");
        run(dir, "openssl", "x509", "-req", "-inform", "DER", "-in", "u.p10", "-CA", "ca.pem", "-CAkey", "ca.key",
            "-sha1", "-set_serial", "7", "-days", "10", "-outform", "DER", "-out", "u.cer");
        Files.writeString(dir.resolve("msg.txt"), "hello world\n");
    }

    /**
     * Absolute path of a file in the shared directory, for the in-process tools, whose working
     * directory is not dir.
     */
    static String f(String name) {
        return dir.resolve(name).toString();
    }

    @Test
    void certviewVerifiesASelfSignedCertAndThoseInAPkcs7() throws Exception {
        run(dir, "openssl", "crl2pkcs7", "-nocrl", "-certfile", "ca.pem", "-outform", "DER", "-out", "certs.p7");
        String text = out(certview::main, f("ca.cer"), f("certs.p7"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // occurrences: one for ca.cer and one for the certificate inside certs.p7.
        assertEquals(2, text.split("The signature is verified", -1).length - 1, text);
        assertTrue(text.contains("subject: CN=Root, O=Acme, C=US"), text);
    }

    @Test
    void certverifyChecksAgainstCaCerAndRefusesAFlippedByte() throws Exception {
        String[] o = new String[1];
        assertEquals(0, exec(dir, o, java("com.dordanor.tools.certverify", "u.cer")), o[0]);
        assertTrue(o[0].contains("The signature on the end entity cert is verified."), o[0]);

        byte[] b = Files.readAllBytes(dir.resolve("u.cer"));
        // Flips the lowest bit of a byte five from the end, inside the signature that closes the
        // DER, so the file still parses but the check must fail with exit code 1.
        b[b.length - 5] ^= 1;
        Files.write(dir.resolve("bad.cer"), b);
        assertEquals(1, exec(dir, o, java("com.dordanor.tools.certverify", "bad.cer")), o[0]);
        assertTrue(o[0].contains("The signature failed verification."), o[0]);
    }

    @Test
    void crlviewPrintsTheRevokedSerials() throws Exception {
        // Serial 07 is the user certificate; 0B is printed as 11 in decimal below, and its
        // keyCompromise suffix produces the reasonCode entry extension.
        Files.writeString(dir.resolve("index.txt"),
            "R\t301231235959Z\t240101000000Z\t07\tunknown\t/CN=User\n"
            + "R\t301231235959Z\t240102000000Z,keyCompromise\t0B\tunknown\t/CN=Other\n");
        // A minimal openssl ca configuration with only the database, digest and CRL lifetime that
        // -gencrl needs.
        Files.writeString(dir.resolve("ca.cnf"), "[ca]\ndefault_ca=c\n[c]\ndatabase=index.txt\ndefault_md=sha1\ndefault_crl_days=7\n");
        run(dir, "openssl", "ca", "-config", "ca.cnf", "-gencrl", "-keyfile", "ca.key", "-cert", "ca.pem", "-out", "crl.pem");
        run(dir, "openssl", "crl", "-in", "crl.pem", "-outform", "DER", "-out", "crl.der");
        String text = out(crlview::main, f("crl.der"));
        assertTrue(text.contains("Issuer: CN=Root, O=Acme, C=US"), text);
        assertTrue(text.contains("UserCertificate: 7\n") && text.contains("UserCertificate: 11\n"), text);
        // The expected text comes from Date.toString in the JVM's default time zone and matches
        // the revocation time of serial 0B in index.txt.
        assertTrue(text.contains("RevocationDate: " + Date.from(Instant.parse("2024-01-02T00:00:00Z"))), text);
        assertTrue(text.contains("extnID: reasonCode"), text);
    }

    @Test
    void p10viewVerifiesARequest() throws Exception {
        String text = out(p10view::main, f("u.p10"));
        assertTrue(text.contains("CN=User, O=Acme, C=US"), text);
        assertTrue(text.contains("The signature is verified."), text);
    }

    @Test
    void p12viewExtractsTheCertAndKeyAndRefusesAWrongPassword() throws Exception {
        // The PBE algorithms and the SHA-1 MAC are chosen explicitly so the container does not
        // depend on what the installed openssl uses by default.
        run(dir, "openssl", "pkcs12", "-export", "-in", "ca.pem", "-inkey", "ca.key", "-out", "ca.p12",
            "-passout", "pass:secret", "-certpbe", "PBE-SHA1-3DES", "-keypbe", "PBE-SHA1-3DES", "-macalg", "sha1");
        run(dir, "openssl", "pkcs8", "-topk8", "-nocrypt", "-in", "ca.key", "-outform", "DER", "-out", "ca.p8");
        // With -v the tool reports the MAC check; the last argument is a prefix, so the first
        // certificate and key land in x0.cer and x0.pvk, which must equal the DER certificate and
        // the unencrypted PKCS#8 key byte for byte.
        String text = out(p12view::main, "-v", f("ca.p12"), "secret", f("x"));
        assertTrue(text.contains("MAC=true"), text);
        assertArrayEquals(Files.readAllBytes(dir.resolve("ca.cer")), Files.readAllBytes(dir.resolve("x0.cer")));
        assertArrayEquals(Files.readAllBytes(dir.resolve("ca.p8")), Files.readAllBytes(dir.resolve("x0.pvk")));

        // A wrong password must throw before any file for prefix y is written.
        assertThrows(Exception.class, () -> out(p12view::main, f("ca.p12"), "wrong", f("y")));
        assertTrue(Files.notExists(dir.resolve("y0.cer")));
    }

    @Test
    void p7viewVerifiesAttachedAndDetachedSignatures() throws Exception {
        // -nodetach embeds msg.txt in att.p7; det.p7 carries only the signature, so p7view needs
        // the data file as a second argument.
        run(dir, "openssl", "smime", "-sign", "-binary", "-nodetach", "-md", "sha1", "-in", "msg.txt",
            "-signer", "ca.pem", "-inkey", "ca.key", "-outform", "DER", "-out", "att.p7");
        run(dir, "openssl", "smime", "-sign", "-binary", "-md", "sha1", "-in", "msg.txt",
            "-signer", "ca.pem", "-inkey", "ca.key", "-outform", "DER", "-out", "det.p7");
        String[] o = new String[1];
        assertEquals(0, exec(dir, o, java("com.dordanor.tools.p7view", "att.p7")), o[0]);
        assertTrue(o[0].contains("verified okay.\nOriginal data:\nhello world\n"), o[0]);
        assertEquals(0, exec(dir, o, java("com.dordanor.tools.p7view", "det.p7", "msg.txt")), o[0]);
        assertTrue(o[0].contains("verified okay."), o[0]);
        // One added character changes the digest; the exit code is not checked here, only that the
        // output ends with the failure message.
        Files.writeString(dir.resolve("other.txt"), "hello world!\n");
        exec(dir, o, java("com.dordanor.tools.p7view", "det.p7", "other.txt"));
        assertTrue(o[0].endsWith("verification failed\n"), o[0]);
    }
}
