/*
 * A properties table tied to one file and optionally backed by a defaults table; load() reads that
 * file into the table and reports each read failure as an ICSException that names the file.
 */
package com.selmezo.ics.base.util;

import com.selmezo.ics.base.exception.ICSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ICSProperties extends Properties {
    
    protected File file = null;

    public ICSProperties()
    {
    }
    
    public ICSProperties(File path)
    {
        this.file = path;
    }

    /**
     * Keys missing from this table fall back to defls when looked up through getProperty.
     */
    public ICSProperties(File path, Properties defls)
    {
        super(defls);
        this.file = path;
    }
          
    /**
     * Needs the file from a path constructor; with the no-argument constructor file is null.
     */
    public synchronized void load()
        throws ICSException
    {
        try {
            // canRead() is false for a missing file as well as an unreadable one, so both get the
            // permission message.
            if (!this.file.canRead())
            {
                throw new ICSException("No permission to read file '"+this.file.toString()+"'");
            }
            // The try-with-resources closes the stream even when parsing fails.
            try (FileInputStream in = new FileInputStream(this.file)) {
                load(in);
            }
        } catch (FileNotFoundException f) {
            throw new ICSException("Cannot find file '"+this.file.toString()+"'");
        } catch (IOException f) {
            throw new ICSException("Error reading from file '"+this.file.toString()+"'");
        }
    }
}
