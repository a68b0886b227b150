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
import COM.rsa.asn1.OfContainer;
import COM.rsa.asn1.PrintStringContainer;
import COM.rsa.asn1.SequenceContainer;
import COM.rsa.asn1.TeletexStringContainer;
import COM.rsa.asn1.UniversalStringContainer;

import java.io.Serializable;
import java.util.Vector;

/**
 * The X500Name represents a name as a SEQUENCE OF RDN, where each RDN is
 * a SET OF AttributeValueAssertion (AVA).
 */
public class X500Name implements Cloneable, Serializable {

    /**
     * Common name i.e., CN
     */
    public static final int COMMON_NAME = 0;
    /**
     * OID for Common Name i.e., CN
     */
    public static byte COMMON_NAME_OID[] = {(byte)0x55, (byte)0x04, (byte)0x03};
    public static final int UB_COMMON_NAME = 64; // upper bound on size of Common Name

    /**
     * Country name i.e., C
     */
    public static final int COUNTRY_NAME = 1;
    /**
     * OID for Country Name i.e., C
     */
    public static byte COUNTRY_NAME_OID[] = {(byte)0x55, (byte)0x04, (byte)0x06};
    /**
     * Used as both the lower and the upper bound, so a country name has exactly two characters.
     */
    public static final int COUNTRY_NAME_LENGTH = 2;

    /**
     * Locality name i.e., L
     */
    public static final int LOCALITY_NAME = 2;
    /**
     * OID for Locality name i.e., L
     */
    public static byte LOCALITY_NAME_OID[] = {(byte)0x55, (byte)0x04, (byte)0x07};
    public static final int UB_LOCALITY_NAME = 128; // upper bound on size of Locality Name

    /**
     * State Name i.e., S
     */
    public static final int STATE_NAME = 3;
    /**
     * OID for State Name i.e., S
     */
    public static byte STATE_NAME_OID[] = {(byte)0x55, (byte)0x04, (byte)0x08};
    public static final int UB_STATE_NAME = 128; // upper bound on size of State Name

    /**
     * Organization name i.e., O
     */
    public static final int ORGANIZATION_NAME = 4;
    /**
     * OID for Organization name i.e., O
     */
    public static byte ORGANIZATION_NAME_OID[] = {(byte)0x55, (byte)0x04, (byte)0x0A};
    public static final int UB_ORGANIZATION_NAME = 64; // upper bound on size of Organization Name

    /**
     * Organization Unit Name i.e., OU
     */
    public static final int ORGANIZATIONAL_UNIT_NAME = 5;
    /**
     * OID for Organization Unit Name i.e., OU
     */
    public static byte ORGANIZATIONAL_UNIT_NAME_OID[] = {(byte)0x55, (byte)0x04, (byte)0x0B};
    public static final int UB_ORGANIZATIONAL_UNIT_NAME = 128; // upper bound on size of Organization Unit Name

    /**
     * Telephone Number i.e., TEL
     */
    public static final int TELEPHONE_NUMBER = 6;
    /**
     * OID for Telephone Number i.e., TEL
     */
    public static byte TELEPHONE_NUMBER_OID[] = {(byte)0x55, (byte)0x04, (byte)0x14};
    public static final int UB_TELEPHONE_NUMBER = 32; // upper bound on size of Telephone Number

    /**
     * Email Address i.e., EA
     */
    public static final int EMAIL_ADDRESS = 7;
    /**
     * OID for Email Address i.e., EA
     */
    public static byte EMAIL_ADDRESS_OID[] = {(byte)0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7,
                                       (byte)0x0D, (byte)0x01, (byte)0x09, (byte)0x01};
    public static final int UB_EMAIL_ADDRESS = 64; // upper bound on size of Email Address

    // DEFAULT SETTINGS -------------------------------------
    /**
     * Attribute type of an OID that is not listed in
     * <code>allNameAttributeIDs[]</code>.
     */
    public static final int UNKNOWN_ATTRIBUTE_TYPE = -1;
    /**
     * Passed as a bound, it means "no limit".
     */
    public static final int BOUND_UNLIMITED = -1;

    // Value used to indicate that the attribute value is encoded in the DER.
    public static int UNSUPPORTED_ASN1_TYPE = -1;

    /**
     * The attribute types whose values can be parsed, indexed by type.
     */
    protected static final NameAttributeID allNameAttributeIDs[] = {
    new NameAttributeID(COMMON_NAME_OID, "CN"),
    new NameAttributeID(COUNTRY_NAME_OID, "C"),
    new NameAttributeID(LOCALITY_NAME_OID, "L"),
    new NameAttributeID(STATE_NAME_OID, "S"),
    new NameAttributeID(ORGANIZATION_NAME_OID, "O"),
    new NameAttributeID(ORGANIZATIONAL_UNIT_NAME_OID, "OU"),
    new NameAttributeID(TELEPHONE_NUMBER_OID, "TEL"),
    new NameAttributeID(EMAIL_ADDRESS_OID, "EA")};

    // The list of AVAs in the X500Name.
    private Vector avaList = new Vector();

    // Used to cache the ASN1Templates (DER) that are used for encoding the X500Name.
    protected int special;
    /**
     * Null until built and again after each getDEREncoding; special holds the encoding context it
     * was built for.
     */
    protected ASN1Template asn1Template;
    /**
     * One template per RDN, in the same order as the RDN elements of asn1Template.
     */
    private Vector rdnTemplates;

