package com.dordanor.cmp;

import com.dordanor.asn.BER;
import com.dordanor.asn.CodingException;
import com.dordanor.x509.AlgorithmIdentifier;
import com.dordanor.x509.Certificate;
import com.dordanor.x509.GeneralName;
import com.dordanor.x509.Name;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/**
 * A CMP message, read for display.
 *
 * <pre>
 * PKIMessage ::= SEQUENCE {
 *   header      PKIHeader,
 *   body        PKIBody,
 *   protection  [0] PKIProtection OPTIONAL,      -- BIT STRING
 *   extraCerts  [1] SEQUENCE SIZE (1..MAX) OF Certificate OPTIONAL }
 *
 * PKIHeader ::= SEQUENCE {
 *   pvno INTEGER, sender GeneralName, recipient GeneralName,
 *   messageTime [0] GeneralizedTime OPTIONAL, protectionAlg [1] AlgorithmIdentifier OPTIONAL,
 *   senderKID [2] OCTET STRING OPTIONAL, recipKID [3] OCTET STRING OPTIONAL,
 *   transactionID [4] OCTET STRING OPTIONAL, senderNonce [5] OCTET STRING OPTIONAL,
 *   recipNonce [6] OCTET STRING OPTIONAL, freeText [7] SEQUENCE OF UTF8String OPTIONAL,
 *   generalInfo [8] SEQUENCE OF InfoTypeAndValue OPTIONAL }
 *
 * PKIBody ::= CHOICE { ir [0] CertReqMessages, ip [1] CertRepMessage, ... pollRep [26] }
 * </pre>
 * The header fields are explicitly tagged. The content of the certificate requests (ir, cr, kur,
 * krr) and responses (ip, cp, kup, ccp) is decoded; any other body is shown as its BER tree.
 */
public class PKIMessage {

  static final String[] BODY_TYPES = { "ir", "ip", "cr", "cp", "p10cr", "popdecc", "popdecr",
    "kur", "kup", "krr", "krp", "rr", "rp", "ccr", "ccp", "ckuann", "cann", "rann", "crlann",
    "pkiconf", "nested", "genm", "genp", "error", "certConf", "pollReq", "pollRep" };

  static final String[] STATUS = { "accepted", "grantedWithMods", "rejection", "waiting",
    "revocationWarning", "revocationNotification", "keyUpdateWarning" };

  static final String[] POPO = { "raVerified", "signature", "keyEncipherment", "keyAgreement" };

  static final String[] HEADER_OCTETS = { null, null, "senderKID", "recipKID", "transactionID",
    "senderNonce", "recipNonce" };

  protected BigInteger pvno = null;
  protected GeneralName sender = null;
  protected GeneralName recipient = null;
  protected Date messageTime = null;
  protected AlgorithmIdentifier protectionAlg = null;
  /** senderKID .. recipNonce by their tag numbers 2 .. 6 */
  protected byte[][] octets = new byte[7][];
  protected Vector freeText = null;
  protected Vector generalInfo = null;
  protected int bodyType = -1;
  /** The body's content, rendered as it is decoded so that a malformed body is refused at once */
  protected String content = null;
  protected byte[] protection = null;
  protected Vector extraCerts = null;


  /**
   * Reads a DER PKIMessage.
   * @throws CodingException if the input is not a PKIMessage
   */
  public PKIMessage(InputStream is)
      throws IOException, CodingException {
    BER ber = BER.parse(is);
    if (ber == null)
      throw new CodingException("No PKIMessage to parse");
    decode(ber);
  }


  private void decode(BER enc) throws CodingException {
    expect(enc, 0, BER.SEQUENCE);
    decodeHeader(expect(child(enc, 0), 0, BER.SEQUENCE));

    BER body = expect(child(enc, 1), BER.CONTEXT, -1);
    bodyType = body.getTagID();
    if (bodyType >= BODY_TYPES.length || !body.isConstructed() || body.berObjs.size() != 1)
      throw new CodingException("Not a PKIMessage body: " + body.tag);
    content = bodyToString((BER)body.berObjs.elementAt(0), 2);

    for (int i = 2; i < enc.berObjs.size(); i++) {
      BER opt = expect(child(enc, i), BER.CONTEXT, -1);
      if (opt.getTagID() == 0) {
        BER bits = expect(child(opt, 0), 0, BER.BIT_STRING);
        protection = new byte[bits.data.length - 1];
        System.arraycopy(bits.data, 1, protection, 0, protection.length);
      }
      else if (opt.getTagID() == 1) {
        BER certs = expect(child(opt, 0), 0, BER.SEQUENCE);
        extraCerts = new Vector();
        for (int j = 0; j < certs.berObjs.size(); j++)
          extraCerts.addElement(new Certificate((BER)certs.berObjs.elementAt(j)));
      }
      else
        throw new CodingException("Unexpected element in PKIMessage: " + opt.tag);
    }
  }


