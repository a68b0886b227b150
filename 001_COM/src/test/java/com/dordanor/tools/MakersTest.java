/*
 * Runs the tools that make keys, certificates, requests, CRLs and PKCS#7 files in separate JVMs in
 * one shared folder, and checks their files with openssl and with the package's own viewers. Setup
 * makes a DSA root once; the tests that issue or check under it use root.pvk, ca.cer or root.pem.
 * Each test writes files under its own names, so no test relies on another's output.
 */
package com.dordanor.tools;

import static com.dordanor.TestSupport.exec;
import static com.dordanor.TestSupport.java;
import static com.dordanor.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tools that make keys, certificates, requests, CRLs and PKCS#7, each run in its own JVM as a user runs it. */
class MakersTest {

    @TempDir static Path dir;

    /**
     * The issuer and validity lines shared by the root and the user certificate, so the user's
     * issuer matches the root's subject.
     */
    static final String ROOT = "issuer.real.name=Root\nissuer.org=Acme\nissuer.country=US\n"
        + "start.date=1 Jan 2024\nend.date=31 Dec 2040\n";

    /** A DSA root made by RootInit (root.pvk, root.cer, and ca.cer for certverify). */
    @BeforeAll
    static void rootInit() throws Exception {
        // Issuer and subject are the same name, making the root self-signed.
        Files.writeString(dir.resolve("root.dir"), "serial.number=1\nsignature.algorithm=SHA-1/DSA\n" + ROOT
            + "subject.real.name=Root\nsubject.org=Acme\nsubject.country=US\n");
        run(dir, java("com.dordanor.tools.RootInit", "root.dir", "root.pvk", "root.cer"));
        // certverify reads its CA certificate from ca.cer, so the root is copied there.
        Files.copy(dir.resolve("root.cer"), dir.resolve("ca.cer"));
        // openssl's -CAfile wants PEM, hence the conversion.
        run(dir, "openssl", "x509", "-inform", "DER", "-in", "root.cer", "-out", "root.pem");
    }

    static String tool(String... args) throws Exception {
        // The first argument names the tool class and the rest become its arguments:
        // tool("certverify", "root.cer") runs com.dordanor.tools.certverify with the single
        // argument root.cer.
        String[] cmd = new String[args.length - 1];
        System.arraycopy(args, 1, cmd, 0, cmd.length);
        return run(dir, java("com.dordanor.tools." + args[0], cmd));
    }

    @Test
    void rootInitMakesARootThatCertverifyAccepts() throws Exception {
        assertTrue(tool("certverify", "root.cer").contains("The signature is verified."));
        // The self-signed root verifies against itself as the only trusted certificate.
        assertTrue(run(dir, "openssl", "verify", "-CAfile", "root.pem", "root.pem").contains("OK"));
    }

    @Test
    void certGenMakesSelfSignedRsaAndDsaCerts() throws Exception {
        tool("CertGen", "RSA", "SHA-1/RSA", "a@acme.com");
        tool("CertGen", "DSA", "SHA-1/DSA", "d@acme.com");
        String text = run(dir, "openssl", "x509", "-inform", "DER", "-in", "a.cer", "-noout", "-subject");
        // The files are named after the address's local part: a.cer and d.cer.
        assertTrue(text.contains("emailAddress = a@acme.com, CN = JKIX, OU = JSD, O = Acme, C = US"), text);
        run(dir, "openssl", "x509", "-inform", "DER", "-in", "d.cer", "-noout");
        text = tool("certview", "a.cer", "d.cer");
        // A limit of -1 keeps trailing empty pieces, so the piece count minus 1 equals the number
        // of verified lines, one per certificate.
        assertEquals(2, text.split("The signature is verified.", -1).length - 1, text);
    }

    @Test
    void certReqGenWritesARequestOpensslVerifies() throws Exception {
        tool("CertReqGen", "RSA", "MD5/RSA", "CN=Bob,O=Acme,C=US", "pw");
        // The tool writes the request both as DER in test.der and as PEM in test.csr; openssl
        // checks the self-signature of each.
        run(dir, "openssl", "req", "-inform", "DER", "-in", "test.der", "-verify", "-noout");
        String text = run(dir, "openssl", "req", "-in", "test.csr", "-verify", "-noout", "-subject");
        assertTrue(text.contains("subject=CN = Bob, O = Acme, C = US"), text);
    }