    // CONSTRUCTORS ---------------------------------------------------------
    /**
     * Decodes an X500Name from its BER encoding.
     * @param berBytes buffer containing one or more X500Name's BER encoded
     * @param offset the offset to the beginning of the X500Name
     * @param encodingContext the encoding context passed to the outer SEQUENCE OF container
     * @exception COM.rsa.cert.NameException thrown when an error accurs while decoding the
     * BER encoding of the X500Name.
     */
    public X500Name(byte[] berBytes, int offset, int encodingContext) throws NameException {
        try {
            // NAME ::= SEQUENCE OF RDN
            // RDN ::= SET OF AVA
            OfContainer of1 = new OfContainer(encodingContext, true, 0, 12288, 32512, 12544, 0);
            // Only the outer SEQUENCE OF is decoded here. Each element holds the encoding of one
            // RDN, which is decoded again below.
            ASN1.berDecode(berBytes, offset, new ASN1Container[] {of1});
            int rdnCount = of1.getContainerCount(); // how many RDNs were decoded

            // Decode the RDNs
            for(int i = 0; i < rdnCount; i++) {
                ASN1Container rdnContainer = of1.containerAt(i);

                // Each RDN gets fresh containers, because the containers keep the results of the
                // last decode.
                OfContainer of2 = new OfContainer(0, true, 0, 12544, 32512, 12288, 0);
                ASN1Container[] ofContainer2 = new ASN1Container[] {of2};
                ASN1.berDecode(rdnContainer.data, rdnContainer.dataOffset, ofContainer2);
                int ofCount = of2.getContainerCount(); // how many AVAs in this RDN were decoded
                // Only the first AVA of each RDN is flagged; getASN1Template and equals rebuild
                // the RDN grouping from these flags.
                boolean newLevel = true;

                // Decode the AVAs
                for(int j = 0; j < ofCount; j++) {
                    ASN1Container avaContainer = of2.containerAt(j);

                    // AVA ::= SEQUENCE {OID, value}
                    // decode the OID, then call findOID() to match it against the known types
                    SequenceContainer ch1 = new SequenceContainer(0, true, 0);
                    ASN1Container oid1 = new OIDContainer(16777216, true, 0, null, BOUND_UNLIMITED, BOUND_UNLIMITED);
                    // The value is kept as a raw encoding; the AVA constructor decodes and checks
                    // it according to the attribute type.
                    ASN1Container str1 = new EncodedContainer(65280, true, 0, null, 0, 0);
                    EndContainer end = new EndContainer();
                    ASN1Container[] choice1 = new ASN1Container[] {ch1, oid1, str1, end};
                    ASN1.berDecode(avaContainer.data, avaContainer.dataOffset, choice1);

                    // An unknown OID keeps a copy of its bytes.
                    int oidType = findOID(oid1.data, oid1.dataOffset, oid1.dataLen);
                    byte[] oidDER = null;
                    if (oidType == UNKNOWN_ATTRIBUTE_TYPE) {
                        oidDER = new byte[oid1.dataLen];
                        System.arraycopy(oid1.data, oid1.dataOffset, oidDER, 0, oid1.dataLen);
                    }
                    // Known types pass a null OID and take their OID from allNameAttributeIDs when
                    // encoding.
                    addNameAVA(oidType, oidDER, str1.data, str1.dataOffset, str1.dataLen, newLevel);

                    // additional AVAs in this RDN do not start a new level
                    newLevel = false;
                } // end for(j...)
            } // end for(i...)
        } catch(ASN_Exception e) {
            // Only ASN_Exception is turned into this message. A NameException from addNameAVA,
            // raised when a known type's value fails its check, passes through with its own
            // message.
            throw new NameException("Cannot decode the BER of the name.");
        }
    } // end X500Name(berBytes, offset, encodingContext)

    /**
     * Creates an empty X500Name; AVAs can be added with the
     * <code>addNameAVA()</code> methods.
     */
    public X500Name() {
    } // end X500Name()

    /**
     * Clones the X500Name.
     */
    public Object clone() throws CloneNotSupportedException {
        X500Name newX500Name = new X500Name();
        for(int i = 0; i < this.avaList.size(); i++) {
            AttributeValueAssertion nextAVA = (AttributeValueAssertion)avaList.elementAt(i);
            // The AVAs are cloned one by one, so the copy shares no AVA or byte array with this
            // name.
            newX500Name.avaList.addElement(nextAVA.clone());
        }
        newX500Name.special = this.special;
        // The copy builds its own template for the same encoding context rather than sharing this
        // name's template.
        if (this.asn1Template != null) {
            newX500Name.getASN1Template(this.special);  // construct the DER template
        }

        return newX500Name;
    } // end clone()

    /**
     * Returns a concatenation of the String representation of
     * each AttributeValueAssertion. The format is
     * "&lt;NAME&gt; = `&lt;VALUE&gt;`" for AttributeValueAssertions
     * with a known type, or "[ 0xNN, ...] = `&lt;VALUE&gt;...`"
     * for unknown types.
     */
    public String toString() {
        StringBuffer retStrBuf = new StringBuffer();

        // An empty name gives "" rather than a separator.
        if (avaList.size() == 0) {
            return "";
        }
        for(int i = 0; i < avaList.size()-1; i++) {
            retStrBuf.append(((AttributeValueAssertion)avaList.elementAt(i)).toString() + ", ");
        }
        retStrBuf.append(avaList.elementAt(avaList.size()-1).toString());

        return retStrBuf.toString();
    } // end toString()


    /**
     * Returns the number of AVAs in this name. The attributes can be
     * extracted using getStringAttributeByIndex().
     */
    public int getAttributeCount() {
        return( avaList.size() );
    } // end getAttributeCount()


    /**
     * Returns the String repesentation of the attribute
     * or null if the index is out-of-bounds.
     * @param index attribute index
     * @exception COM.rsa.cert.NameException It cannot format the name
     * attribute value as a string.
     */
    public String getStringAttributeByIndex(int index) throws NameException {
        int avaListLen = avaList.size();
        if ((index >= 0) &&
        (avaListLen > index)) {
            AttributeValueAssertion nextAVA = (AttributeValueAssertion)avaList.elementAt(index);
            return( nextAVA.getStringAttribute() );
        }

        return( null );
    } // end getStringAttributeByIndex(index)


    /**
     * The passed-in type is searched against the list of AVAs. The first one to
     * have that type is returned as a String. If none have the specified type,
     * null is returned.
     * @param type the type of the attribute value to search the AVA list
     * for.
     * @return The String representation of the attribute value.
     * Returns null if the specified attribute was not found.
     * @exception COM.rsa.cert.NameException Throws the exception if
     * a problem occurred while formatting the attribute value into a string.
     */
    public String getStringAttribute(int type) throws NameException {
        String strValue = null;

        int avaListLen = avaList.size();
        for(int i = 0; i < avaListLen; i++) {
            AttributeValueAssertion nextAVA = (AttributeValueAssertion)avaList.elementAt(i);
            // Only the first AVA of the given type is returned; passing UNKNOWN_ATTRIBUTE_TYPE
            // finds the first unknown AVA.
            if (nextAVA.getAttributeType() == type) {
                strValue = nextAVA.getStringAttribute();
                break;
            }
        }

        return( strValue );
    } // end getStringAttribute(type)