  private void decodeHeader(BER hdr) throws CodingException {
    pvno = new BigInteger(expect(child(hdr, 0), 0, 0x02).data);
    sender = new GeneralName(child(hdr, 1));
    recipient = new GeneralName(child(hdr, 2));

    for (int i = 3; i < hdr.berObjs.size(); i++) {
      BER field = expect(child(hdr, i), BER.CONTEXT, -1);
      BER value = child(field, 0);
      int tag = field.getTagID();
      switch (tag) {
      case 0:
        messageTime = BER.getDate(false, new String(expect(value, 0, 0x18).data));
        break;
      case 1:
        protectionAlg = new AlgorithmIdentifier(expect(value, 0, BER.SEQUENCE));
        break;
      case 2: case 3: case 4: case 5: case 6:
        octets[tag] = expect(value, 0, 0x04).getOctetString();
        break;
      case 7:
        freeText = freeText(value);
        break;
      case 8:
        generalInfo = expect(value, 0, BER.SEQUENCE).berObjs;
        break;
      default:
        throw new CodingException("Unexpected element in PKIHeader: " + field.tag);
      }
    }
  }


  /**
   * CertReqMessages (ir, cr, kur, krr) and CertRepMessage (ip, cp, kup, ccp) are decoded, any
   * other content is shown as its tree.
   */
  private String bodyToString(BER ber, int level) throws CodingException {
    StringBuffer sb = new StringBuffer();
    String pad = pad(level);

    switch (bodyType) {
    case 0: case 2: case 7: case 9:
      for (int i = 0; i < expect(ber, 0, BER.SEQUENCE).berObjs.size(); i++) {
        BER msg = expect(child(ber, i), 0, BER.SEQUENCE);
        BER req = expect(child(msg, 0), 0, BER.SEQUENCE);
        sb.append(pad + "CertReqMsg {\n");
        sb.append(pad + "  certReqId: " + new BigInteger(expect(child(req, 0), 0, 0x02).data) + "\n");
        sb.append(templateToString(expect(child(req, 1), 0, BER.SEQUENCE), level + 1));
        if (child(req, 2) != null)
          sb.append(pad + "  controls:\n" + child(req, 2).toString(level + 2) + "\n");
        for (int j = 1; j < msg.berObjs.size(); j++) {
          BER opt = child(msg, j);
          if (opt.getTagClass() == BER.CONTEXT && opt.getTagID() < POPO.length)
            sb.append(pad + "  popo: " + POPO[opt.getTagID()] + "\n");
          else
            sb.append(pad + "  regInfo:\n" + opt.toString(level + 2) + "\n");
        }
        sb.append(pad + "}\n");
      }
      return sb.toString();

    case 1: case 3: case 8: case 14:
      expect(ber, 0, BER.SEQUENCE);
      BER responses = child(ber, 0);
      if (responses != null && responses.getTagClass() == BER.CONTEXT && responses.getTagID() == 1) {
        sb.append(pad + "caPubs {\n");
        BER certs = expect(child(responses, 0), 0, BER.SEQUENCE);
        for (int i = 0; i < certs.berObjs.size(); i++)
          sb.append(new Certificate((BER)certs.berObjs.elementAt(i)).toString(level + 1) + "\n");
        sb.append(pad + "}\n");
        responses = child(ber, 1);
      }
      expect(responses, 0, BER.SEQUENCE);
      for (int i = 0; i < responses.berObjs.size(); i++) {
        BER rsp = expect(child(responses, i), 0, BER.SEQUENCE);
        sb.append(pad + "CertResponse {\n");
        sb.append(pad + "  certReqId: " + new BigInteger(expect(child(rsp, 0), 0, 0x02).data) + "\n");
        sb.append(statusToString(expect(child(rsp, 1), 0, BER.SEQUENCE), level + 1));
        for (int j = 2; j < rsp.berObjs.size(); j++) {
          BER opt = child(rsp, j);
          BER cert = opt.getTagClass() == 0 && opt.getTagID() == BER.SEQUENCE ? child(opt, 0) : null;
          if (cert != null && cert.getTagClass() == BER.CONTEXT && cert.getTagID() == 0)
            sb.append(pad + "  certificate:\n"
                      + new Certificate(expect(child(cert, 0), 0, BER.SEQUENCE)).toString(level + 2) + "\n");
          else
            sb.append(opt.toString(level + 1) + "\n");
        }
        sb.append(pad + "}\n");
      }
      return sb.toString();

    default:
      return ber.toString(level) + "\n";
    }
  }