    @Test
    void certSignerIssuesACertCertverifyAcceptsAndCrlGenRevokes() throws Exception {
        tool("SMIMEHandler", "-g", "RSA", "512", "u.pub", "u.pvk");
        // serial.number 4660 is 0x1234, which openssl prints in hex as the Serial Number 1234
        // checked below.
        Files.writeString(dir.resolve("u.dir"), "serial.number=4660\nsignature.algorithm=SHA-1/DSA\n" + ROOT
            + "subject.real.name=User\nsubject.org=Acme\nsubject.country=US\n");
        tool("CertSigner", "u.dir", "u.pub", "root.pvk", "u.cer");
        assertTrue(tool("certverify", "u.cer").contains("The signature on the end entity cert is verified."));

        tool("CRLGen", "root", "u.cer");
        // -CAfile root.pem makes openssl check the CRL's signature, reported as verify OK.
        String text = run(dir, "openssl", "crl", "-inform", "DER", "-in", "root.crl", "-text", "-CAfile", "root.pem");
        assertTrue(text.contains("verify OK") && text.contains("Serial Number: 1234"), text);
    }

    @Test
    void signFileSignsAFileOpensslAndP7viewVerify() throws Exception {
        Files.writeString(dir.resolve("data.txt"), "some file data\n");
        assertTrue(tool("SignFile", "RSA", "MD5/RSA", "data.txt").contains("files match"));
        // -noverify skips the certificate chain but still checks the signature over the content.
        String text = run(dir, "openssl", "smime", "-verify", "-inform", "DER", "-in", "data.txt.p7m", "-noverify");
        assertTrue(text.contains("some file data\n"), text);
        String[] o = new String[1];
        exec(dir, o, java("com.dordanor.tools.p7view", "data.txt.p7m"));
        assertTrue(o[0].contains("verified okay."), o[0]);
    }

    @Test
    void smimeHandlerRequestsSealsAndUnseals() throws Exception {
        // Three self-signed pairs: s signs, r is the recipient and x is an outsider.
        for (String who : new String[] {"s", "r", "x"}) tool("CertGen", "RSA", "SHA-1/RSA", who + "@acme.com");
        tool("SMIMEHandler", "-g", "RSA", "512", "k.pub", "k.key");
        Files.writeString(dir.resolve("req.dir"), "signerPublicKey=k.pub\nsignerPrivateKey=k.key\n"
            + "signature.algorithm=MD5/RSA\nsubject.real.name=Sam\nsubject.country=US\n"
            + "attributes.challengePassword=pw\n");
        // -r builds a request from req.dir signed with k.key; -vr and openssl then both check its
        // self-signature.
        tool("SMIMEHandler", "-r", "req.dir", "req.der");
        assertTrue(tool("SMIMEHandler", "-vr", "req.der").contains("Self-signed signature verified!"));
        run(dir, "openssl", "req", "-inform", "DER", "-in", "req.der", "-verify", "-noout");

        byte[] data = "a file to seal\n".getBytes(StandardCharsets.UTF_8);
        Files.write(dir.resolve("plain.txt"), data);
        Files.writeString(dir.resolve("seal.dir"), "recipientCertificate=r.cer\nsignerCertificate=s.cer\n"
            + "signerPrivateKey=s.pvk\ncontentEncryption.algorithm=3DES_EDE/CBC/PKCS5Padding\n"
            + "contentEncryption.strength=192\nsignature.algorithm=SHA-1/RSA\n");
        // Sealing signs with s.pvk and encrypts for r.cer with 3DES at strength 192.
        tool("SMIMEHandler", "-s", "seal.dir", "plain.txt", "sealed.p7m");
        Files.writeString(dir.resolve("r.dir"), "recipientCertificate=r.cer\nrecipientPrivateKey=r.pvk\nsignerCertificate=s.cer\n");
        tool("SMIMEHandler", "-u", "r.dir", "sealed.p7m", "out.txt");
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("out.txt")));

        Files.writeString(dir.resolve("x.dir"), "recipientCertificate=x.cer\nrecipientPrivateKey=x.pvk\nsignerCertificate=s.cer\n");
        tool("SMIMEHandler", "-u", "x.dir", "sealed.p7m", "x.txt");
        // x is not a recipient, so unsealing with x's key leaves an empty output file.
        assertEquals(0, Files.size(dir.resolve("x.txt")));
    }

    @Test
    void smimeHandlerUnsealsASignedFile() throws Exception {
        Files.writeString(dir.resolve("signed.txt"), "a signed file\n");
        tool("SignFile", "RSA", "SHA-1/RSA", "signed.txt");
        Files.writeString(dir.resolve("o.dir"), "recipientCertificate=signed.txt.cer\n"
            + "recipientPrivateKey=signed.txt.pvk\nsignerCertificate=signed.txt.cer\n");
        // The SignFile certificate serves as both recipient and signer; for content that is only
        // signed, unsealing returns the signed text.
        tool("SMIMEHandler", "-u", "o.dir", "signed.txt.p7m", "o.txt");
        assertEquals("a signed file\n", Files.readString(dir.resolve("o.txt")));
    }
}