    /**
     * Returns the type, based on the OID.
     */
    private static int findOID(byte[] oid, int offset, int len) {
        // The index returned here doubles as the type constant, so allNameAttributeIDs must stay
        // in the order COMMON_NAME (0) through EMAIL_ADDRESS (7); getDERLen, oidEquals and
        // toString index the table by type.
        for(int i = 0; i < allNameAttributeIDs.length; i++) {
            // compare OIDs byte by byte
            int j = 0;
            if (len == allNameAttributeIDs[i].oid.length) {
                while( (j < len) &&
                ((oid[j+offset] & 0xFF) == (allNameAttributeIDs[i].oid[j] & 0xFF)) ) {
                    j++;
                } // end while()
                if (j >= len) {
                    return( i ); // found the match
                }
            }
        } // end for(i...)

        return( UNKNOWN_ATTRIBUTE_TYPE );
    } // end findOID()


    /**
     * Determines the next BER encoding in the stream. The buffer may hold
     * one BER encoding of an X500Name, or a sequence of X500Name BER
     * encodings preceeded by two octets of 0x00. This method handles both
     * cases, so that the caller can just call this method until the end
     * of the buffer is reached.
     * @param berBytes the buffer that contains one or many BER encodings
     * @param offset the offset of the current BER encoding.
     * @return offset offset to BER encoded name.
     * @exception COM.rsa.cert.NameException Thrown, if there is any problem while decoding
     * the BER.
     */
    public static int getNextBEROffset(byte[] berBytes, int offset) throws NameException {
        // Two bytes are read from offset, so at least two bytes must remain in the buffer.
        if ((berBytes[offset] == 0x00) &&
        (berBytes[offset+1] == 0x00)) {
            // A pair of zero octets ahead of a name is skipped, and the name after it starts two
            // bytes further on.
            return( offset+2 );
        } else {
            // use the ASN1Lengths coder, which takes the
            // offset of where the length begins, not the tag
            try {
                // This assumes a one-octet tag. For a name at offset 10 whose single length octet
                // encodes 48, the next name starts at 10 + 1 + 1 + 48 = 60.
                return( (offset + 1 + ASN1Lengths.determineLengthLen(berBytes, offset+1) + ASN1Lengths.determineLength(berBytes, offset+1)) );
            } catch(ASN_Exception e) {
                throw new NameException("Unable to determine length of the BER");
            }
        }
    } // end getNextBEROffset(berBytes, offset)


    // DER ENCODING -----------------------------------------------------------------
    /**
     * The length of the X500Name in DER.
     * @return the DER encoding length.
     */
    public int getDERLen(int encodingContext) {
        getASN1Template(encodingContext);
        special = encodingContext;
        if (asn1Template != null) {
            // derEncodeInit has to run before getEncodingLength can report a length.
            asn1Template.derEncodeInit();
            return( asn1Template.getEncodingLength() );
        } else {
            // Zero means the template could not be built. An empty name still builds a template,
            // so zero never stands for an empty name.
            return( 0 );
        }
    } // end getDERLen()


    /**
     * The X500Name is DER encoded and written to the buffer starting at the
     * specified offset.
     * @param derBuf buffer to DER encode the X500Name to.
     * @param offset offset to start DER encoding the X500Name.
     * @return Returns the number of bytes actually written out.
     * @exception COM.rsa.cert.NameException Thrown, if there is any problem while encoding the X500Name.
     */
    public int getDEREncoding(byte[] derBuf, int offset, int encodingContext) throws NameException {
        int startOffset = offset;

        // construct the DER template, possibly other methods
        // would have already set this up using getDERLen()
        try{
            // Rebuild when no template exists or when it was built for another encoding context.
            if ((asn1Template == null) ||
            (encodingContext != special)) {
                getDERLen(encodingContext);
                if (asn1Template == null) {
                    throw new NameException("Unable to encode X500Name.");
                }
            }
            // The outer template is written first, then each RDN body from rdnTemplates, in the
            // order the RDN elements were added to the outer SEQUENCE OF in getASN1Template.
            offset += asn1Template.derEncode(derBuf, offset);
            // The template is dropped after each encoding, so a later call builds it again.
            asn1Template = null; // forget the DER template backpointer
            int numRDNs = rdnTemplates.size();
            for(int i = 0; i < numRDNs; i++) {
                offset += ((ASN1Template)rdnTemplates.elementAt(i)).derEncode(derBuf, offset);
            }

            // This is the total number of bytes written. derBuf must have room for the length that
            // getDERLen reports from offset on.
            return (offset - startOffset);
        } catch(ASN_Exception e) {
            asn1Template = null; // forget the DER template backpointer
            throw new NameException("Unable to encode X500Name.");
        }
    } // end getDEREncoding()


    /**
     * Construct a DER template for the X500Name
     */
    private void getASN1Template(int encodingContext) {
        // Don't need to reconstruct the template again, since
        // it is the same type of DER with the same length
        if ((asn1Template != null) &&
        (encodingContext == special)) {

            return;
        }
        // Rebuilt on every template build, so its entries always match the RDN elements of the
        // outer template below.
        rdnTemplates = new Vector();

        try {
            // Construct a template for the DER
            // NAME ::= SEQUENCE OF RDN
            AttributeValueAssertion ava;
            OfContainer of1 = new OfContainer(encodingContext, true, 0, 12288, 32512, 12544, 0);
            int avaListLen = avaList.size();
            int i = 0;
            // Each RDN is a SET OF AVA; the AVAs of one RDN are
            // collected until the next AVA that starts a new level.
            if (avaListLen > 0) {
                ava = (AttributeValueAssertion)avaList.elementAt(i);
            } else {
                ava = null;
            }
            int rdnCount = 1;
            while (i < avaListLen) {
                OfContainer of2 = new OfContainer(0, true, 0, 12544, 32512, 12288, 0);

                // The first AVA of the list always opens the first RDN, whatever its flag; later
                // AVAs join the current RDN until one has newLevel set. With flags true, false,
                // true, the RDNs are {0, 1} and {2}.
                do {
                    // getDERLen must run before getDEREncoding, because getDERLen builds and
                    // caches the AVA's template.
                    byte[] avaDER = new byte[ava.getDERLen()];
                    int avaDERLen = ava.getDEREncoding(avaDER, 0);
                    of2.addContainer(new EncodedContainer(12288, true, 0, avaDER, 0, avaDERLen));
                    if (++i < avaListLen) {
                        // If the next AVA starts a new RDN,
                        // then stop this DER encoding loop
                        ava = (AttributeValueAssertion)avaList.elementAt(i);
                        if (ava.newLevel) {
                            break;
                        }
                    }
                } while(i < avaListLen);

                // form the DER template
                ASN1Container[] tempTemplate = new ASN1Container[] {of2};
                ASN1Template tempASN1Template = new ASN1Template(tempTemplate);
                tempASN1Template.derEncodeInit(); // must happen in order to get the length
                int encodingLen = tempASN1Template.getEncodingLength();
                // This outer element carries only the RDN's length and no data; the RDN's bytes
                // are written afterwards from rdnTemplates in getDEREncoding.
                of1.addContainer(new EncodedContainer(12544, true, 0, null, 0, encodingLen));
                // add each RDNs
                rdnTemplates.addElement(tempASN1Template);
            }

            // one NAME
            ASN1Container[] tempTemplate = new ASN1Container[] {of1};
            asn1Template = new ASN1Template(tempTemplate);

        } catch(ASN_Exception e) {
            // On failure asn1Template stays null. getDERLen then returns 0 and getDEREncoding
            // throws, so callers read null as "cannot encode".
            asn1Template = null;
        } catch(NameException n) {
            asn1Template = null;
        }
    } // end getASN1Template()


