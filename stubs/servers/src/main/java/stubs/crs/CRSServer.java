/*
 * Stand-in for the CRS certification authority that the CRS tools (com.dordanor.tools.CRSCertRequest,
 * CRSCertRequest2, CRSGetCertInitial, CRSGetCert, CRSGetCRL, CRSRevReq) post to, which can't be had. Own code
 * on the JDK and BouncyCastle only, never the project's code.
 *
 * Each request is an HTTP POST of a PKCS#7 SignedData signed by the RA, with the authenticated attributes
 * messageType, transactionId and senderNonce, whose content is an EnvelopedData to this CA holding the
 * message. The stand-in verifies the RA's signature, decrypts with the CA key and does the CA's work:
 * issues a certificate for a PKCS#10 (at once when the request carries the CA's challenge password, else it
 * answers pending and issues on the first GetCertInitial poll), finds certificates by issuer and serial,
 * revokes, and returns a CRL of what it revoked. Each answer is a SignedData signed by the CA with
 * messageType, transactionId, pkiStatus, failInfo, senderNonce and recipientNonce; a successful one holds an
 * EnvelopedData to the RA of a degenerate SignedData carrying the certificates or the CRL.
 *
 * java -cp 'stubs/servers/target/classes:stubs/servers/target/lib/*' stubs.crs.CRSServer
 *      ca.cer ca.pvk ra.cer challenge [host[:port]]      (certificates and PKCS#8 key in DER; 127.0.0.1:80)
 */
package stubs.crs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.CollectionStore;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a small HTTP certification authority: handle passes each POST body to answer, which checks
 * the RA's signature, decrypts the enveloped request with the CA key and branches on messageType
 * to issue, poll, look up, revoke or list revocations. Each branch returns through reply, which
 * signs a CertRep with the request's digest and, on success, envelopes the certs output to the RA
 * with the request's cipher. The issued, pending, revoked and reasons collections live only in
 * memory and are shared by all requests; handle is synchronized, so one request changes them at a
 * time. A PKCS#10 without the challenge password waits in pending for a GetCertInitial with its
 * transaction id, CA name and subject.
 */
public class CRSServer implements HttpHandler {

    static final Provider BC = new BouncyCastleProvider();

    // Authenticated attributes, with the ids and values SCEP (CRS's successor) gives them
    static final String ID = "2.16.840.1.113733.1.9.";
    static final ASN1ObjectIdentifier MESSAGE_TYPE = new ASN1ObjectIdentifier(ID + 2),
        PKI_STATUS = new ASN1ObjectIdentifier(ID + 3), FAIL_INFO = new ASN1ObjectIdentifier(ID + 4),
        SENDER_NONCE = new ASN1ObjectIdentifier(ID + 5), RECIPIENT_NONCE = new ASN1ObjectIdentifier(ID + 6),
        TRANS_ID = new ASN1ObjectIdentifier(ID + 7);
    static final String CERT_REP = "3", PKCS_REQ = "19", GET_CERT_INITIAL = "20", GET_CERT = "21",
        GET_CRL = "22", REV_REQ = "23";
    static final String SUCCESS = "0", PENDING = "1", FAILURE = "2";
    static final String BAD_MESSAGE_CHECK = "1", BAD_REQUEST = "2", BAD_CERT_ID = "4";

    final X509CertificateHolder caCert, raCert;
    final X509Certificate caX509, raX509;
    final PrivateKey caKey;
    final String challenge;
    final SecureRandom random = new SecureRandom();
    final List<X509CertificateHolder> issued = new ArrayList<>();
    final Map<String, PKCS10CertificationRequest> pending = new HashMap<>();   // by transaction id
    final Map<BigInteger, Date> revoked = new LinkedHashMap<>();
    final Map<BigInteger, Integer> reasons = new HashMap<>();

