package com.dordanor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Runs programs for the tests: a main in this JVM, or a command (openssl, a tool in its own JVM) in a folder. */
public class TestSupport {

    public interface Main {
        void main(String[] args) throws Throwable;
    }

    /** Calls a main here and returns what it printed. */
    public static synchronized String out(Main main, String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.main(args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    /** Runs a command in a folder; returns its exit code, with its output (stdout and stderr) in out[0] if given. */
    public static int exec(Path dir, String[] out, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (out != null) out[0] = text;
        return rc;
    }

    /** Runs a command in a folder, fails unless it exits 0, and returns its output. */
    public static String run(Path dir, String... cmd) throws Exception {
        String[] out = new String[1];
        int rc = exec(dir, out, cmd);
        if (rc != 0) throw new AssertionError(String.join(" ", cmd) + " exited " + rc + ":\n" + out[0]);
        return out[0];
    }

    /** A port that is free now, for a server that a test starts. */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A loopback address of this run's own, whose low ports (25, 80) a test can have as root. */
    public static String loopback() {
        Random r = new Random();
        return "127.25." + (1 + r.nextInt(254)) + "." + (1 + r.nextInt(254));
    }

    /** The command that starts a main class in its own JVM, as the README starts the tools. */
    public static String[] java(String mainClass, String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
            "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
            "--add-exports", "java.base/sun.security.provider=ALL-UNNAMED",
            "--add-exports", "java.base/sun.security.pkcs=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        return cmd.toArray(new String[0]);
    }
}
