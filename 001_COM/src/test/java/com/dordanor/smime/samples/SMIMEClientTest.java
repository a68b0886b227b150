/*
 * Drives the S/MIME window end to end. Setup runs CertGen in two folders, writes each folder's
 * smime.pref pointing at its key, its certificate and a local SMTP server on port 25, and then
 * runs the window in the sender's folder to send two messages. window starts a fresh JVM under
 * xvfb-run whose main is this class's main. That main launches SMIMEClient.main, finds components
 * by type and order, sets their values on the event thread, posts action and item events as clicks
 * would, and prints what the window shows. The tests judge that printed text, the messages the
 * server took, and the saved files, which they check with openssl.
 */
package com.dordanor.smime.samples;

import static com.dordanor.TestSupport.java;
import static com.dordanor.TestSupport.loopback;
import static com.dordanor.TestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.smtp.SMTPServer;

/**
 * The S/MIME window, each run in its own JVM under xvfb-run in the folder of a smime.pref, worked by
 * {@link #main} through its components as a user would: Alice mails Bob, Bob opens what she saved.
 */
class SMIMEClientTest {

    static final String SUBJECT = "Quarterly report";
    static final String BODY = "Hello Bob,\nthe figures are in.";

    @TempDir
    static Path dir;
    /**
     * Shared by every test: the sender's folder holds the saved messages and the recipient's
     * folder holds the key that openssl decrypts with.
     */
    static Path alice, bob;
    static SMTPServer smtp;
    /**
     * Everything the sending window printed during setup, read by the first test.
     */
    static String sent;

    /** Alice sends Bob two messages with the window (3DES, then RC2 with a typed 40); the stand-in takes them. */
    @BeforeAll
    static void aliceMailsBob() throws Exception {
        alice = Files.createDirectories(dir.resolve("alice"));
        bob = Files.createDirectories(dir.resolve("bob"));
        run(alice, java("com.dordanor.tools.CertGen", "RSA", "SHA-1/RSA", "alice@example.com"));
        run(bob, java("com.dordanor.tools.CertGen", "RSA", "SHA-1/RSA", "bob@example.com"));
        // the window mails to port 25 of mailhost: a loopback address of this machine, to be had as root
        String host = loopback();
        // The server must be listening before the window runs, because the window mails on Send.
        smtp = new SMTPServer(host, 25, null);
        for (Path p : new Path[] {alice, bob}) {
            String name = p.getFileName().toString();
            // The file names follow the folder name and so match the files CertGen wrote there.
            Files.writeString(p.resolve("smime.pref"),
                "privatekey: " + name + ".pvk\ncertificate: " + name + ".cer\nmailhost: " + host + "\n");
        }
        // Arguments after the body come in threes (algorithm, key length, save file); an empty
        // length leaves the key length field as the window set it.
        sent = window(alice, "send", bob.resolve("bob.cer").toString(), SUBJECT, BODY,
            "3DES_EDE/CBC", "", alice.resolve("des.msg").toString(),
            "RC2/CBC", "40", alice.resolve("rc2.msg").toString());
    }

    @Test
    void composesSignsEncryptsSavesAndMails() throws Exception {
        assertTrue(sent.contains("to: bob@example.com\n"), sent);
        // Splitting on the phrase gives one more piece than there are occurrences, so subtracting
        // 1 counts the success messages.
        assertEquals(2, sent.split("Message mailed").length - 1, sent);
        List<SMTPServer.Message> got = smtp.messages();
        assertEquals(2, got.size());
        // the content encryption algorithm; RC2's parameter version 160 (A0) stands for 40 bits
        String[] algs = {":des-ede3-cbc\n", ":rc2-cbc\n.*SEQUENCE *\n.*INTEGER *:A0\n"};
        for (int i = 0; i < 2; i++) {
            assertEquals("alice@example.com", got.get(i).from);
            assertEquals(List.of("bob@example.com"), got.get(i).to);
            Files.writeString(bob.resolve("mailed.msg"), got.get(i).data);
            // Each message is checked twice, once as saved by the window and once as received by
            // the server.
            for (String msg : new String[] {i == 0 ? "alice/des.msg" : "alice/rc2.msg", "bob/mailed.msg"}) {
                assertTrue(Files.readString(dir.resolve(msg)).replace("\r", "").contains("\nSubject: " + SUBJECT + "\n"), msg);
                // The legacy provider holds older ciphers such as RC2; once any provider is named,
                // default has to be named too.
                run(dir, "openssl", "smime", "-decrypt", "-provider", "legacy", "-provider", "default",
                    "-in", msg, "-recip", "bob/bob.cer", "-inkey", "bob/bob.pvk", "-out", "signed.txt");
                // -noverify checks the signature but not the self-signed signer's certificate
                // chain.
                run(dir, "openssl", "smime", "-verify", "-noverify", "-in", "signed.txt", "-out", "body.txt");
                String body = Files.readString(dir.resolve("body.txt"));
                // The body follows the first CRLF CRLF, which ends the signed part's MIME headers;
                // the 4 skips that separator.
                assertEquals(BODY, body.substring(body.indexOf("\r\n\r\n") + 4), msg);
                // pk7out extracts the PKCS#7 structure and asn1parse dumps it, so the regex can
                // find the content encryption algorithm.
                String asn = run(dir, "sh", "-c", "openssl smime -pk7out -in " + msg + " | openssl asn1parse");
                assertTrue(java.util.regex.Pattern.compile(algs[i]).matcher(asn).find(), msg + " " + algs[i] + "\n" + asn);
            }
        }
    }

