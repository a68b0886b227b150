package com.dordanor.asn;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Our own tailored Output Stream class.  This generates
 * the tag field, length field, and streams the contents of the data field
 * to the output stream.
 *
 * <pre>
 * DESCRIPTION
 * -----------
 * The BEROutputStream is designed to wrap around an OutputStream object
 * such that writing to the stream, in BER form, is possible.
 * </pre>
 *
 */
public class BEROutputStream extends OutputStream {
    
    private static final String cp = "Toolkit, copyright, 1998, Example Vendor";

    //------------------------------------------------------------------[ BEROutputStream ]----

    protected OutputStream out;
    private int written=0;

    // constructor
    public BEROutputStream(OutputStream o){out = o;}

    //-------------------------------------------------------------------------------------[ write ]----
    public void write(int c) throws IOException
    {
        // Passes the byte straight through without updating the written counter, unlike writeByte.
        out.write(c);

    } // write()

    //--------------------------------------------------------------------------[ writeBER ]----
    public void writeBER(BER ber)
     throws IOException
    {
        // write the tag
        writeTag(ber.tag);

        // write the length
        int len = ber.getLength();
        writeLength(len);

        // write the contents
        if(ber.isConstructed() == true)
        {
            // Constructed objects carry no data of their own; each child is written with its own
            // tag and length.
            for(int i=0;i < ber.berObjs.size();i++)
            {
                BER obj = (BER)ber.berObjs.elementAt(i);
                writeBER(obj);
            }
        }
        else
        {
            // this presumes that ber.data is at least length long
            write(ber.data, 0, ber.length);
        }

    } // writeBER()

    //----------------------------------------------------------------------------[ writeByte ]----
    public void writeByte(int c)
     throws IOException
    {
        out.write(c);
        written++;

    } // writeByte()

    //-------------------------------------------------------------------------[ writeLength ]----
    public void writeLength(int l)
     throws IOException
    {
        // long form?
        if(l >= 128)
        {
            // always write the minimum number of length bytes.
            int n = (BER.lengthSize(l)) - 1;
            // Long form: the first byte is 0x80 plus the count of length bytes that follow, then
            // those bytes high to low. With n = 2, 300 is written as 0x82, 0x01, 0x2C.
            writeByte(n | 0x80);
            // Shift for the most significant length byte; it reaches 0 for the last byte.
            int i = (n - 1) * 8;

            for(;i >= 0;)
            {
                // write 8 bits at a time
                int j = (l & (0xFF << i)) >> i;
                writeByte(j);
                i -= 8;
            }
        }
        else
        {
            // short form
            writeByte(l);
        }

    } // writeLength()

    //---------------------------------------------------------------------------[ writeTag ]----
    public void writeTag(int i, boolean b, int l)
     throws IOException
    {
        // class number in high 2 bits
        i <<= 6;

        // if constructed...
        if(b == true)
        {
            // 0x20 is the BER constructed bit. The class must be 0 to 3 to fit in the top two
            // bits.
            i |= 0x20;

        } // if constructed

        if(l < 31)
        {
            i |= l;
            writeByte(i);
        }
        else
        {
            // Tag numbers of 31 and above set all five low bits, then the number follows in base
            // 128.
            i |= 0x1F;
            writeByte(i);
            writeVarInt(l);
        }

    } // writeTag(int, boolean, int)

    //---------------------------------------------------------------------------[ writeTag ]----
    public void writeTag(Tag t)
     throws IOException
    {
        writeTag(t.tagClass, t.constructed, t.tagVal);

    } // writeTag(Tag)

    //---------------------------------------------------------------------------[ writeVarInt ]----
    public void writeVarInt(int i) throws IOException
    {
        // find the minimum number of bytes required to write
        // the varint
        int  a[] = new int[5];
        // Five 7-bit groups cover all 32 bits. Zero skips the loop and writes a single 0x00 byte.
        int n = 0;

        for(;i != 0;)
        {
            a[n++] = i & 0x7F;
            i >>= 7;
        }

        // write all but the least significant byte
        // with the MSB set
        for(n--; n > 0; n--)
        {
            // Example: 128 splits into {0, 1} and is written as 0x81 0x00.
            writeByte(a[n] | 0x80);
        }

        // write the least significant byte without the MSB
        writeByte(a[0]);

    } // writeVarInt()

    
} // BEROutputStream