    // AVA LIST ---------------------------------------------------------
    /**
     * Adds an AVA whose value is given as BER.
     * @param type Attribute type, one of:
     * <ul>
     * <li>COMMON_NAME
     * <li>COUNTRY_NAME
     * <li>LOCALITY_NAME
     * <li>STATE_NAME
     * <li>ORGANIZATION_NAME
     * <li>ORGANIZATIONAL_UNIT_NAME
     * <li>TELEPHONE_NUMBER
     * <li>EMAIL_ADDRESS
     * <li>UNKNOWN_ATTRIBUTE_TYPE
     * </ul>
     * Known types have their value decoded and checked. Unknown types keep
     * the OID and the value BER, which are not format checked.
     * @param oid The OID of the attribute, used for unknown types.
     * @param berBytes buffer containing the BER encoded value
     * @param offset the offset to the beginning of the value
     * @param len the length of the BER encoded value
     * @param newLevel this flag indicates if this AVA starts a new RDN.
     * @exception COM.rsa.cert.NameException The value could not be decoded.
     */
    public void addNameAVA(int type, byte[] oid, byte[] berBytes, int offset, int len, boolean newLevel) throws NameException {
        AttributeValueAssertion newAVA;
        newAVA = new AttributeValueAssertion(type, oid, berBytes, offset, len, newLevel);
        // AVAs are appended, so the order of the calls is the order in the name; newLevel must be
        // true for the first AVA of each RDN.
        avaList.addElement(newAVA);
    } // end addNameAVA(type, oid, berBytes, offset, len, newLevel)


    /**
     * Adds an AVA whose value is given as a String. Unknown types need to
     * have the OID passed in.
     * @param type the type of the attribute value to use
     * @param oid the OID for this AVA
     * @param valueType The type of ASN1 string to use for encoding value. These are
     * the values of the ASN1 string types.
     * @param value the String to represent the value of the AVA
     * @param newLevel this flag indicates if this AVA starts a new RDN.
     * @exception COM.rsa.cert.NameException Thrown, if there is any problem while adding the name AVA.
     */
    public void addNameAVA(int type, byte[] oid, int valueType, String value, boolean newLevel) throws NameException {
        AttributeValueAssertion newAVA;
        newAVA = new AttributeValueAssertion(type, oid, valueType, value, newLevel);
        avaList.addElement(newAVA);
    } // end addNameAVA(type, oid, valueType, value, newLevel)


    /**
     * Adds an AVA of unknown type. The DER stores the encoded value, which
     * is not checked. The type is UNKNOWN_ATTRIBUTE_TYPE.
     * @param oid the OID of the AttributeValueAssertion (AVA)
     * @param der the DER of the AttributeValueAssertion (AVA) value
     * @param newLevel this flag indicates if this AVA starts a new RDN.
     * @exception COM.rsa.cert.NameException Thrown, if there is any problem while adding the name AVA.
     */
    public void addNameAVA(byte[] oid, byte[] der, boolean newLevel) throws NameException {
        AttributeValueAssertion newAVA;
        // The whole der array is taken as the value.
        newAVA = new AttributeValueAssertion(UNKNOWN_ATTRIBUTE_TYPE, oid, der, 0, der.length, newLevel);
        avaList.addElement(newAVA);
    } // end addNameAVA(oid, der, newLevel)


    /**
     * Compares one X500Name with another to determine equality. In order to be
     * equal, the two X500Name must have the same AVAs and AVA layout.
     *
     * @param x500Name the object to compare
     * @return true if the objects are equal
     */
    public boolean equals(Object x500Name) {
        if ((x500Name != null) &&
        (x500Name instanceof X500Name)) {
            int thisRDNIndex;
            int x500RDNIndex;
            int thisAVAIndex = 0;
            X500Name x500X500Name = (X500Name)x500Name;
            int thisNumberOfRDNs = this.numberOfRDNs();
            int x500NumberOfRDNs = x500X500Name.numberOfRDNs();
            // The RDN count is the number of AVAs whose newLevel flag is set.
            if (thisNumberOfRDNs != x500NumberOfRDNs) {
                return( false );
            }
            for(int i = 0; i < thisNumberOfRDNs; i++) {
                thisRDNIndex = thisAVAIndex;
                // The search starts one past the current RDN's first AVA so that AVA's own
                // newLevel flag does not end the search; the result is the start of the next RDN,
                // or the list size.
                thisAVAIndex = this.nextRDN(thisRDNIndex+1);
                x500RDNIndex = x500X500Name.nextRDN(thisRDNIndex+1);
                // Both names must have an RDN boundary at the same index, so matching RDNs hold
                // the same number of AVAs.
                if (x500RDNIndex != thisAVAIndex) {
                    return( false );
                } else {
                    // thisAVAIndex is now the index of the next RDN in both names;
                    // find each AVA of this RDN in the same range of x500Name,
                    // since the AVAs of an RDN may appear in different orders
                    for(int thisIndex = thisRDNIndex; thisIndex < thisAVAIndex; thisIndex++) {
                        // Within one RDN the AVAs are compared without regard to order. CN=x,O=y
                        // in one RDN equals O=y,CN=x in one RDN.
                        if (!findAVA((AttributeValueAssertion)avaList.elementAt(thisIndex), x500X500Name.avaList, thisRDNIndex, thisAVAIndex)) {
                            return( false );
                        }
                    }
                }
            }
        } else {
            return( false );
        }
        return( true );
    } // end equals()


