/*
 * Holds a set of general names in five lists, one for each name form (RFC 822 name, DNS name, URI,
 * IP address, registered ID), and converts them to and from DER/BER. Names come in through the add
 * methods or the decoding constructor, and both store them as Strings; IP addresses and registered
 * IDs keep their raw bytes as one ISO-8859-1 char per byte. For encoding, getASN1Template
 * DER-encodes each name on its own through encodeName and gathers the results into one list
 * container tagged with the caller's special value. getDERLen sizes that list and getDEREncoding
 * writes it out, and the template built for it is cached between those two calls and dropped after
 * each write.
 */
package COM.rsa.cert;

import COM.rsa.asn1.ASN1;
import COM.rsa.asn1.ASN1Container;
import COM.rsa.asn1.ASN1Lengths;
import COM.rsa.asn1.ASN1Template;
import COM.rsa.asn1.ASN_Exception;
import COM.rsa.asn1.ChoiceContainer;
import COM.rsa.asn1.EncodedContainer;
import COM.rsa.asn1.EndContainer;
import COM.rsa.asn1.IA5StringContainer;
import COM.rsa.asn1.OIDContainer;
import COM.rsa.asn1.OctetStringContainer;
import COM.rsa.asn1.OfContainer;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class GeneralNames implements Cloneable, Serializable {


    /**
     * Tag value for RFC 822 names; it is used with DNSNAME_SPECIAL, URL_SPECIAL and
     * IPADDRESS_SPECIAL below when each name form is built as its own container.
     */
    public static final int RFC822NAME_SPECIAL = 2097153;
    public static final int DNSNAME_SPECIAL = 2097154;
    public static final int URL_SPECIAL = 2097158;
    public static final int IPADDRESS_SPECIAL = 2097159;
    public static final int REGISTEREDID_SPECIAL = 2097160;
    /**
     * One Vector per name form, indexed 0 RFC 822, 1 DNS, 2 URI, 3 IP address, 4 registered ID.
     * The index is also the case number that encodeName switches on. The Vectors are created here
     * so that every constructor, the decoding one included, can add to them at once.
     */
    private Vector[] nameForms = createVectorArray(5);


    /**
     * Creates an empty general name.
     */
    public GeneralNames() {
        super();
    }

    /*
     * Creates a vector array.
     */
    private Vector[] createVectorArray(int numElements) {
        // Each slot gets its own empty Vector, so the add methods and getters never see a null
        // slot.
        Vector[] RVal = new Vector[numElements];
        for (int i = 0; i < numElements; i++)
            RVal[i] = new Vector();
        return RVal;
    }

    /*
    * Add an RFC822 name.
     */
    public void addRFC822Name(String rfc822Name) {
        // Null is ignored, so the lists hold only non-null Strings, which equals relies on when it
        // calls equals on each element.
        if (rfc822Name != null)
            this.nameForms[0].addElement(rfc822Name);
    }

    /**
     * Add a DNS name.
     * Can appear multiple times.
     *
     * @param dnsName a DNS name.
     */
    public void addDNSName(String dnsName) {
        if (dnsName != null)
            this.nameForms[1].addElement(dnsName);
    }

    /**
     * Add a uniform resource identifier.
     * Can appear multiple times.
     *
     * @param url a URL.
     */
    public void addUniformResourceIdentifier(String url) {
        if (url != null)
            this.nameForms[2].addElement(url);
    }

    /**
     * Add an IP address.
     * Can appear multiple times.
     *
     * @param ipAddress IP address.
     */
    public void addIPAddress(byte[] ipAddress) {
        // The bytes are held as a String with one char per byte (ISO-8859-1). encodeName turns
        // them back into the same bytes.
        if (ipAddress != null)
            this.nameForms[3].addElement(new String(ipAddress, StandardCharsets.ISO_8859_1));
    }

    /**
     * Add a registered ID.
     * Can appear multiple times.
     *
     * @param oid  an OID.
     */

    public void addRegisteredID(byte[] oid) {
        // Uses the same byte-per-char storage as addIPAddress; encodeName hands the bytes
        // unchanged to an OIDContainer.
        if (oid != null)
            this.nameForms[4].addElement(new String(oid, StandardCharsets.ISO_8859_1));
    }

    /**
     * Returns the live Vector, not a copy, so changes made through it change this object and its
     * equals and hashCode results.
     */
    public Vector getRFC822Name() {
        return nameForms[0];
    }

    public Vector getDNSName() {
        return nameForms[1];
    }

    public Vector getUniformResourceIdentifier() {
        return nameForms[2];
    }

    public Vector getIPAddress() {
        return nameForms[3];

    }

    public Vector getRegisteredID() {
        return nameForms[4];
    }


    /**
     * Joins the entries with a comma and two spaces between them and none after the last. For
     * example, a list holding a and b gives "a,  b", and an empty list gives an empty string.
     * Every element must be a String or the cast fails.
     */
    public String toString(Vector nameForm) {
        StringBuffer general = new StringBuffer();
        if (nameForm.size() == 0)
            return "";
        for (int i = 0; i < (nameForm.size() - 1); i++) {
            general.append((String) nameForm.elementAt(i));
            general.append(",  ");
        }
        general.append((String) nameForm.elementAt(nameForm.size() - 1));
        return general.toString();

    }

    /**
     * Unlike toString(Vector), puts the separator after every entry, the last one included, and
     * goes through the forms in index order. IP addresses and registered IDs come out as their raw
     * bytes read as ISO-8859-1 chars.
     */
    public String toString() {
        StringBuffer allNameForms = new StringBuffer();
        for (int i = 0; i < nameForms.length; i++) {
            if (nameForms[i].size() != 0)
                for (int j = 0; j < nameForms[i].size(); j++) {
                    allNameForms.append((String) nameForms[i].elementAt(j));
                    allNameForms.append(",  ");

                }
        }
        return allNameForms.toString();
    }

    public int getElementCount(Vector subjAltName) {
        return subjAltName.size();
    }


    /**
     * Returns the offset just past the element that starts at theOffset. Two zero bytes there are
     * taken as BER end-of-contents octets and skipped as two bytes. Otherwise a single tag byte is
     * assumed, followed by the length field and the content, so a length field one byte long that
     * gives 3 yields theOffset + 5.
     */
    public static int getNextBEROffset(byte[] buf, int theOffset)
            throws NameException {

        int nameOffset = theOffset;
        if (buf[theOffset] == 0 && buf[theOffset + 1] == 0) {
            nameOffset = nameOffset + 2;
        } else {
            try {
                nameOffset = nameOffset + 1 + ASN1Lengths.determineLengthLen(buf, nameOffset + 1) +
                        ASN1Lengths.determineLength(buf, nameOffset + 1);
            } catch (ASN_Exception e) {
                throw new NameException("Unable to determine length of the BER");
            }

        }

        return nameOffset;
    }


    /**
     * Encoding template built by getASN1Template for the value in special. getDEREncoding sets it
     * back to null after each write, whether it succeeds or fails, so each encoding builds it
     * again.
     */
    private ASN1Template asn1Template;
    /**
     * Static, so one value is shared by all instances. getDERLen writes it through this.special,
     * and the cache checks in getDEREncoding and getASN1Template compare against whichever value
     * any instance wrote last.
     */
    protected static int special;


    /**
     * Returns the number of bytes getDEREncoding will write for the same special, so a caller can
     * size buf first. The template is built for that special and kept for the next write.
     */
    public int getDERLen(int special) throws NameException {
        getASN1Template(special);
        this.special = special;
        asn1Template.derEncodeInit();
        return (asn1Template.getEncodingLength());
    }


    public int getDEREncoding(byte[] buf, int theOffset, int special)
            throws NameException {
        try {
            // Reuses the template left by getDERLen only when the special matches; otherwise it
            // builds and sizes one here, so calling getDERLen first is optional.
            if (asn1Template == null || !(special == this.special))
                getDERLen(special);

            int nameOffset = asn1Template.derEncode(buf, theOffset);
            // Dropping the template means that names added after this call are picked up by the
            // next encoding.
            asn1Template = null;
            return nameOffset;
        }
        catch (ASN_Exception e) {
            asn1Template = null;
            throw new NameException("Unable to encode GeneralName.");
        }
    }

    private void getASN1Template(int special)
            throws NameException {

        if (this.asn1Template == null || !(special == this.special)) {

            Vector containers = new Vector();
            // The outer container, tagged with special, receives one pre-encoded element per name.
            OfContainer ofGeneralNames =
                    new OfContainer(special, true, 0, 12288, 32512, 65280, 0);
            containers.addElement(ofGeneralNames);
            EndContainer endCon = new EndContainer();

            // Names are added form by form in index order, and within a form in the order they
            // were added. The encoded list therefore always puts RFC 822 names first and
            // registered IDs last, whatever order the add calls came in.
            for (int index = 0; index < nameForms.length; index++) {

                if (nameForms[index] != null) {
                    for (int i = 0; i < nameForms[index].size(); i++) {

                        try {
                            ofGeneralNames.addContainer(encodeName(index, i));
                        } catch (ASN_Exception e) {
                            throw new NameException("Can't encode General Names ");
                        }

                    }
                }
            }

            // The single outer container becomes the whole template.
            ASN1Container top[] = new ASN1Container[containers.size()];
            containers.copyInto(top);
            asn1Template = new ASN1Template(top);


        }
    }


    /**
     * Encodes entry i of form name as a complete DER element: a choice holding the one container
     * that fits the form, closed by an end marker. The bytes go into an array sized by
     * getEncodingLength and are then wrapped in an EncodedContainer, so the outer list takes them
     * as they are. i must be a valid index into that form's Vector, or elementAt throws.
     */
    public EncodedContainer encodeName(int name, int i) throws NameException {
        byte[] derData = null;
        ChoiceContainer choiceContainer = new ChoiceContainer(0, 0);
        EndContainer endContainer = new EndContainer();
        IA5StringContainer str = null;
        OctetStringContainer octStr = null;
        OIDContainer oidString = null;
        ASN1Container asn1ContainerArray[] = null;

        try {
            switch (name) {
                case 0:
                    str = new IA5StringContainer(RFC822NAME_SPECIAL, true, 0, (String) nameForms[name].elementAt(i), -1, -1);
                    break;
                case 1:
                    str = new IA5StringContainer(DNSNAME_SPECIAL, true, 0, (String) nameForms[name].elementAt(i), -1, -1);
                    break;
                case 2:
                    str = new IA5StringContainer(URL_SPECIAL, true, 0, (String) nameForms[name].elementAt(i), -1, -1);
                    break;
                case 3:
                    // The stored String is turned back into bytes with ISO-8859-1, one byte
                    // per char.
                    octStr = new OctetStringContainer(IPADDRESS_SPECIAL, true, 0, ((String) nameForms[name].elementAt(i)).getBytes(StandardCharsets.ISO_8859_1), 0, ((String) nameForms[name].elementAt(i)).getBytes(StandardCharsets.ISO_8859_1).length);
                    break;
                case 4:
                    // The stored chars go back to bytes with ISO-8859-1, as for IP addresses, and
                    // become the OID content.
                    oidString = new OIDContainer(18874376, true, 0, ((String) nameForms[name].elementAt(i)).getBytes(StandardCharsets.ISO_8859_1), 0, ((String) nameForms[name].elementAt(i)).getBytes(StandardCharsets.ISO_8859_1).length, -1, -1);
                    break;

            }

            // At most one of the three containers was set by the switch, so for a form number from
            // 0 to 4 exactly one of these blocks builds the array.
            if (str != null) {
                asn1ContainerArray = new ASN1Container[3];
                asn1ContainerArray[0] = choiceContainer;
                asn1ContainerArray[1] = str;
                asn1ContainerArray[2] = endContainer;
            }
            if (octStr != null) {
                asn1ContainerArray = new ASN1Container[3];
                asn1ContainerArray[0] = choiceContainer;
                asn1ContainerArray[1] = octStr;
                asn1ContainerArray[2] = endContainer;
            }
            if (oidString != null) {
                asn1ContainerArray = new ASN1Container[3];
                asn1ContainerArray[0] = choiceContainer;
                asn1ContainerArray[1] = oidString;
                asn1ContainerArray[2] = endContainer;
            }

            ASN1Template asn1Template1 = new ASN1Template(asn1ContainerArray);
            asn1Template1.derEncodeInit();
            derData = new byte[asn1Template1.getEncodingLength()];
            int encodedLength = asn1Template1.derEncode(derData, 0);
            EncodedContainer encodedContainer = new EncodedContainer(65280,
                    true, 0,
                    derData, 0,
                    encodedLength);
            return encodedContainer;
        } catch (ASN_Exception e) {
            // Any encoding failure is reported as a NameException without the ASN_Exception
            // detail.
            throw new NameException(" Can't encode General Names");
        }


    }


    /**
     * Compares this GeneralNames to another object.
     * To be equal, the name elements must be in the same order.
     *
     * @return boolean indicating if equal.
     */

    public boolean equals(Object o) {
        // Two objects are equal only if each form holds the same number of entries and the entries
        // match pairwise in order. The same names added in another order, or with a duplicate, are
        // therefore not equal.
        if (o == null || !(o instanceof GeneralNames))
            return false;

        GeneralNames gNames = (GeneralNames) o;

        int numNameForms = nameForms.length;
        if (numNameForms != gNames.nameForms.length)
            return false;

        for (int i = 0; i < numNameForms; i++) {
            int count = nameForms[i].size();
            if (count != gNames.nameForms[i].size())
                return false;
            for (int j = 0; j < count; j++) {
                if (!nameForms[i].elementAt(j).equals(gNames.nameForms[i].elementAt(j)))
                    return false;
            }
        }
        return true;
    }


    public int hashCode() {
        int h = 0;
        // Folds in the hash of each form's Vector, which depends on its elements in order, so
        // objects that are equal under equals get equal hash codes.
        for (int i = 0; i < nameForms.length; i++)
            h = 31 * h + nameForms[i].hashCode();
        return h;
    }

    public Object clone() throws CloneNotSupportedException {


        // The fresh instance gets new Vectors holding the same String references. Strings cannot
        // change, so sharing them does not link the two objects.
        GeneralNames gnClone = new GeneralNames();
        for (int i = 0; i < nameForms.length; i++) {


            for (int j = 0; j < this.nameForms[i].size(); j++) {
                gnClone.nameForms[i].addElement(this.nameForms[i].elementAt(j));
            }

        }

        // special is static, so this assignment writes the shared field with the value it already
        // holds.
        gnClone.special = this.special;

        try {

            // The clone gets its own template only when this object had one cached, and that
            // template is built from the copied names.
            if (this.asn1Template != null)
                gnClone.getASN1Template(gnClone.special);
        } catch (NameException e) {
            throw new CloneNotSupportedException("Cannot get ASN1 Template");
        }

        return gnClone;

    }


    /**
     * Constructs a GeneralNames by decoding the BER of a
     * sequence of general names.
     */

    public GeneralNames(byte[] buf, int theOffset, int length)
            throws NameException {

        try {
            OfContainer ofGeneralNames =
                    new OfContainer(length, true, 0, 12288, 32512, 65280, 0);

            // Decodes the outer list so that each element can then be read back as its own
            // container.
            ASN1.berDecode(buf, theOffset, new ASN1Container[]{ofGeneralNames});
            int containerCount = ofGeneralNames.getContainerCount();

            for (int i = 0; i < containerCount; i++) {
                ASN1Container oneContainer = ofGeneralNames.containerAt(i);
                // New containers are made for each element because decoding fills them in. The
                // choice lists the five forms with the same tags that encodeName uses.
                ChoiceContainer choiceContainer = new ChoiceContainer(0, 0);
                ASN1Container rfc822Name = new IA5StringContainer(
                        RFC822NAME_SPECIAL, true, 0, null, -1, -1);

                ASN1Container dnsName = new IA5StringContainer(
                        DNSNAME_SPECIAL, true, 0, null, -1, -1);

                ASN1Container uri = new IA5StringContainer(
                        URL_SPECIAL, true, 0, null, -1, -1);

                ASN1Container ipAddress = new OctetStringContainer(IPADDRESS_SPECIAL,
                        true, 0, null, 0, 0);

                ASN1Container registeredID = new OIDContainer(18874376,
                        true, 0, null, -1, -1);
                EndContainer endContainer = new EndContainer();
                ASN1Container asn1Container[] = new ASN1Container[]{choiceContainer,
                        rfc822Name, dnsName, uri, ipAddress, registeredID, endContainer};

                ASN1.berDecode(oneContainer.data, oneContainer.dataOffset, asn1Container);
                // For each element, only the first form found present is kept, checked in the
                // order IP address, registered ID, RFC 822, DNS, URI. An element that matches none
                // of them adds nothing.
                if (ipAddress.dataPresent) {
                    // The bytes become a String with ISO-8859-1, the same form
                    // addIPAddress stores.
                    byte[] ipbytes = new byte[ipAddress.dataLen];

                    System.arraycopy(ipAddress.data,
                            ipAddress.dataOffset,
                            ipbytes, 0, ipAddress.dataLen);
                    this.nameForms[3].addElement(new String(ipbytes, StandardCharsets.ISO_8859_1));

                } else if (registeredID.dataPresent) {
                    // Stored with ISO-8859-1, the same form addRegisteredID uses, so encodeName
                    // gets back the same bytes.
                    byte[] rwl = new byte[registeredID.dataLen];

                    System.arraycopy(registeredID.data,
                            registeredID.dataOffset,
                            rwl, 0, registeredID.dataLen);
                    this.nameForms[4].addElement(new String(rwl, StandardCharsets.ISO_8859_1));

                } else if (rfc822Name.dataPresent) {
                    byte[] rfc822 = new byte[rfc822Name.dataLen];

                    System.arraycopy(rfc822Name.data,
                            rfc822Name.dataOffset,
                            rfc822, 0, rfc822Name.dataLen);
                    // The three string forms are built with the platform default charset, not
                    // ISO-8859-1.
                    this.nameForms[0].addElement(new String(rfc822));

                } else if (dnsName.dataPresent) {
                    byte[] dnsname = new byte[dnsName.dataLen];

                    System.arraycopy(dnsName.data,
                            dnsName.dataOffset,
                            dnsname, 0, dnsName.dataLen);
                    this.nameForms[1].addElement(new String(dnsname));

                } else if (uri.dataPresent) {
                    byte[] dnsname = new byte[uri.dataLen];

                    System.arraycopy(uri.data,
                            uri.dataOffset,
                            dnsname, 0, uri.dataLen);
                    this.nameForms[2].addElement(new String(dnsname));

                }

            }

        } catch (ASN_Exception ae) {
            // A decoding failure, whether of the list or of one element, ends construction with a
            // NameException.
            throw new NameException("Cannot decode the BER of the name.");
        }

    }
}
