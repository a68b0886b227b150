package com.dordanor.asn;

/**
 * The identifier of a BER element: its class, whether it is constructed, and its number.
 */
public class Tag implements Cloneable {

  /** One of UNIVERSAL (0), APPLICATION (1), CONTEXT_SPECIFIC (2), PRIVATE (3) */
  public int tagClass;
  /** true if the element holds child elements */
  public boolean constructed;
  /** The tag number */
  public int tagVal;

  /**
   * Decodes an identifier octet. A number of 31 marks the high-tag-number form, whose real number
   * the caller reads from the octets that follow.
   */
  public Tag(byte id) {
    this((id >> 6) & 3, (id & 0x20) != 0, id & 0x1F);
  }

  public Tag(int tagClass, boolean constructed, int tagVal) {
    this.tagClass = tagClass;
    this.constructed = constructed;
    this.tagVal = tagVal;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  /** DER order: by class, then by number. */
  public int compareTo(Tag other) {
    if (tagClass != other.tagClass) return tagClass - other.tagClass;
    return tagVal - other.tagVal;
  }

  /** The number of identifier octets. */
  public int size() {
    if (tagVal < 31) return 1;
    int n = 1;
    for (int v = tagVal; v != 0; v >>>= 7) n++;
    return n;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof Tag)) return false;
    Tag t = (Tag) obj;
    return tagClass == t.tagClass && constructed == t.constructed && tagVal == t.tagVal;
  }

  public int hashCode() {
    return (tagClass << 24) ^ (constructed ? 0x800000 : 0) ^ tagVal;
  }

  private static final String[] CLASSES = { "UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE" };

  public String toString() {
    return "[" + CLASSES[tagClass] + " " + tagVal + "]" + (constructed ? " CONSTRUCTED" : "");
  }
}
