package com.ibm.profiling;

/**
 * Times one call: start() and end() mark it, toString() tells the source's class, the name and
 * the time taken.
 */
public class ProfilingEvent
{
    private final Object source;
    private final String name;
    private long start;
    private long end;

    public ProfilingEvent(Object source, String name)
    {
        this.source = source;
        this.name = name;
    }

    public void start()
    {
        start = System.nanoTime();
    }

    public void end()
    {
        end = System.nanoTime();
    }

    public String toString()
    {
        return source.getClass().getName() + "." + name + ": " + (end - start) / 1000 + " us";
    }
}
