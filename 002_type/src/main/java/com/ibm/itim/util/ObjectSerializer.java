/*
 * Both directions work in memory over a byte array, so the text holds the whole serialization
 * stream, header included. stringToObject reverses objectToString only while the stored object's
 * class is on the classpath; otherwise it fails with ClassNotFoundException wrapped as
 * IllegalArgumentException.
 */
package com.ibm.itim.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Turns a serializable object into text for a character column and back: Java serialization,
 * then Base64. Null maps to null. A failure either way throws IllegalArgumentException.
 */
public class ObjectSerializer
{
    public static String objectToString(Object o)
    {
        if (o == null)
            return null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            // Closing before toByteArray flushes what ObjectOutputStream still buffers; reading
            // the bytes earlier could drop the end of the stream.
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Cannot serialize " + o.getClass().getName(), e);
        }
    }

    public static Object stringToObject(String s)
    {
        if (s == null)
            return null;
        try
        {
            // A string that is not valid Base64 makes the decoder throw its own
            // IllegalArgumentException here, before any stream exists, so the message below is not
            // used for it.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)));
            try
            {
                return in.readObject();
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new IllegalArgumentException("Cannot deserialize the stored object", e);
        }
    }
}
