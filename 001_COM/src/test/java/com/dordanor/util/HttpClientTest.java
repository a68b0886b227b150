/*
 * Checks HttpClient against a local JDK HttpServer, first through an HTTP proxy and then through a
 * SOCKS server, both started as external processes, and then directly against a reply that
 * declares no length. The origin echoes the method, the remote port it saw and the body. This lets
 * the test tell whether a request came straight from the client's own socket and whether the body
 * arrived byte for byte. Each request follows connect, then get or postBody, then getResponse,
 * then close.
 */
package com.dordanor.util;

import static com.dordanor.TestSupport.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpClientTest {

    @Test
    void getsAndPostsThroughAnHttpProxyAndASocksServer(@TempDir Path dir) throws Exception {
        // the origin answers with the method, the port it was reached from and the request body
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            byte[] body = (ex.getRequestMethod() + " " + ex.getRemoteAddress().getPort() + " "
                + new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1")).getBytes("ISO-8859-1");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        origin.start();
        int proxyPort = freePort(), socksPort = freePort();
        // Both servers listen on loopback only, on ports taken from freePort, and write their
        // output to one log file in the temporary directory.
        Files.writeString(dir.resolve("proxy.conf"), "Port " + proxyPort + "\nListen 127.0.0.1\nAllow 127.0.0.1\n");
        File log = dir.resolve("servers.log").toFile();
        Process proxy = new ProcessBuilder("tinyproxy", "-d", "-c", "proxy.conf").directory(dir.toFile())
            .redirectErrorStream(true).redirectOutput(log).start();
        Process socks = new ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", "" + socksPort)
            .redirectErrorStream(true).redirectOutput(log).start();
        try {
            // The external servers start asynchronously, so the test waits until each accepts a
            // connection.
            waitForPort(proxyPort);
            waitForPort(socksPort);
            URL url = new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/status");
            for (boolean viaSocks : new boolean[] {false, true}) {
                HttpClient client = new HttpClient(url);
                if (viaSocks) client.setSocks("127.0.0.1", socksPort);
                else client.setProxy("127.0.0.1", proxyPort);

                client.connect();
                client.get();
                String[] got = new String(client.getResponse()).split(" ");
                // If the origin reports the client's own local port, no proxy or SOCKS hop was in
                // between.
                int ours = client.socket.getLocalPort();
                client.close();
                assertEquals("GET", got[0]);
                assertNotEquals("" + ours, got[1], "the origin was reached directly");

                client.connect();
                // é and ÿ are one byte each in ISO-8859-1, so form.length() is also the byte count
                // sent as Content-length; the comparison below checks that they arrive unchanged.
                String form = "a=\u00e9\u00ff&b=2";
                client.postBody("Content-length: " + form.length() + "\r\n\r\n" + form);
                String body = new String(client.getResponse(), "ISO-8859-1");
                client.close();
                // replaceFirst removes the port field, which differs on every connection.
                assertEquals("POST " + form, body.replaceFirst(" \\d+", ""), "through SOCKS: " + viaSocks);
            }
        } finally {
            proxy.destroy();
            socks.destroy();
            origin.stop(0);
        }
    }

    @Test
    void readsABodySentWithoutALength() throws Exception {
        // an HTTP/1.0 reply without Content-Length ends where the server closes the connection
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            // A length of 0 tells the JDK server that the body length is not known in advance.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("hello".getBytes("ISO-8859-1"));
            ex.close();
        });
        origin.start();
        try {
            HttpClient client = new HttpClient(new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/"));
            client.connect();
            client.get();
            assertEquals("hello", new String(client.getResponse(), "ISO-8859-1"));
            client.close();
        } finally {
            origin.stop(0);
        }
    }

    /**
     * Makes up to 101 attempts with 100 ms sleeps between them, about ten seconds, and then
     * rethrows the last connection error.
     */
    static void waitForPort(int port) throws Exception {
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }
}