    CRSServer(Path caCert, Path caKey, Path raCert, String challenge) throws Exception {
        JcaX509CertificateConverter conv = new JcaX509CertificateConverter().setProvider(BC);
        this.caCert = new X509CertificateHolder(Files.readAllBytes(caCert));
        this.raCert = new X509CertificateHolder(Files.readAllBytes(raCert));
        this.caX509 = conv.getCertificate(this.caCert);
        this.raX509 = conv.getCertificate(this.raCert);
        this.caKey = KeyFactory.getInstance(caX509.getPublicKey().getAlgorithm(), BC)
            .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(caKey)));
        this.challenge = challenge;
    }

    /** Starts the CA on an address; stop it with the returned server's stop(0). */
    public static HttpServer start(InetSocketAddress addr, Path caCert, Path caKey, Path raCert, String challenge)
            throws Exception {
        HttpServer server = HttpServer.create(addr, 0);
        server.createContext("/", new CRSServer(caCert, caKey, raCert, challenge));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("usage: CRSServer caCert caKey raCert challenge [host[:port]]");
            System.exit(1);
        }
        String[] hp = (args.length > 4 ? args[4] : "127.0.0.1:80").split(":");
        InetSocketAddress addr = new InetSocketAddress(hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : 80);
        start(addr, Path.of(args[0]), Path.of(args[1]), Path.of(args[2]), args[3]);
        System.out.println("CRS stand-in CA listening on " + addr);
    }

    public synchronized void handle(HttpExchange ex) throws java.io.IOException {
        byte[] reply;
        try {
            reply = answer(ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-pki-message");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /** One request and what its answer is built from. */
    class Request {
        ASN1Encodable transId;
        ASN1OctetString senderNonce;
        String digest;
        ASN1ObjectIdentifier cipher;
    }

    byte[] answer(byte[] body) throws Exception {
        CMSSignedData msg = new CMSSignedData(body);
        SignerInformation signer = msg.getSignerInfos().getSigners().iterator().next();
        AttributeTable attrs = signer.getSignedAttributes();
        Request q = new Request();
        q.transId = value(attrs, TRANS_ID);
        q.senderNonce = (ASN1OctetString) value(attrs, SENDER_NONCE);
        q.digest = new DefaultAlgorithmNameFinder().getAlgorithmName(signer.getDigestAlgorithmID());
        if (!signer.getSID().match(raCert)
                || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(raCert))) {
            return reply(q, FAILURE, BAD_MESSAGE_CHECK, null);
        }
        CMSEnvelopedData env = new CMSEnvelopedData((byte[]) msg.getSignedContent().getContent());
        RecipientInformation ri = env.getRecipientInfos().get(new JceKeyTransRecipientId(caX509));
        if (ri == null) return reply(q, FAILURE, BAD_MESSAGE_CHECK, null);
        q.cipher = new ASN1ObjectIdentifier(env.getEncryptionAlgOID());
        byte[] inner = ri.getContent(new JceKeyTransEnvelopedRecipient(caKey).setProvider(BC));
        String type = ((ASN1String) value(attrs, MESSAGE_TYPE)).getString();
        X500Name ca = caCert.getSubject();

        if (type.equals(PKCS_REQ)) {
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(inner);
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC)
                    .build(csr.getSubjectPublicKeyInfo()))) {
                return reply(q, FAILURE, BAD_MESSAGE_CHECK, null);
            }
            org.bouncycastle.asn1.pkcs.Attribute[] pw = csr.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_challengePassword);
            if (pw.length > 0 && challenge.equals(
                    ((ASN1String) pw[0].getAttrValues().getObjectAt(0)).getString())) {
                return reply(q, SUCCESS, null, certs(issue(csr), null));
            }
            pending.put(String.valueOf(q.transId), csr);   // waits for approval: given on the first poll
            return reply(q, PENDING, null, null);
        }
        if (type.equals(GET_CERT_INITIAL)) {   // IssuerAndSubject
            ASN1Sequence s = ASN1Sequence.getInstance(inner);
            PKCS10CertificationRequest csr = pending.get(String.valueOf(q.transId));
            if (csr == null || !X500Name.getInstance(s.getObjectAt(0)).equals(ca)
                    || !X500Name.getInstance(s.getObjectAt(1)).equals(csr.getSubject())) {
                return reply(q, FAILURE, BAD_CERT_ID, null);
            }
            pending.remove(String.valueOf(q.transId));
            return reply(q, SUCCESS, null, certs(issue(csr), null));
        }
        if (type.equals(GET_CERT)) {   // IssuerAndSerialNumber
            X509CertificateHolder cert = find(IssuerAndSerialNumber.getInstance(inner));
            if (cert == null) return reply(q, FAILURE, BAD_CERT_ID, null);
            return reply(q, SUCCESS, null, certs(cert, null));
        }
        if (type.equals(GET_CRL)) {    // SEQUENCE { issuer Name, time GeneralizedTime }: the CA's current CRL
            if (!X500Name.getInstance(ASN1Sequence.getInstance(inner).getObjectAt(0)).equals(ca)) {
                return reply(q, FAILURE, BAD_CERT_ID, null);
            }
            Date now = new Date();
            X509v2CRLBuilder crl = new X509v2CRLBuilder(ca, now);
            crl.setNextUpdate(new Date(now.getTime() + 24L * 3600 * 1000));
            for (Map.Entry<BigInteger, Date> e : revoked.entrySet()) {
                crl.addCRLEntry(e.getKey(), e.getValue(), reasons.get(e.getKey()));
            }
            return reply(q, SUCCESS, null, certs(null, crl.build(signer("SHA1"))));
        }
        if (type.equals(REV_REQ)) {    // SEQUENCE { IssuerAndSerialNumber, reason ENUMERATED }
            ASN1Sequence s = ASN1Sequence.getInstance(inner);
            X509CertificateHolder cert = find(IssuerAndSerialNumber.getInstance(s.getObjectAt(0)));
            if (cert == null) return reply(q, FAILURE, BAD_CERT_ID, null);
            revoked.put(cert.getSerialNumber(), new Date(System.currentTimeMillis() / 1000 * 1000));
            reasons.put(cert.getSerialNumber(), ASN1Enumerated.getInstance(s.getObjectAt(1)).intValueExact());
            return reply(q, SUCCESS, null, certs(cert, null));
        }
        return reply(q, FAILURE, BAD_REQUEST, null);
    }

    static ASN1Encodable value(AttributeTable attrs, ASN1ObjectIdentifier id) {
        Attribute a = attrs == null ? null : attrs.get(id);
        return a == null ? null : a.getAttrValues().getObjectAt(0);
    }

    X509CertificateHolder find(IssuerAndSerialNumber ias) {
        for (X509CertificateHolder c : issued) {
            if (c.getIssuer().equals(ias.getName()) && c.getSerialNumber().equals(ias.getSerialNumber().getValue())) {
                return c;
            }
        }
        return null;
    }

    ContentSigner signer(String digest) throws Exception {
        return new JcaContentSignerBuilder(digest + "with" + caKey.getAlgorithm()).setProvider(BC).build(caKey);
    }

    /** Issues a certificate for the request's subject and key, signed by the CA. */
    X509CertificateHolder issue(PKCS10CertificationRequest csr) throws Exception {
        Date now = new Date();
        X509CertificateHolder cert = new X509v3CertificateBuilder(caCert.getSubject(), new BigInteger(63, random),
            now, new Date(now.getTime() + 365L * 24 * 3600 * 1000), csr.getSubject(), csr.getSubjectPublicKeyInfo())
            .build(signer("SHA1"));
        issued.add(cert);
        return cert;
    }

    /** A degenerate SignedData (no signers) of a certificate and/or a CRL. */
    static byte[] certs(X509CertificateHolder cert, X509CRLHolder crl) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        if (cert != null) gen.addCertificates(new CollectionStore<>(Collections.singletonList(cert)));
        if (crl != null) gen.addCRL(crl);
        return gen.generate(new CMSAbsentContent()).getEncoded(ASN1Encoding.DER);
    }

    /**
     * The CertRep: signed by the CA with the request's digest; a success holds its content enveloped to the
     * RA with the request's cipher, a pending or failure answer holds none.
     */
    byte[] reply(Request q, String status, String failInfo, byte[] content) throws Exception {
        Hashtable<ASN1ObjectIdentifier, Attribute> a = new Hashtable<>();
        put(a, MESSAGE_TYPE, new DERPrintableString(CERT_REP));
        put(a, PKI_STATUS, new DERPrintableString(status));
        if (failInfo != null) put(a, FAIL_INFO, new DERPrintableString(failInfo));
        if (q.transId != null) put(a, TRANS_ID, q.transId);
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        put(a, SENDER_NONCE, new DEROctetString(nonce));
        if (q.senderNonce != null) put(a, RECIPIENT_NONCE, q.senderNonce);

        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
            .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(a)))
            .build(signer(q.digest), caX509));
        gen.addCertificate(caCert);
        if (content == null) return gen.generate(new CMSAbsentContent(), false).getEncoded(ASN1Encoding.DER);

        CMSEnvelopedDataGenerator env = new CMSEnvelopedDataGenerator();
        env.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(raX509).setProvider(BC));
        byte[] enveloped = env.generate(new CMSProcessableByteArray(content),
            new JceCMSContentEncryptorBuilder(q.cipher).setProvider(BC).build())
            .toASN1Structure().getEncoded(ASN1Encoding.DER);
        return gen.generate(new CMSProcessableByteArray(enveloped), true).getEncoded(ASN1Encoding.DER);
    }

    static void put(Hashtable<ASN1ObjectIdentifier, Attribute> a, ASN1ObjectIdentifier id, ASN1Encodable v) {
        a.put(id, new Attribute(id, new DERSet(v)));
    }
}
