package com.ibm.itim.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The system log. Each category is the name of a java.util.logging Logger; debug messages are
 * logged at FINE, warnings at WARNING, errors and fatal errors at SEVERE.
 */
public class SystemLog
{
    private static final SystemLog instance = new SystemLog();

    public static SystemLog getInstance()
    {
        return instance;
    }

    /** The message is turned into text only when FINE is logged for the category. */
    public void logDebug(String category, Object message)
    {
        Logger.getLogger(category).log(Level.FINE, () -> String.valueOf(message));
    }

    public void logWarning(String category, String message, Throwable t)
    {
        Logger.getLogger(category).log(Level.WARNING, message, t);
    }

    public void logError(String category, String message, Throwable t)
    {
        Logger.getLogger(category).log(Level.SEVERE, message, t);
    }

    public void logFatal(String category, String message, Throwable t)
    {
        Logger.getLogger(category).log(Level.SEVERE, "FATAL: " + message, t);
    }
}
