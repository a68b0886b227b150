/*
 * Has openssl cmp exchange an initialization request and response with its built-in mock server
 * twice and saves each message in DER. The first pair is protected by a signature from a
 * self-signed key, the second by a shared secret. cmpview then prints each pair, and the checks
 * read the text in pieces: the signed output is split into request and response, and its key
 * identifier and transaction ID are compared with what openssl reports itself. A plain certificate
 * must be rejected with CodingException.
 */
package com.dordanor.tools;

import static com.dordanor.TestSupport.out;
import static com.dordanor.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordanor.asn.CodingException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class cmpviewTest {

    /** An ir and the ip of openssl's mock server, protected by a signature or by a password-based MAC. */
    private static void cmp(Path dir, String... more) throws Exception {
        // Options common to both exchanges; the caller's options add the protection and name the
        // request and response output files.
        List<String> cmd = new ArrayList<>(Arrays.asList("openssl", "cmp", "-config", "", "-cmd", "ir",
            "-use_mock_srv", "-rsp_cert", "c.der", "-newkey", "k.pem", "-subject", "/CN=New/O=Acme",
            "-certout", "new.pem", "-batch"));
        cmd.addAll(Arrays.asList(more));
        run(dir, cmd.toArray(new String[0]));
    }

    private static String view(Path dir, String... files) throws Exception {
        String[] args = new String[files.length];
        for (int i = 0; i < files.length; i++) args[i] = dir.resolve(files[i]).toString();
        // Line separators become \n so the checks below can match across lines on any platform.
        return out(cmpview::main, args).replace(System.lineSeparator(), "\n");
    }

    @Test
    void printsRequestAndResponseWithSignatureOrMac(@TempDir Path dir) throws Exception {
        run(dir, "openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "k.pem",
            "-outform", "DER", "-out", "c.der", "-subj", "/CN=Mock CA/O=Acme", "-days", "30");
        cmp(dir, "-srv_cert", "c.der", "-srv_key", "k.pem", "-srv_trusted", "c.der", "-srvcert", "c.der",
            "-rsp_extracerts", "c.der", "-cert", "c.der", "-key", "k.pem", "-digest", "sha1",
            "-reqout", "ir.der", "-rspout", "ip.der");
        cmp(dir, "-srv_secret", "pass:1234", "-srv_ref", "99", "-secret", "pass:1234", "-ref", "3078",
            "-recipient", "/CN=Mock CA", "-reqout", "irm.der", "-rspout", "ipm.der");

        String signed = view(dir, "ir.der", "ip.der");
        // The first message starts the output with no newline before it, so exactly two pieces
        // mean one request followed by one response.
        String[] msgs = signed.split("\nPKIMessage \\{");
        assertTrue(msgs.length == 2, signed);
        assertTrue(msgs[0].contains("sender: CN=Mock CA, O=Acme\n"), signed);
        assertTrue(msgs[0].contains("1.2.840.113549.1.1.5 (SHA-1/RSA)"), signed);
        assertTrue(msgs[0].contains("PKIBody: ir [0]"), signed);
        assertTrue(msgs[0].contains("subject: CN=New, O=Acme\n"), signed);
        assertTrue(msgs[0].contains("popo: signature\n"), signed);
        // 128 bytes is the size of a signature made with a 1024-bit RSA key.
        assertTrue(msgs[0].contains("protection: (128 bytes)"), signed);
        assertTrue(msgs[1].contains("PKIBody: ip [1]"), signed);
        assertTrue(msgs[1].contains("status: 0 (accepted)\n"), signed);
        assertTrue(msgs[1].contains("certificate:\n"), signed);
        assertTrue(msgs[1].contains("extraCerts {"), signed);
        // the certificate's authority key identifier, byte for byte (its subject key identifier)
        String skid = run(dir, "openssl", "x509", "-inform", "DER", "-in", "c.der", "-noout", "-ext",
            "subjectKeyIdentifier").replaceAll("(?s).*Identifier:\\s*", "").replace(":", "").trim();
        // openssl prints the identifier as colon-separated hex after "Identifier:"; stripping
        // colons and all whitespace on both sides lets it match however cmpview wraps the bytes.
        assertTrue(msgs[1].replaceAll("\\s", "").contains("KeyIdentifier:" + skid), signed);
        // the transaction ID as openssl reads it, in the request and in the response
        Matcher tid = Pattern.compile("cont \\[ 4 \\]\\s*\n.*HEX DUMP\\]:(\\w+)")
            .matcher(run(dir, "openssl", "asn1parse", "-inform", "DER", "-in", "ir.der"));
        // The pattern takes the hex dump that asn1parse prints on the line after the header's
        // context tag [4], the transactionID; both messages must carry that same value.
        assertTrue(tid.find());
        for (String m : msgs)
            assertTrue(m.replaceAll("\\s", "").contains("transactionID:" + tid.group(1)), signed);

        // This pair has no signing certificate, so the recipient comes from -recipient and the
        // sender is identified only by the reference value.
        String mac = view(dir, "irm.der", "ipm.der");
        assertTrue(mac.contains("1.2.840.113533.7.66.13 (PasswordBasedMac)"), mac);
        assertTrue(mac.contains("recipient: CN=Mock CA\n"), mac);
        assertTrue(mac.replaceAll("\\s", "").contains("senderKID:33303738"), mac); // "3078"
        assertTrue(mac.contains("protection: (20 bytes)"), mac); // HMAC-SHA1
        assertTrue(mac.contains("PKIBody: ip [1]"), mac);

        // a certificate is no PKIMessage
        assertThrows(CodingException.class, () -> view(dir, "c.der"));
    }
}
