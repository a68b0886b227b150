/*
 * Enumerates a Vector by index from element 0. A null Vector gives an enumeration with no
 * elements, and the Vector passed in is kept as it is, not copied.
 */
package com.dordanor.keystore;

import java.util.Enumeration;
import java.util.Vector;

class AliasEnumeration implements Enumeration {
    private int currentElement;
    private Vector aliases;

    public AliasEnumeration(Vector entries) {
        super();
        this.currentElement = 0;
        this.aliases = entries;
    }

    public boolean hasMoreElements() {
        if (aliases == null)
            return false;
        if (currentElement < aliases.size())
            return true;
        else
            return false;
    }

    public Object nextElement() {
        // Returns the current element, then advances the index. Past the end, Vector.elementAt
        // throws ArrayIndexOutOfBoundsException.
        return aliases.elementAt(currentElement++);
    }
}
