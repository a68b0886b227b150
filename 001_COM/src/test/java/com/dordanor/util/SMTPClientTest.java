/*
 * Tests SMTPClient twice: against a stub SMTP server that records what it receives, and against a
 * hand-written socket server that answers a fixed script. The first case checks sender, recipient
 * and that the message lines come back unchanged. The second checks that a multi-line refusal
 * becomes an IOException carrying the reply text.
 */
package com.dordanor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import org.junit.jupiter.api.Test;
import stubs.smtp.SMTPServer;

class SMTPClientTest {

    @Test
    void sendsAMessageTheServerReceivesIntact() throws Exception {
        SMTPServer server = new SMTPServer("127.0.0.1", 0, null);
        try {
            // Lines beginning with a dot, including a lone dot, have to survive the data phase,
            // where a lone dot would otherwise end the message early.
            String[] lines = {"Subject: test", "", "first line", ".starts with a dot", ".", "last"};
            SMTPClient client = new SMTPClient("127.0.0.1", server.getPort(), "bob@example.com", "alice@example.com", lines);
            client.sendMessage();

            List<SMTPServer.Message> got = server.messages();
            assertEquals(1, got.size());
            assertEquals("alice@example.com", got.get(0).from);
            assertEquals(List.of("bob@example.com"), got.get(0).to);
            assertEquals(String.join("\r\n", lines) + "\r\n", got.get(0).data);
        } finally {
            server.close();
        }
    }

    @Test
    void readsMultiLineRepliesAndFailsOnARefusal() throws Exception {
        // a server that refuses the recipient over two lines
        try (ServerSocket ss = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    OutputStream out = s.getOutputStream();
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    out.write("220 hi\r\n".getBytes());
                    for (String reply : new String[] {"250 hi", "250 ok", "550-no such\r\n550 user"}) {
                        in.readLine();
                        out.write((reply + "\r\n").getBytes());
                    }
                    in.readLine();
                } catch (IOException e) {
                    // the test fails on its own side
                }
            });
            t.start();
            SMTPClient client = new SMTPClient("127.0.0.1", ss.getLocalPort(), "x@example.com", "a@example.com", new String[] {"m"});
            IOException e = assertThrows(IOException.class, client::sendMessage);
            assertEquals("550-no such\n550 user\n", e.getMessage());
            client.close();
            t.join();
        }
    }
}