    @Test
    void opensASavedMessageAndShowsItsProperties() throws Exception {
        // Runs in the recipient's folder, so that folder's smime.pref supplies the key that opens
        // the sender's RC2 message.
        String out = window(bob, "open", alice.resolve("rc2.msg").toString());
        assertTrue(out.contains("body: " + BODY + "\n"), out);
        assertTrue(out.contains("Signed: Yes\nSignature Verified: Yes\nEncrypted: Yes\nEncryption Algorithm: RC2"), out);
    }

    @Test
    void opensAClearSignedLatin1MessageAndVerifiesIt() throws Exception {
        Files.write(alice.resolve("latin1.txt"),
            "Content-Type: text/plain; charset=iso-8859-1\r\n\r\nCaf\u00e9 cr\u00e8me\r\n".getBytes(StandardCharsets.ISO_8859_1));
        // -keyform DER is given because openssl would otherwise read the .pvk key as PEM.
        run(alice, "openssl", "smime", "-sign", "-md", "sha1", "-in", "latin1.txt", "-signer", "alice.cer",
            "-inkey", "alice.pvk", "-keyform", "DER", "-out", "latin1.msg");
        String out = window(bob, "open", alice.resolve("latin1.msg").toString());
        assertTrue(out.contains("Signed: Yes\nSignature Verified: Yes\n"), out);
    }

    @Test
    void showsThePreferences() throws Exception {
        String out = window(alice, "prefs");
        assertTrue(out.contains("Your Certificate: alice.cer\nPrivate Key File: alice.pvk\n"), out);
    }

