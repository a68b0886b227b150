/*
 * Stand-in for the mail (SMTP) server that com.dordanor.util.SMTPClient and the S/MIME window's
 * P7Composer.mail send to; no real mail server can be had here. JDK only. It takes a session as they
 * speak it (a greeting, bare HELO or HELO/EHLO with a name, MAIL FROM, RCPT TO, DATA ending in a line
 * holding only ".", QUIT or a plain close; lines ending in LF or CRLF; one-line replies) and keeps every
 * message it receives: in memory for reading back with messages(), and, when a folder is given, each
 * data part as a file 1.eml, 2.eml, ... there. Nothing is relayed.
 *
 *   java -cp stubs/servers/target/classes stubs.smtp.SMTPServer host port [folder]
 */
package stubs.smtp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SMTPServer {

    /** One message received: the envelope sender and recipients, and the data with its dots unstuffed. */
    public static class Message {
        public final String from;
        public final List<String> to;
        public final String data;

        Message(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }

    private final ServerSocket server;
    private final Path folder;
    private final List<Message> messages = new ArrayList<>();

    /** Listens on host:port (port 0 picks a free one); folder may be null. */
    public SMTPServer(String host, int port, Path folder) throws IOException {
        this.folder = folder;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread t = new Thread(this::acceptLoop, "smtp-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The messages received so far, oldest first. */
    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> session(s), "smtp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void session(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            reply(out, "220 stand-in SMTP server ready");
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = readLine(in)) != null) {
                String cmd = strip(line);
                String verb = cmd.length() >= 4 ? cmd.substring(0, 4).toUpperCase() : cmd.toUpperCase();
                if (verb.equals("HELO") || verb.equals("EHLO") || verb.equals("NOOP")) {
                    reply(out, "250 OK");
                } else if (verb.equals("RSET")) {
                    from = null;
                    to = new ArrayList<>();
                    reply(out, "250 OK");
                } else if (verb.equals("MAIL") && cmd.toUpperCase().startsWith("MAIL FROM:")) {
                    from = address(cmd);
                    to = new ArrayList<>();
                    reply(out, "250 OK");
                } else if (verb.equals("RCPT") && cmd.toUpperCase().startsWith("RCPT TO:")) {
                    if (from == null) {
                        reply(out, "503 MAIL first");
                    } else {
                        to.add(address(cmd));
                        reply(out, "250 OK");
                    }
                } else if (verb.equals("DATA")) {
                    if (to.isEmpty()) {
                        reply(out, "503 RCPT first");
                        continue;
                    }
                    reply(out, "354 End data with <LF>.<LF>");
                    StringBuilder data = new StringBuilder();
                    while ((line = readLine(in)) != null && !strip(line).equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line);
                    }
                    if (line == null) {
                        return;
                    }
                    keep(new Message(from, to, data.toString()));
                    from = null;
                    to = new ArrayList<>();
                    reply(out, "250 OK message kept");
                } else if (verb.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "500 Command not recognized");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private synchronized void keep(Message m) throws IOException {
        messages.add(m);
        if (folder != null) {
            Files.write(folder.resolve(messages.size() + ".eml"), m.data.getBytes(StandardCharsets.ISO_8859_1));
        }
        System.out.println("message " + messages.size() + " from " + m.from + " to " + m.to);
    }

    /** The address after the colon, without angle brackets. */
    private static String address(String cmd) {
        String a = cmd.substring(cmd.indexOf(':') + 1).trim();
        if (a.startsWith("<") && a.indexOf('>') > 0) {
            a = a.substring(1, a.indexOf('>'));
        }
        return a;
    }

    private static String strip(String line) {
        int n = line.length();
        while (n > 0 && (line.charAt(n - 1) == '\n' || line.charAt(n - 1) == '\r')) {
            n--;
        }
        return line.substring(0, n);
    }

    /** A line with its line end, as ISO-8859-1; null at the end of input. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            buf.write(c);
            if (c == '\n') {
                break;
            }
        }
        return buf.size() == 0 ? null : buf.toString(StandardCharsets.ISO_8859_1);
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SMTPServer host port [folder]");
            System.exit(1);
        }
        Path folder = args.length > 2 ? Paths.get(args[2]) : null;
        if (folder != null) {
            Files.createDirectories(folder);
        }
        SMTPServer s = new SMTPServer(args[0], Integer.parseInt(args[1]), folder);
        System.out.println("SMTP stand-in on " + args[0] + ":" + s.getPort());
        Thread.currentThread().join();
    }
}