    /**
     * find this Vector 'avV' for the specified AVA in the range specified, excluding the
     * end, and returns true if it was found.
     * @param va attribute to find in avV.
     * @param avV vector to search in <code>start</code> - <code>end</code> range.
     * @param start start to find the attribute va at, range check inclusive.
     * @param end end to find the attribute va at, range check exclusive.
     * @return true attribute was found.
     */
    private boolean findAVA(AttributeValueAssertion va, Vector avV, int start, int end) {
        // The range runs from start up to, but not including, end.
        for(int i = start; i < end; i++) {
            if (va.equals(avV.elementAt(i))) {

                return( true );
            }
        }

        return( false );
    } // end findAVA()


    /**
     * Finds the index of the next AVA that needs to start a new level. Returns the size of
     * the collection if not found.
     * @param start RDN to start search at.
     * @return the RDN on success, else the size of the collection if not found.
     */
    private int nextRDN(int start) {
        // Returns the list size when no later AVA starts an RDN, which is also the exclusive end
        // of the last RDN.
        for(int i = start; i < avaList.size(); i++) {
            if (((AttributeValueAssertion)avaList.elementAt(i)).newLevel) {

                return( i );
            }
        }

        return( avaList.size() );
    } // end nextRDN()


    private int numberOfRDNs() {
        // An empty list gives 0.
        int num = 0;

        for(int i = 0; i < avaList.size(); i++) {
            if (((AttributeValueAssertion)avaList.elementAt(i)).newLevel) {
                num++;
            }
        }

        return( num );
    } // end numberOfRDNs()


    class AttributeValueAssertion implements Serializable {
        private int attributeType;
        /**
         * Null for known types, which take their OID from allNameAttributeIDs by attributeType.
         */
        private byte[] attributeOID; // for unknown types
        /**
         * Set only for unknown types built from BER; valueOffset and valueLen locate the value
         * inside it.
         */
        private byte[] valueDER; // buffer holding the value DER, for unknown types
        private int valueOffset, valueLen;
        /**
         * This stays UNSUPPORTED_ASN1_TYPE until a string value is decoded or given, and
         * getStringAttribute and getDERLen use that to tell a raw value apart.
         */
        private int valueType = UNSUPPORTED_ASN1_TYPE;
        private String valueString;
        private boolean newLevel; // new RDN

        /**
         * Built by getDERLen and reused by getDEREncoding.
         */
        private ASN1Template avaTemplate; // DER template

        /**
         * Constructs an AVA from the BER of its value.
         * @param type Attribute type. This is mapped to the OID specified in
         * this class.
         * @param attributeOID The OID of the attribute, kept for unknown types.
         * @param berBytes the DER for a DirectoryString
         * @param offset the offset to the beginning of the DER
         * @param len the length of the DER
         * @param newLevel order flag.
         * @exception COM.rsa.cert.NameException Thrown, if the value of a known type could not be decoded.
         */
        AttributeValueAssertion(int type, byte[] attributeOID, byte[] berBytes, int offset, int len, boolean newLevel) throws NameException {
            this.attributeType = type;
            this.newLevel = newLevel;
            if (type == UNKNOWN_ATTRIBUTE_TYPE) {
                this.attributeOID = attributeOID;
                // The buffer is kept by reference, not copied, together with offset and len; later
                // changes to the caller's buffer show through in this AVA.
                this.valueDER = berBytes;
                this.valueOffset = offset;
                this.valueLen = len;
                // still might get a DirectoryString type
                try {
                    // An unknown attribute may still hold a DirectoryString. If it decodes,
                    // valueString and valueType are set and getStringAttribute works.
                    decodeDirectoryString(this.valueDER, this.valueOffset, BOUND_UNLIMITED);
                } catch(NameException e) {
                    // A failed decode is not an error here; the value stays in raw form and is
                    // encoded from valueDER.
                    this.valueString = null;
                }
            } else {
                // Only known types are decoded here. type must be UNKNOWN_ATTRIBUTE_TYPE or an
                // index into allNameAttributeIDs, since later methods index that table by it.
                switch (type) {
                case COMMON_NAME:
                    decodeDirectoryString(berBytes, offset, UB_COMMON_NAME);
                    break;
                case COUNTRY_NAME:
                    decodePrintableString(berBytes, offset, COUNTRY_NAME_LENGTH, COUNTRY_NAME_LENGTH);
                    break;
                case LOCALITY_NAME:
                    decodeDirectoryString(berBytes, offset, UB_LOCALITY_NAME);
                    break;
                case STATE_NAME:
                    decodeDirectoryString(berBytes, offset, UB_STATE_NAME);
                    break;
                case ORGANIZATION_NAME:
                    decodeDirectoryString(berBytes, offset, UB_ORGANIZATION_NAME);
                    break;
                case ORGANIZATIONAL_UNIT_NAME:
                    decodeDirectoryString(berBytes, offset, UB_ORGANIZATIONAL_UNIT_NAME);
                    break;
                case TELEPHONE_NUMBER:
                    decodePrintableString(berBytes, offset, 1, UB_TELEPHONE_NUMBER);
                    break;
                case EMAIL_ADDRESS:
                    decodeIA5String(berBytes, offset, 1, UB_EMAIL_ADDRESS);
                    break;
                } // end switch(type)
            } // end else
        } // end constructor AttributeValueAssertion()


