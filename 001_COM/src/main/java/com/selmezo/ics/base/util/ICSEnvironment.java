package com.selmezo.ics.base.util;

import com.selmezo.ics.base.exception.ICSException;

import java.io.File;
import java.util.Hashtable;

/**
 * Maps each "<name>.props" file in one directory to a loaded ICSProperties stored under the key
 * "<name>".
 */
public class ICSEnvironment {

    public static final String PROPERTY_EXTENSION = ".props";

    protected String propsDir = null;
    protected Hashtable properties = null;
    
    /**
       ctor
     */
    public ICSEnvironment (String s)
        throws ICSException
    {
        this.propsDir = s;
        loadProperties();
    }
    
    /**
     * getICSProperties I expect the name of this thing to be in the form: 
     * "mypropsname", assuming the resource name is "mypropsname.props"
     */
    public ICSProperties
        getICSProperties(String propsName) {

        ICSProperties tmpProps = null;
        if (this.properties != null) {
            // Takes the name without the extension and returns null when no such file was loaded.
            tmpProps = (ICSProperties)this.properties.get(propsName);
        }
        return tmpProps;
    }

    //////////////////////
    // Protected methods
    //////////////////////
    
    /**
       loadProperties -- loads every ".props" file in the properties directory
    */
    protected void loadProperties()
        throws ICSException
    {
        File parentDir = new File(this.propsDir);
        if (!parentDir.isDirectory()) {
            throw new ICSException("loadProperties failed because '" +
                                   this.propsDir + "' is not a directory.");
        }
        String files[] = parentDir.list();

        // Sized to the number of directory entries, on the guess that most of
        // them are properties files, so that the table should not need to grow.
        this.properties = new Hashtable(files.length, (float)1.0);
        for (int f=0; f< files.length; f++) {
            File fileAsFile = new File(this.propsDir +
                                       System.getProperty("file.separator") +
                                       files[f]);
            if (fileAsFile.isDirectory()) {
                continue;
            } else if (files[f].endsWith(PROPERTY_EXTENSION)) {
                // Only the final extension is stripped, so "a.props.props" is stored under
                // "a.props".
                String packageName = files[f].substring(0,files[f].lastIndexOf(PROPERTY_EXTENSION));
                // System properties act as defaults, and values in the file take precedence over
                // them.
                ICSProperties tmpProps = new ICSProperties(fileAsFile,
                                                           System.getProperties());
                // One file that fails to load aborts the whole scan and the constructor.
                tmpProps.load();
                this.properties.put(packageName,tmpProps);
            }
        }
    }
}
