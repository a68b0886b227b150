/*
 * Stand-in for the payment server that the commerce client library (com.selmezo.ics) talks to; that
 * server is not rebuilt. Own code on the JDK and BouncyCastle only. On 127.0.0.1 it reads the posted
 * body, decrypts the EnvelopedData addressed to the server certificate with the server key, verifies
 * the SignedData inside against the certificate it carries, parses the name=value request and
 * computes the reply from it (ics_rcode=1, auth_auth_amount = sum of the offers' amount x quantity).
 * The reply goes back as clear text, or enveloped to the signer's certificate, with an exact
 * Content-Length.
 *
 *   java -cp ... stubs.ics.ICSServer serverCert.der serverKey.pk8 port [clear]
 */
package stubs.ics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

public class ICSServer {

    private final X509Certificate cert;
    private final PrivateKey key;
    private final boolean clear;
    private final HttpServer http;

    /** Starts on 127.0.0.1:port (0 picks a free port); clear answers in clear text, else enveloped. */
    public ICSServer(String certFile, String keyFile, int port, boolean clear) throws Exception {
        this.cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
            Files.newInputStream(Paths.get(certFile)));
        this.key = KeyFactory.getInstance("RSA").generatePrivate(
            new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(keyFile))));
        this.clear = clear;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        byte[] out;
        int status = 200;
        try {
            out = answer(ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            status = 400;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One request body in, one reply body out. */
    byte[] answer(byte[] body) throws Exception {
        CMSEnvelopedData env = new CMSEnvelopedData(mimeBody(body));
        RecipientInformation ri = env.getRecipientInfos().get(new JceKeyTransRecipientId(cert));
        if (ri == null)
            throw new SecurityException("request is not enveloped to this server");
        byte[] inner = ri.getContent(new JceKeyTransEnvelopedRecipient(key));

        CMSSignedData signed = new CMSSignedData(mimeBody(inner));
        SignerInformation si = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder =
            (X509CertificateHolder) signed.getCertificates().getMatches(si.getSID()).iterator().next();
        X509Certificate merchant = new JcaX509CertificateConverter().getCertificate(holder);
        if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(merchant)))
            throw new SecurityException("signature does not verify");
        String request = new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8);

        String reply = reply(fields(request, "\n", "="));
        if (clear)
            return reply.getBytes(StandardCharsets.UTF_8);

        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(merchant));
        byte[] der = gen.generate(new CMSProcessableByteArray(reply.getBytes(StandardCharsets.UTF_8)),
            new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build()).getEncoded();
        String head = "SCMP-Protocol-Version: v2.0\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: application/x-pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n\r\n";
        return (head + Base64.getMimeEncoder().encodeToString(der) + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** The reply computed from the request's fields: the authorised amount is the offers' sum. */
    static String reply(Map<String, String> req) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        String offer;
        for (int i = 0; (offer = req.get("offer" + i)) != null; i++) {
            Map<String, String> o = fields(offer, "^", ":");
            String qty = o.getOrDefault("quantity", "1");
            total = total.add(new BigDecimal(o.getOrDefault("amount", "0")).multiply(new BigDecimal(qty)));
        }
        return "ics_rcode=1\n"
            + "ics_rflag=SOK\n"
            + "ics_rmsg=Request was processed successfully.\n"
            + "auth_auth_amount=" + total.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + "\n";
    }

    /** Splits name/value records: "a=1\nb=2" with ("\n", "=") or "a:1^b:2" with ("^", ":"). */
    static Map<String, String> fields(String text, String record, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String r : text.split(java.util.regex.Pattern.quote(record))) {
            int at = r.indexOf(value);
            if (at > 0)
                m.put(r.substring(0, at).trim().toLowerCase(), r.substring(at + 1).trim());
        }
        return m;
    }

    /** The base64 body after the header block (up to the first empty line) of a MIME entity. */
    private static byte[] mimeBody(byte[] entity) {
        String s = new String(entity, StandardCharsets.ISO_8859_1);
        int at = s.indexOf("\r\n\r\n");
        return Base64.getMimeDecoder().decode(s.substring(at + 4).trim());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: ICSServer serverCert.der serverKey.pk8 port [clear]");
            System.exit(1);
        }
        ICSServer s = new ICSServer(args[0], args[1], Integer.parseInt(args[2]),
            args.length > 3 && args[3].equals("clear"));
        System.out.println("ICS stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }
}