        /**
         * Constructs an AVA from a String value.
         * @param type Attribute type. This is mapped to the OID specified in
         * this class.
         * @param attributeOID The OID of the attribute, kept for unknown types.
         * @param valueType The type of ASN1 string to use for encoding value. These are
         * the values of the ASN1 string types.
         * @param value the String to represent the value of the AVA
         * @param newLevel order flag.
         * @exception COM.rsa.cert.NameException Thrown, if the format is not correct
         * for the type of the attribute.
         */
        public AttributeValueAssertion(int type, byte[] attributeOID, int valueType, String value, boolean newLevel) throws NameException {
            this.newLevel = newLevel;
            this.attributeType = type;
            // do some comparison checks
            if (type == UNKNOWN_ATTRIBUTE_TYPE) {
                // Unknown types skip the format checks and need a non-null OID, because getDERLen
                // reads its length.
                this.attributeOID = attributeOID;
            } else {
                // Known types must use the string type and length range that the matching decode
                // method accepts, so a String value can be checked the same way a decoded one is.
                verifyAttribute(type, valueType, value);
            }
            // This runs for unknown types too, so only the four string types that
            // createStringContainer can encode are accepted.
            if (!supportedASN1Type(valueType)) {
                throw new NameException("Unsupported ASN1 type. Use another constructor that takes the DER form.");
            } else {
                this.valueType = valueType;
            }
            // No DER is kept for String values; valueDER stays null, and valueEquals compares
            // strings and types.
            this.valueString = value;
        } // end constructor AttributeValueAssertion()


        // for clone
        public AttributeValueAssertion() {
        }


        public int getAttributeType() {
            return( this.attributeType );
        } // end getAttributeType()


        /**
         * Construct the AVA as a String. Throws an exception if it
         * cannot form the attribute as a String.
         * @return attribute value as a <code>String</code>.
         * @exception COM.rsa.cert.NameException cannot represent the AVA as a String.
         */
        public String getStringAttribute() throws NameException {
            // fails only when the value is held as DER that could not be decoded
            if ((valueString == null) &&
            (valueType == UNSUPPORTED_ASN1_TYPE)) {
                throw new NameException("Cannot form the attribute as a String.");
            }
            return( this.valueString );
        } // end getStringAttribute()


        protected Object clone() throws CloneNotSupportedException {
            AttributeValueAssertion newAVA = new AttributeValueAssertion();
            newAVA.attributeType = this.attributeType;
            if (this.attributeOID == null) {
                newAVA.attributeOID = null;
            } else {
                newAVA.attributeOID = new byte[this.attributeOID.length];
                System.arraycopy(this.attributeOID, 0, newAVA.attributeOID, 0, this.attributeOID.length);
            }
            if (this.valueDER == null) {
                newAVA.valueDER = null;
            } else {
                // The whole buffer is copied, so the copied valueOffset and valueLen still point
                // at the value. avaTemplate is not copied and is rebuilt when needed.
                newAVA.valueDER = new byte[this.valueDER.length];
                System.arraycopy(this.valueDER, 0, newAVA.valueDER, 0, this.valueDER.length);
            }
            newAVA.valueOffset = this.valueOffset;
            newAVA.valueLen = this.valueLen;
            newAVA.valueType = this.valueType;
            newAVA.valueString = this.valueString;
            newAVA.newLevel = this.newLevel;

            return( newAVA );
        } // end clone()


        /**
         * Return true if one AttributAssertion Value equals one other AVA.
         * @param ava Attribute value to compare.
         * @return <code>true</code> if equal, else <code>false</code>.
         */
        public boolean equals(Object ava) {
            if ((ava != null) &&
            (ava instanceof AttributeValueAssertion)) {
                AttributeValueAssertion x500ava = (AttributeValueAssertion)ava;
                if (!oidEquals(x500ava)) {
                    return( false );
                }
                if (!valueEquals(x500ava)) {
                    return( false );
                }
                return( true );
            } else {
                return( false );
            }
        } // end equals()


        private boolean oidEquals(AttributeValueAssertion x500ava) {
            if (this.attributeOID == null) {
                if (x500ava.attributeOID == null) {
                    // Both are known types, so the type constants decide.
                    if (this.attributeType != x500ava.attributeType) {
                        return( false );
                    }
                } else {
                    // x500ava has OID, thisAVA does not
                    byte[] thisOID = allNameAttributeIDs[this.attributeType].oid;
                    // A known type is compared through its table OID, so it can equal an unknown
                    // AVA that carries the same OID bytes.
                    return( byteArraysEqual(thisOID, 0, thisOID.length, x500ava.attributeOID, 0, x500ava.attributeOID.length) );
                }
            } else if (x500ava.attributeOID == null) {
                // thisAVA has OID and x500ava has only attributeType
                byte[] x500ava2OID = allNameAttributeIDs[x500ava.attributeType].oid;
                return( byteArraysEqual(this.attributeOID, 0, this.attributeOID.length, x500ava2OID, 0, x500ava2OID.length) );
            } else {
                // both AVAs have an OID, compare byte for byte
                return( byteArraysEqual(this.attributeOID, 0, this.attributeOID.length, x500ava.attributeOID, 0, x500ava.attributeOID.length) );
            } // end compare OIDs

            // Reached only when both OIDs are null and the types are equal.
            return( true );
        } // end oidEquals()


        /**
         * Compares the value DER when this AVA has one, otherwise the
         * String values and their ASN1 types.
         */
        public boolean valueEquals(AttributeValueAssertion x500ava) {
            // compare the attribute values
            if (this.valueDER !=  null) {
                // An AVA that holds raw DER matches only another AVA that also holds DER.
                if (x500ava.valueDER == null) {
                    return( false );
                }
                // Only the valueLen bytes from each offset are compared, not the whole buffers.
                return( byteArraysEqual(this.valueDER, this.valueOffset, this.valueLen, x500ava.valueDER, x500ava.valueOffset, x500ava.valueLen) );
            } else if (this.valueString != null) {
                if (x500ava.valueString == null) {
                    return( false );
                }
                // The same text in different string types counts as a different value.
                if (this.valueType != x500ava.valueType) {
                    return( false );
                }
                return( this.valueString.equals(x500ava.valueString) );
            } else {
                // With neither DER nor a String there is nothing to compare, so the AVA is unequal
                // even to itself.
                return( false );
            }
        } // end valueEquals()


        public boolean byteArraysEqual(byte[] buf1, int offset1, int len1, byte[] buf2, int offset2, int len2) {
            // Different lengths fail before any byte is read, so the loop never reads past the
            // shorter range.
            if (len1 != len2) {
                return( false );
            }
            for(int i = 0; i < len1; i++) {
                if (buf1[offset1+i] != buf2[offset2+i]) {
                    return( false );
                }
            }

            return( true );
        } // end byteArraysEqual()


