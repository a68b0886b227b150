package com.ibm.itim.workflow.util;

import java.time.Instant;
import java.util.Date;

/**
 * Writes a date as ISO-8601 text in UTC (e.g. 2024-05-01T10:15:30.123Z) and reads it back, to the
 * millisecond. Null maps to null.
 */
public class DateStringConverter
{
    public static String dateToString(Date date)
    {
        return date == null ? null : date.toInstant().toString();
    }

    public static Date stringToDate(String s)
    {
        return s == null ? null : Date.from(Instant.parse(s));
    }
}
