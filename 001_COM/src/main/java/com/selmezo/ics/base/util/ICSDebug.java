package com.selmezo.ics.base.util;

import java.io.PrintStream;

public class ICSDebug {

    /**
     * Starting at 1 means print writes from the start, unless the level is set to 0 or below.
     */
    public static int debugLevel = 1; 

    /** outputStream is where ICSDebug writes its data */
    public static PrintStream outputStream = System.out;
    
    /**
       print 
       @param msg String that gets output to the stream
     */
    public static void print(String msg) 
    {
        if (ICSDebug.debugLevel > 0)
        {
            outputStream.println(msg);
        }
    }
}