        private void verifyAttribute(int type, int valueType, String value) throws NameException {
            // Types with no case here pass without any check.
            switch (type) {
            case COMMON_NAME:
                verifyDirectoryString(valueType, value, UB_COMMON_NAME);
                break;
            case COUNTRY_NAME:
                // Country names must have exactly COUNTRY_NAME_LENGTH characters, since it serves
                // as both bounds.
                verifyPrintableString(valueType, value, COUNTRY_NAME_LENGTH, COUNTRY_NAME_LENGTH);
                break;
            case LOCALITY_NAME:
                verifyDirectoryString(valueType, value, UB_LOCALITY_NAME);
                break;
            case STATE_NAME:
                verifyDirectoryString(valueType, value, UB_STATE_NAME);
                break;
            case ORGANIZATION_NAME:
                verifyDirectoryString(valueType, value, UB_ORGANIZATION_NAME);
                break;
            case ORGANIZATIONAL_UNIT_NAME:
                verifyDirectoryString(valueType, value, UB_ORGANIZATIONAL_UNIT_NAME);
                break;
            case TELEPHONE_NUMBER:
                verifyPrintableString(valueType, value, 1, UB_TELEPHONE_NUMBER);
                break;
            case EMAIL_ADDRESS:
                verifyIA5String(valueType, value, 1, UB_EMAIL_ADDRESS);
                break;
            } // end switch(type)
        } // end verifyAttribute()


        private void verifyDirectoryString(int valueType, String value, int ub) throws NameException {
            // PrintableString, TeletexString or UniversalString
            if ((valueType != 4864) &&
            (valueType != 5120) &&
            (valueType != 7168)) {
                throw new NameException("DirectoryString expected.");
            }
            // check the length
            if (value.length() < 1) {
                // An empty string is rejected; value must not be null, or length() throws
                // NullPointerException.
                throw new NameException("DirectoryString too small.");
            } else if ((value.length() != BOUND_UNLIMITED) &&
            (value.length() > ub)) {
                throw new NameException("DirectoryString too large.");
            }
        } // end verifyDirectoryString()


        private void verifyPrintableString(int valueType, String value, int lb, int ub) throws NameException {
            if (valueType != 4864) {
                throw new NameException("PrintableString expected.");
            }
            if ((value.length() != BOUND_UNLIMITED) &&
            (value.length() < lb)) {
                throw new NameException("PrintableString too small.");
            } else if ((value.length() != BOUND_UNLIMITED) &&
            (value.length() > ub)) {
                throw new NameException("PrintableString too large.");
            }
        } // end verifyPrintableString()


        private void verifyIA5String(int valueType, String value, int lb, int ub) throws NameException {
            if (valueType != 5632) {
                throw new NameException("IA5String expected.");
            }
            if ((value.length() != BOUND_UNLIMITED) &&
            (value.length() < lb)) {
                throw new NameException("IA5String too small.");
            } else if ((value.length() != BOUND_UNLIMITED) &&
            (value.length() > ub)) {
                throw new NameException("IA5String too large.");
            }
        } // end verifyIA5String()


        // the string types that createStringContainer() can encode:
        // PrintableString, TeletexString, UniversalString and IA5String
        private boolean supportedASN1Type(int valueType) {
            if (valueType == 4864)
                return( true );
            else if (valueType == 5120)
                return( true );
            else if (valueType == 7168)
                return( true );
            else if (valueType == 5632)
                return( true );

            return( false );
        } // end supportedASN1Type()


        void decodeDirectoryString(byte[] valueDER, int valueOffset, int ub) throws NameException {
            //DirectoryString ::= CHOICE {
            //teletexString TeletexString (SIZE (1..ub)),
            //printableString PrintableString (SIZE (1..ub)),
            //universalString UniversalString (SIZE (1..ub)) }

            PrintStringContainer print;
            TeletexStringContainer teletex;
            UniversalStringContainer universal;
            ChoiceContainer ch1;

            try {
                // Only one of the three alternatives can match. Bounds are 1..ub, and unknown
                // types pass BOUND_UNLIMITED.
                ch1 = new ChoiceContainer(0, 0);
                print = new PrintStringContainer(0, true, 0, null, 1, ub);
                teletex = new TeletexStringContainer(0, true, 0, null, 1, ub);
                universal = new UniversalStringContainer(0, true, 0, null, 1, ub);
                EndContainer end = new EndContainer();

                ASN1.berDecode(valueDER, valueOffset, new ASN1Container[] {ch1, print, teletex, universal, end});
            } catch(ASN_Exception e) {
                throw new NameException("DirectoryString expected.");
            }

            ASN1Container ac;
            // valueType is set only after a successful decode, so a failure leaves the AVA's
            // valueType unchanged.
            if (print.dataPresent) {
                valueType = 4864;
                ac = print;
            } else if (teletex.dataPresent) {
                valueType = 5120;
                ac = teletex;
            } else if (universal.dataPresent) {
                valueType = 7168;
                ac = universal;
            } else {
                throw new NameException("DirectoryString expected.");
            }
            // UniversalString content is read two bytes per character, the others one byte per
            // character.
            if (valueType == 7168) {
                valueString = convertDoubleByteString(ac.data, ac.dataOffset, ac.dataLen);
            } else {
                valueString = convertSingleByteString(ac.data, ac.dataOffset, ac.dataLen);
            }
        } // end decodeDirectoryString()


        void decodePrintableString(byte[] valueDER, int valueOffset, int lb, int ub) throws NameException {
            PrintStringContainer print;
            try {
                // lb and ub are handed to the container, the same bounds the matching verify
                // method applies to String values.
                print = new PrintStringContainer(0, true, 0, null, lb, ub);
                ASN1.berDecode(valueDER, valueOffset, new ASN1Container[] {print});
            } catch(ASN_Exception e) {
                throw new NameException("PrintableString expected.");
            }
            valueType = 4864;
            valueString = convertSingleByteString(print.data, print.dataOffset, print.dataLen);
        } // end decodePrintableString()


        void decodeIA5String(byte[] valueDER, int valueOffset, int lb, int ub) throws NameException {
            IA5StringContainer ia5string;
            try {
                ia5string = new IA5StringContainer(0, true, 0, null, lb, ub);
                ASN1.berDecode(valueDER, valueOffset, new ASN1Container[] {ia5string});
            } catch(ASN_Exception e) {
                throw new NameException("IA5String expected.");
            }
            valueType = 5632;
            valueString = convertSingleByteString(ia5string.data, ia5string.dataOffset, ia5string.dataLen);
        } // end decodeIA5String()