    /** Runs the window under xvfb-run in folder, worked by main below; returns what it printed. */
    static String window(Path folder, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(java(SMIMEClientTest.class.getName(), args)));
        // file dialogs drawn by AWT itself (not GTK), whose file name field and buttons are components
        cmd.add(1, "-Dsun.awt.disableGtkFileDialogs=true");
        cmd.addAll(0, List.of("xvfb-run", "-a"));
        return run(folder, cmd.toArray(new String[0]));
    }

    /**
     * In the window's JVM: starts SMIMEClient as its main does and works it. send recipientCert subject
     * body (algorithm keyLength file)..., open file, or prefs; prints what the window shows.
     */
    public static void main(String[] args) throws Exception {
        try {
            work(args);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
        // An explicit exit is needed because the window's AWT threads would otherwise keep this
        // JVM alive.
        System.exit(0);
    }

    static void work(String[] args) throws Exception {
        SMIMEClient.main(new String[0]);
        // SMIMEClient.main hands back no frame, so the frame is found among the showing windows.
        Frame f = (Frame) waitFor(w -> w instanceof SMIMEClient);
        // Text fields come in depth-first order; the code below relies on index 0 being the
        // recipient, 1 the subject and 2 the key length.
        List<TextField> fields = all(f, TextField.class);
        if (args[0].equals("send")) {
            // For two messages args has 10 entries, so i takes the values 4 and 7 and stops at 10.
            for (int i = 4; i < args.length; i += 3) {
                String alg = args[i], length = args[i + 1], file = args[i + 2];
                press(button(f, "To..."));
                fileDialog(args[1]);
                TextArea body = all(f, TextArea.class).get(0);
                Choice enc = all(f, Choice.class).get(1);
                onEdt(() -> {
                    fields.get(1).setText(args[2]);
                    body.setText(args[3]);
                    for (Checkbox c : all(f, Checkbox.class)) {
                        c.setState(true);
                    }
                    enc.select(alg);
                });
                // Choice.select fires no ItemEvent, so one is posted to run the window's listener
                // for the new algorithm.
                post(new ItemEvent(enc, ItemEvent.ITEM_STATE_CHANGED, alg, ItemEvent.SELECTED));
                if (!length.isEmpty()) {
                    // The event queue is first in, first out, so this runs only after the posted
                    // item event is handled, and the length is typed after the window has reacted
                    // to the algorithm.
                    onEdt(() -> fields.get(2).setText(length));
                }
                press(button(f, "Send"));
                fileDialog(file);
                // The first label of the Success dialog carries the text that the first test
                // counts.
                Dialog done = (Dialog) waitFor(w -> w instanceof Dialog && "Success".equals(((Dialog) w).getTitle()));
                System.out.println("to: " + fields.get(0).getText());
                System.out.println(all(done, Label.class).get(0).getText());
                press(button(done, "OK"));
            }
        } else if (args[0].equals("open")) {
            press(menuItem(f, "Open..."));
            fileDialog(args[1]);
            Dialog props = (Dialog) waitFor(w -> w instanceof PropertiesDialog);
            System.out.println("body: " + all(f, TextArea.class).get(0).getText());
            List<Label> labels = all(props, Label.class);
            // Labels come in name and value pairs; the i + 1 bound skips an odd trailing label.
            for (int i = 0; i + 1 < labels.size(); i += 2) {
                System.out.println(labels.get(i).getText() + ": " + labels.get(i + 1).getText());
            }
        } else {
            press(menuItem(f, "Preferences ..."));
            Dialog prefs = (Dialog) waitFor(w -> w instanceof SMIMEPrefDialog);
            List<TextField> tf = all(prefs, TextField.class);
            System.out.println("Your Certificate: " + tf.get(0).getText());
            System.out.println("Private Key File: " + tf.get(1).getText());
            press(button(prefs, "Save"));
        }
    }

    /**
     * Collects matches depth-first in component order and descends into every container, including
     * one that itself matched; the index lookups above depend on this order.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                found.addAll(all((Container) k, type));
            }
        }
        return found;
    }

    static Button button(Container c, String label) {
        // Returns the first button with exactly this label, and throws NoSuchElementException if
        // there is none.
        return all(c, Button.class).stream().filter(b -> b.getLabel().equals(label)).findFirst().orElseThrow();
    }

    static MenuItem menuItem(Frame f, String label) {
        // Only the first menu of the menu bar is searched.
        for (int i = 0; i < f.getMenuBar().getMenu(0).getItemCount(); i++) {
            if (f.getMenuBar().getMenu(0).getItem(i).getLabel().equals(label)) {
                return f.getMenuBar().getMenu(0).getItem(i);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    static void press(Object source) {
        // The event carries the source's own action command, as a click would; press returns
        // before any listener runs.
        String command = source instanceof Button ? ((Button) source).getActionCommand() : ((MenuItem) source).getActionCommand();
        post(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
    }

    static void post(java.awt.AWTEvent e) {
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /** In the file dialog the window shows, types path as the file name and presses Open or Save. */
    static void fileDialog(String path) throws Exception {
        FileDialog fd = (FileDialog) waitFor(w -> w instanceof FileDialog);
        // A one-element array carries the button out of the lambda.
        Button[] ok = new Button[1];
        onEdt(() -> { // once shown, with all its components
            List<TextField> fields = all(fd, TextField.class);
            // The last text field is taken as the file name field and the first button as Open or
            // Save.
            fields.get(fields.size() - 1).setText(path);
            ok[0] = all(fd, Button.class).get(0);
        });
        press(ok[0]);
        // Waiting for the dialog to close lets the next step see the window's reaction to the
        // chosen file.
        while (fd.isShowing()) {
            Thread.sleep(50);
        }
    }

    static Window waitFor(Predicate<Window> which) throws Exception {
        // 600 rounds of 50 ms give about 30 seconds before failing.
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && which.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window shown");
    }
}
