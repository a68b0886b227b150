package com.dordanor.asn;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Our own tailored Input Stream class.  This does keep track
 * of how many bytes have been read so that we may know when we
 * have finished reading the contents of a constructed BER object.
 *
 * <pre>
 * DESCRIPTION
 * -----------
 * The BERInputStream is designed to wrap around an InputStream object
 * such that reading from the BERInputStream transparently increments
 * a bytes read counter.  This is useful for reading BER objects and sub-fields.
 * Since BER objects hold lengths, upon parsing them we must know how many
 * bytes we have read from the stream.  In other words, if the length
 * field is incorrect, we may not know where the next BER object starts.
 * </pre>
 *
 */
public class BERInputStream extends java.io.InputStream {

    private static final String cp = "Toolkit, copyright, 1998, Example Vendor";
    
    //---------------------------------------------------------------------[ BERInputStream ]----
    
    private int bytes_read=0;
    private InputStream is=null;


    // constructor
    public BERInputStream(InputStream is){this.is = is;}

    //------------------------------------------------------------------------------[ peekByte ]----
    public int peekByte()
     throws IOException
    {
        // The byte is pushed back, so the next read gets it and tell() leaves it out.
        if(!(is instanceof PushbackInputStream))
        {
            is = new PushbackInputStream(is);
        }

        int i = is.read();

        if(i == -1)
        {
            throw new EOFException("Reached EOF");
        }

        ((PushbackInputStream) is).unread(i);

        return i;

    } // peekByte()

    //-------------------------------------------------------------------------------------[ read ]----
    public int read()
     throws IOException
    {
        // End of stream throws EOFException instead of returning -1, so callers of this method
        // never see -1.
        int i = is.read();

        if(i == -1)
        {
            throw new EOFException("Reached EOF");
        }

        // Counted only after a byte was actually delivered, so tell() matches what has been
        // consumed.
        bytes_read++;

        return i;

    } // read()

    //----------------------------------------------------------------------------[ readBER ]----
    public BER readBER()
     throws IOException, CodingException
    {
        return BER.parse(this, -1);
    }

    //----------------------------------------------------------------------[ readFully ]----
    public final int readFully(byte[] ba, int l, int r)
     throws IOException
    {
        int i=0;

        for(;i < r;)
        {
            // The wrapped stream may return fewer bytes than asked for, so this loops until r
            // bytes arrive or the stream ends.
            int j = is.read(ba, l+i, r-i);

            // End of stream stops the loop without an exception; the returned count may then be
            // below r, and callers must check it.
            if(j < 0)
            {
                break;
            }

            i += j;
        }

        if(i > 0)
        {
            bytes_read += i;
        }

        return i;

    } // readFully()

    //----------------------------------------------------------------------------[ readLength ]----
    public int readLength()
     throws IOException, CodingException
    {
        // Returns the content length, or -2 when the first byte is 0x80 (indefinite form).
        // Example: 0x82 0x01 0x00 gives 256.
        int i = read();

        if(i < 0)
        {
            String s = "Expecting a length field but reached end of input stream.";
            throw new CodingException(s);
        }

        int ret=-1;

        // definite-length short form?
        if(i < 128)
        {
            ret = i;
        }
        else
        {
            // definite-length long form?
            if((i = i & 0x7F) != 0)
            {
                ret = 0;

                for(;i-- != 0;)
                {
                    int ch = read();

                    // Stops before shifting if any of the top nine bits are set, so the result
                    // always stays a non-negative int.
                    if((ret & 0xFF800000) != 0)
                    {
                        String s = "Length field exceeds the supported maximum length.";
                        throw new CodingException(s);
                    }

                    ret = (ret << 8) | ch;
                }

            } // definite-length long form?
            else
            {
                // indefinite-length form?
                ret = -2;
            }

        } // if definite-length short form

        return ret;

    } // readLength()

    //-----------------------------------------------------------------------------[ readTag ]----
    public Tag readTag()
     throws IOException, CodingException
    {
        int i = read();

        if(i < 0)
        {
            String s = "Expecting a tag field but reached end of input stream.";
            throw new CodingException(s);
        }

        Tag tag = new Tag((byte)i);

        // In BER a low tag value of 31 marks the high-tag-number form; the real number follows as
        // base-128 digits.
        if(tag.tagVal >= 31)
        {
            tag.tagVal = readVarInt();
        }

        return tag;

    } // readTag()

    //---------------------------------------------------------------------------[ readVarInt ]----
    public int readVarInt()
     throws IOException
    {
        int ret = 0;
        int ch;

        do
        {
           // Big-endian base-128 digits, with the high bit set on every byte but the last.
           // Example: 0x81 0x00 gives 128.
           ch = read();
           ret = (ret<<7) | (ch&0x7F);

        } while((ch & 0x80) != 0);

        return ret;

    } // readVarInt()

    //--------------------------------------------------------------------------------[ tell ]----
    public int tell()
    {
        // Counts only bytes taken through read() and readFully().
        return bytes_read;
    }

    //---------------------------------------------------------------------------[ BERInputStream ]----

} // BERInputStream