        private String convertSingleByteString(byte[] byteBuf, int offset, int len) {
            StringBuffer retStrBuf = new StringBuffer(len);
            for(int i = offset; i < offset+len; i++) {
                retStrBuf.append((char)(byteBuf[i] & 0xFF));
            }

            return( retStrBuf.toString() );
        } // end convertSingleByteString()


        private String convertDoubleByteString(byte[] byteBuf, int offset, int len) {
            StringBuffer retStrBuf = new StringBuffer(len/2);
            // Bytes are taken in pairs, high byte first: 0x00 0x41 0x00 0x42 gives "AB".
            for(int i = offset; i < offset+len; i+=2) {
                retStrBuf.append((char)(((byteBuf[i] & 0xFF)<<8) | (byteBuf[i+1] & 0xFF)));
            }

            return( retStrBuf.toString() );
        } // end convertDoubleByteString()


        public String toString() {
            if (attributeType == UNKNOWN_ATTRIBUTE_TYPE) {

                if (this.valueDER == null) {
                    return( oidString() + " = `" + this.valueString + "...`" );
                }
                return( oidString() + " = `" + convertSingleByteString(this.valueDER, this.valueOffset, Math.min(this.valueLen, 8)) + "...`" );
            } else {

                return( allNameAttributeIDs[this.attributeType].printName + " = `" + this.valueString + "`" );
            }
        } // end toString()


        private String oidString() {
            if (attributeOID == null) {
                // if for somereason this OID was not set
                // during the constructor, just return "??"
                return( "??" );
            }
            StringBuffer oidBuf = new StringBuffer();
            oidBuf.append("[");
            // At most five OID bytes are shown. Bytes 0x05, 0x1F print as "[ 0x05, 0x1f ]", and a
            // longer OID ends in "...".
            int len = Math.min(attributeOID.length, 5);
            for(int i = 0; i < len; i++) {
                String str = Integer.toHexString(attributeOID[i] & 0xFF);
                if (str.length() == 1) {
                    oidBuf.append(" 0x0");
                } else {
                    oidBuf.append(" 0x");
                }
                oidBuf.append(str);
                if (i != len-1) {
                    oidBuf.append(",");
                }
            }
            if (attributeOID.length > len) {
                oidBuf.append("...");
            }
            oidBuf.append(" ]");

            return( oidBuf.toString() );
        } // end oidString()


        private ASN1Container createStringContainer(int lb, int ub) {
            try {
                switch (valueType) {
                case 4864: // PrintableString
                    return( new PrintStringContainer(0, true, 0, valueString, lb, ub) );
                case 5120: // TeletexString
                    return( new TeletexStringContainer(0, true, 0, valueString, lb, ub) );
                case 5632: // IA5String
                    return( new IA5StringContainer(0, true, 0, valueString, lb, ub) );
                case 7168: // UniversalString
                    return( new UniversalStringContainer(0, true, 0, valueString, lb, ub) );
                default:
                    // Returns null for a type it cannot encode or when the container rejects the
                    // value.
                    return( null );
                }
            } catch(ASN_Exception e) {
                return( null );
            }
        } // end createStringContainer()


        int getDERLen() {
            SequenceContainer seq = new SequenceContainer(0, true, 0);
            OIDContainer oid;
            // Known types take their OID from the table; unknown types use the stored OID.
            if (attributeType != UNKNOWN_ATTRIBUTE_TYPE) {
                byte[] oidBuf = allNameAttributeIDs[attributeType].oid;
                oid = new OIDContainer(16777216, true, 0, oidBuf, 0, oidBuf.length, BOUND_UNLIMITED, BOUND_UNLIMITED);
            } else {
                oid = new OIDContainer(16777216, true, 0, attributeOID, 0, attributeOID.length, BOUND_UNLIMITED, BOUND_UNLIMITED);
            }
            ASN1Container value;
            // Known types are encoded again from the String, using the same bounds they were
            // decoded or checked with.
            switch (attributeType) {
            case COMMON_NAME:
                value = createStringContainer(1, UB_COMMON_NAME);
                break;
            case COUNTRY_NAME:
                value = createStringContainer(COUNTRY_NAME_LENGTH, COUNTRY_NAME_LENGTH);
                break;
            case LOCALITY_NAME:
                value = createStringContainer(1, UB_LOCALITY_NAME);
                break;
            case STATE_NAME:
                value = createStringContainer(1, UB_STATE_NAME);
                break;
            case ORGANIZATION_NAME:
                value = createStringContainer(1, UB_ORGANIZATION_NAME);
                break;
            case ORGANIZATIONAL_UNIT_NAME:
                value = createStringContainer(1, UB_ORGANIZATIONAL_UNIT_NAME);
                break;
            case TELEPHONE_NUMBER:
                value = createStringContainer(1, UB_TELEPHONE_NUMBER);
                break;
            case EMAIL_ADDRESS:
                value = createStringContainer(1, UB_EMAIL_ADDRESS);
                break;
            default:
                // A raw value is written back exactly as it was received.
                if (valueType == UNSUPPORTED_ASN1_TYPE) {
                    value = new EncodedContainer(65280, true, 0, valueDER, valueOffset, valueLen);
                } else {
                    // the value is a String of a supported ASN1 string type,
                    // encode it without bounds
                    value = createStringContainer(BOUND_UNLIMITED, BOUND_UNLIMITED);
                }
                break;
            } // end switch(type)

            EndContainer end = new EndContainer();
            ASN1Container[] tempTemplate = new ASN1Container[] {seq, oid, value, end};
            avaTemplate = new ASN1Template(tempTemplate);
            // derEncodeInit fixes the length returned below, and getDEREncoding then writes this
            // same cached template.
            avaTemplate.derEncodeInit();
            return( avaTemplate.getEncodingLength() );
        } // end getDERLen()


        public int getDEREncoding(byte[] derBuf, int offset) throws NameException {
            int retOffset;

            try {
                // The template is built lazily if getDERLen has not run yet.
                if (avaTemplate == null) {
                    getDERLen();
                }
                retOffset = avaTemplate.derEncode(derBuf, offset);
                asn1Template = null; // forget the DER template
            } catch(ASN_Exception e) {
                asn1Template = null; // forget the DER template
                throw new NameException("Could not encode: " + e.getMessage());
            }

            return( retOffset );
        } // end getDEREncoding()
    } // end AttributeValueAssertion type class
} // end class X500Name
