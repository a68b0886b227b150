package com.selmezo.ics.base.message;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A request is the inherited field table plus an ordered queue of offers. In the text form, each
 * offer travels as a field named "offer0", "offer1", and so on.
 */
public class ICSRequest
    extends ICSMessage
    implements Cloneable
{

    /**
     * These are mutable and static. Changing either one changes both parsing and toString for
     * every request.
     */
    public static String RECORD_SEPARATOR = "\n";

    public static String VALUE_SEPARATOR = "=";

    /* The queue of ics offers for this request */
    protected Vector offers;


    /**
       ctor with no fields or offers
    */
    public ICSRequest()
    {

        super();

        /* Create a new buffer for the queue of offers */
        this.offers = new Vector();

    }

    /**
       ctor with fields, but no offers
       @param names the fields in the request in a Hashtable.
    */
    public ICSRequest(Hashtable names)
    {
        super(names);

        /* Create a new buffer for the queue of offers */
        this.offers = new Vector();

    }

    /**
       ctor with a set of fields and a queue of offers
       @param names the fields in the request in a Hashtable
       @param offers the queue of offers
    */
    public ICSRequest(Hashtable names, Vector offers)
    {
        super(names);
        // The vector is kept by reference, so later changes the caller makes to it show up in this
        // request.
        this.offers = offers;
    }

    /**
       addOffer
       @param offer offer to be added to message queue
    */

    public void addOffer(ICSOffer offer)
    {
        this.offers.addElement(offer);
    }

    /**
       clone the request
    */
    public Object clone()
    {
        // Both copies are shallow. The new request has its own table and vector, but the field
        // values and offer objects are shared with this one.
        return (new ICSRequest((Hashtable)this.hash.clone(),
                               (Vector)this.offers.clone()));
    }

    /**
       getAllOffers
       retrieves the queue of all offers for this request
       @return A reference to the offer queue
    */
    public Vector getAllOffers()
    {
        // This is the live queue; adding to it or removing from it changes this request.
        return this.offers;
    }

    /**
       getNumOffers
       retrieves the number of offers
       @return number of offers in request
    */
    public int getNumOffers()
    {
        return this.offers.size();
    }

    /**
       getOffer
       @param index index of offer to be returned
       @return the offer
     */
    public ICSOffer getOffer(int index)
    {
        return (ICSOffer)offers.elementAt(index);
    }

    /**
       parseICSRequest
       Parse an ICSRequest from a string
       @param b string to parse from
       @return an ICSRequest instance
       @exception ICSMessageParseException if something goes wrong with parse
    */
    public static ICSRequest parseICSRequest(String b)
        throws ICSMessageParseException
    {
        /*
          Parse the Hashtable of message Fields by
          having ICSMessage parse from the string.
        */
        ICSRequest req =
            new ICSRequest(ICSMessage.parseICSMessage(b, RECORD_SEPARATOR, VALUE_SEPARATOR));

        /* Inspect the new names Hashtable for field offers. */
        String offer = null;
        int num = 0;
        // Indices are read consecutively from 0, and the first missing one ends the scan. With
        // "offer0" and "offer2" but no "offer1", only "offer0" is moved into the queue. An offer
        // that fails to parse propagates its exception.
        while ((offer = req.getField("offer" + num)) != null) {
            /* Found an offer; parse offer string as a ICSOffer */
            ICSOffer intOffer = ICSOffer.parseICSOffer(offer);

            /* Since it parsed, remove the offer string from the Hashtable */
            req.removeField("offer" + num);

            /* Add the offer after removing the string version from the Hashtable */
            req.addOffer(intOffer);

            /*
              Up the index for the next one.  Eventually this will return null
              and terminate the loop
            */
            num++;
        }

        /* Finally return the ICSRequest we've constructed */
        return req;
    }


    /**
       parseICSRequest(byte[] b)
       Parse an ICSRequest from a byte array
       @param b byte array to parse from
       @return an ICSRequest instance
       @exception ICSMessageParseException if something goes wrong with parse
    */
    public static ICSRequest parseICSRequest(byte[] b)
        throws ICSMessageParseException
    {
        // The bytes are decoded with the platform default charset.
        return parseICSRequest(new String(b));
    }


    /**
       removeOffer
       @param index index of offer to be removed
    */
    public void removeOffer(int index)
    {
        // An index at or past the end is ignored. A negative index still reaches the vector and
        // throws.
        if (this.offers.size() > index) {
            offers.removeElementAt(index);
        }
    }

    /**
       setAllOffers
       pass in a new queue of offers
       @param offers a queue of offers
    */
    public void setAllOffers(Vector offers)
    {
        // The vector is stored by reference, not copied.
        this.offers = offers;
    }

    /**
       setField
       Fields named "offer..." are parsed and added as offers; anything
       else, or an offer that fails to parse, is stored as a plain field.
       @param name field name
       @param value field value
    */
    public void setField(String name, String value)
    {
        try {
            // Any name starting with "offer" whose value parses is appended to the end of the
            // queue and is not stored as a field. The number in the name is ignored.
            if (name.startsWith("offer")) {
                ICSOffer intOffer = null;
                intOffer = ICSOffer.parseICSOffer(value.getBytes());
                this.addOffer(intOffer);
                return;
            }
        } catch (ICSMessageParseException e) {
            super.setField(name, value);
        }
        /* Set the field */
        super.setField(name, value);
    }

    /**
       setOffer
       @param offer a new offer to be set at index'th position
       @param index index of offer to be set
    */
    public void setOffer(ICSOffer offer, int index)
    {
        // An index at or past the end is ignored and no offer is set.
        if (this.offers.size() > index) {
            this.offers.setElementAt(offer, index);
        }
    }

    /**
       toString
       @return String representation of request
    */
    public String toString()
    {
        String str = super.toString();

        // Offers are renumbered from 0 by queue position, which matches the consecutive scan in
        // parseICSRequest.
        for (int i = 0; i < this.offers.size(); i++)
            str +=
                RECORD_SEPARATOR +
                "offer" + i + VALUE_SEPARATOR +
                this.offers.elementAt(i);

        return str;
    }

}
