package com.selmezo.ics.client.samples;

import com.selmezo.ics.client.ICSClient;
import com.selmezo.ics.client.message.ICSClientOffer;
import com.selmezo.ics.client.message.ICSClientRequest;

/**
 * Example: builds an ICSClient from a properties file (serverName, merchantID, myCert,
 * myPrivateKey, serverCert, serverURL), sends an authorisation request with two offers and
 * prints the reply.
 */
public class ICSExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("usage: ICSExample client.props");
            return;
        }
        ICSClient client = new ICSClient(args[0]);

        ICSClientRequest request = new ICSClientRequest(client);
        request.setMerchantID(client.getMerchantID());
        request.addApplication("ics_auth");

        ICSClientOffer offer = new ICSClientOffer();
        offer.setProductName("book");
        offer.setAmount("12.50");
        offer.setQuantity(2);
        request.addOffer(offer);

        offer = new ICSClientOffer();
        offer.setProductName("pen");
        offer.setAmount("3.25");
        offer.setQuantity(4);
        request.addOffer(offer);

        System.out.println(client.send(request));
    }
}
