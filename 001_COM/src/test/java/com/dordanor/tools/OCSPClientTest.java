/*
 * Builds a small PKI with openssl in a temporary directory, starts openssl's OCSP responder over
 * an index that marks one issued certificate valid and the other revoked, and runs the OCSPClient
 * tool in a separate JVM against it. Each client run gets the certificate, its issuer and the
 * expected responder certificate in DER, plus the responder URL. The checks look only at
 * substrings of the captured output. The responder must report that it is listening before any
 * client runs, and it is destroyed in finally so a failed assertion does not leave it running.
 */
package com.dordanor.tools;

import static com.dordanor.TestSupport.freePort;
import static com.dordanor.TestSupport.java;
import static com.dordanor.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OCSPClientTest {

    @Test
    void asksOpensslOcspAboutAGoodAndARevokedCertificate(@TempDir Path dir) throws Exception {
        // The CA stays in PEM for the responder's -CA and -rsigner options and is converted to DER
        // on the next line for the client.
        run(dir, "openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "ca.key", "-out", "ca.pem",
            "-subj", "/CN=Test CA/O=Acme", "-days", "30");
        run(dir, "openssl", "x509", "-in", "ca.pem", "-outform", "DER", "-out", "ca.der");
        // A second self-signed certificate with an unrelated key, used only as the wrong expected
        // signer in the last check.
        run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "other.key",
            "-outform", "DER", "-out", "other.der", "-subj", "/CN=Other", "-days", "30");
        // Each serial names both the files and the hex serial given to -set_serial, so 1001
        // becomes serial 0x1001, which matches the serial column of index.txt below.
        for (String serial : new String[] {"1001", "2002"}) {
            run(dir, "openssl", "req", "-newkey", "rsa:1024", "-nodes", "-keyout", serial + ".key", "-out", serial + ".csr",
                "-subj", "/CN=user" + serial);
            run(dir, "openssl", "x509", "-req", "-in", serial + ".csr", "-CA", "ca.pem", "-CAkey", "ca.key",
                "-set_serial", "0x" + serial, "-days", "30", "-outform", "DER", "-out", serial + ".der");
        }
        // Tab-separated index in the openssl ca format: status V or R, expiry, revocation time
        // (empty when valid), serial, file name and subject; the responder answers from this file
        // alone.
        Files.writeString(dir.resolve("index.txt"), "V\t301231235959Z\t\t1001\tunknown\t/CN=user1001\n"
            + "R\t301231235959Z\t260101000000Z\t2002\tunknown\t/CN=user2002\n");
        int port = freePort();
        Process responder = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-port", "" + port,
            "-CA", "ca.pem", "-rsigner", "ca.pem", "-rkey", "ca.key", "-rmd", "sha1")
            .directory(dir.toFile()).redirectErrorStream(true).start();
        try {
            BufferedReader log = new BufferedReader(new InputStreamReader(responder.getInputStream()));
            // Reads the merged output line by line; starting from an empty string makes the first
            // pass read a line, and readLine returning null means the process ended before it was
            // ready.
            for (String line = ""; !line.contains("waiting for OCSP client connections"); line = log.readLine())
                assertTrue(line != null, "the responder stopped");
            String url = "http://127.0.0.1:" + port + "/";

            String good = run(dir, java("com.dordanor.tools.OCSPClient", "1001.der", "ca.der", "ca.der", url));
            assertTrue(good.contains("Signature on response verified\nThe certificate is good"), good);
            String revoked = run(dir, java("com.dordanor.tools.OCSPClient", "2002.der", "ca.der", "ca.der", url));
            assertTrue(revoked.contains("Signature on response verified\nThe certificate has been REVOKED"), revoked);
            // The response is signed by ca.key but checked against other.der, so the exchange
            // succeeds while the signature check must fail.
            String wrongSigner = run(dir, java("com.dordanor.tools.OCSPClient", "1001.der", "ca.der", "other.der", url));
            assertTrue(wrongSigner.contains("Signature on response could not be verified"), wrongSigner);
        } finally {
            responder.destroy();
        }
    }
}