  /**
   * CertTemplate: issuer [3] and subject [5] are Names, publicKey [6] a SubjectPublicKeyInfo
   * under an implicit tag; the other fields are shown as their trees.
   */
  private String templateToString(BER tmpl, int level) throws CodingException {
    String pad = pad(level);
    StringBuffer sb = new StringBuffer(pad + "certTemplate {\n");
    for (int i = 0; i < tmpl.berObjs.size(); i++) {
      BER field = expect(child(tmpl, i), BER.CONTEXT, -1);
      switch (field.getTagID()) {
      case 3:
        sb.append(pad + "  issuer: " + new Name(child(field, 0)) + "\n");
        break;
      case 5:
        sb.append(pad + "  subject: " + new Name(child(field, 0)) + "\n");
        break;
      case 6:
        AlgorithmIdentifier alg = new AlgorithmIdentifier(child(field, 0));
        sb.append(pad + "  publicKey: " + alg.getOID() + " (" + alg.getName() + ")\n");
        break;
      default:
        sb.append(field.toString(level + 1) + "\n");
      }
    }
    return sb.append(pad + "}\n").toString();
  }


  /** PKIStatusInfo ::= SEQUENCE { status INTEGER, statusString PKIFreeText OPTIONAL, failInfo BIT STRING OPTIONAL } */
  private String statusToString(BER info, int level) throws CodingException {
    String pad = pad(level);
    int status = new BigInteger(expect(child(info, 0), 0, 0x02).data).intValue();
    StringBuffer sb = new StringBuffer(pad + "status: " + status);
    if (status >= 0 && status < STATUS.length)
      sb.append(" (" + STATUS[status] + ")");
    sb.append("\n");
    for (int i = 1; i < info.berObjs.size(); i++) {
      BER opt = child(info, i);
      if (opt.getTagID() == BER.SEQUENCE)
        sb.append(pad + "statusString: " + freeText(opt) + "\n");
      else
        sb.append(pad + "failInfo: " + expect(opt, 0, BER.BIT_STRING).getBitString() + "\n");
    }
    return sb.toString();
  }


  /** PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String */
  private static Vector freeText(BER seq) throws CodingException {
    Vector v = new Vector();
    for (int i = 0; i < expect(seq, 0, BER.SEQUENCE).berObjs.size(); i++) {
      try {
        v.addElement(new String(expect(child(seq, i), 0, 0x0C).data, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        throw new CodingException(e.toString());
      }
    }
    return v;
  }


  /**
   * The i-th child of a constructed element, null past the last one.
   * @throws CodingException if the element is not constructed
   */
  private static BER child(BER ber, int i) throws CodingException {
    if (ber == null || !ber.isConstructed() || ber.berObjs == null)
      throw new CodingException("Not a PKIMessage: missing or primitive element");
    return i < ber.berObjs.size() ? (BER)ber.berObjs.elementAt(i) : null;
  }


  /**
   * Checks the class and number (any number if tagVal is negative) of an element.
   * @throws CodingException if the element is missing or another one
   */
  private static BER expect(BER ber, int tagClass, int tagVal) throws CodingException {
    if (ber == null)
      throw new CodingException("Not a PKIMessage: element missing");
    if (ber.getTagClass() != tagClass || (tagVal >= 0 && ber.getTagID() != tagVal)
        || (tagVal == BER.SEQUENCE && !ber.isConstructed()))
      throw new CodingException("Not a PKIMessage: unexpected element " + ber.tag);
    return ber;
  }


  private static String pad(int level) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < level; i++)
      sb.append("  ");
    return sb.toString();
  }


  public String toString() {
    StringBuffer sb = new StringBuffer("PKIMessage {\n");
    sb.append("  PKIHeader {\n");
    sb.append("    pvno: " + pvno + "\n");
    sb.append("    sender: " + sender + "\n");
    sb.append("    recipient: " + recipient + "\n");
    if (messageTime != null)
      sb.append("    messageTime: " + messageTime + "\n");
    if (protectionAlg != null)
      sb.append("    protectionAlg:\n" + protectionAlg.toString(3));
    for (int i = 2; i < octets.length; i++) {
      if (octets[i] != null)
        sb.append("    " + HEADER_OCTETS[i] + ": " + BER.toHexString(2, octets[i]));
    }
    if (freeText != null)
      sb.append("    freeText: " + freeText + "\n");
    if (generalInfo != null) {
      sb.append("    generalInfo:\n");
      for (int i = 0; i < generalInfo.size(); i++)
        sb.append(((BER)generalInfo.elementAt(i)).toString(3) + "\n");
    }
    sb.append("  }\n");

    sb.append("  PKIBody: " + BODY_TYPES[bodyType] + " [" + bodyType + "] {\n");
    sb.append(content);
    sb.append("  }\n");

    if (protection != null)
      sb.append("  protection: (" + protection.length + " bytes)" + BER.toHexString(1, protection));
    if (extraCerts != null) {
      sb.append("  extraCerts {\n");
      for (int i = 0; i < extraCerts.size(); i++)
        sb.append(((Certificate)extraCerts.elementAt(i)).toString(2) + "\n");
      sb.append("  }\n");
    }
    return sb.append("}").toString();
  }
}
