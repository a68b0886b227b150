/*
 * Runs the BER tree printer in-process on a self-signed certificate made by openssl, passing the
 * same file twice, so each argument must print as its own tree. The checks rely on the printer's
 * line format: tag class and number in brackets, CONSTRUCTED and an opening brace for nested
 * elements, and the decoded value after primitive ones.
 */
package com.dordanor.tools;

import static com.dordanor.TestSupport.out;
import static com.dordanor.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class berviewTest {

    @Test
    void printsTheTreeOfEachFile(@TempDir Path dir) throws Exception {
        run(dir, "openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "k.pem",
            "-outform", "DER", "-out", "cert.der", "-subj", "/CN=Test/O=Acme/C=US", "-days", "30");
        String cert = dir.resolve("cert.der").toString();
        String tree = out(berview::main, cert, cert);
        assertTrue(tree.startsWith("[UNIVERSAL 16] CONSTRUCTED {"), tree);
        assertTrue(tree.contains("[UNIVERSAL 6] 1.2.840.113549.1.1.1"), tree); // rsaEncryption
        assertTrue(tree.contains("[CONTEXT 0] CONSTRUCTED {"), tree);
        assertTrue(tree.contains("[UNIVERSAL 19] US"), tree);
        // issuer and subject of each of the two files
        assertEquals(4, tree.split("\\[UNIVERSAL 12\\] Acme", -1).length - 1);
    }
}
