package com.selmezo.ics.base.message;

import com.selmezo.ics.base.exception.ICSException;
import com.selmezo.ics.base.persistence.ICSIdentityFetcher;
import com.selmezo.ics.base.security.ICSIdentity;

import java.util.Date;
import java.util.Properties;

/**
 *  This class takes SCMPe encrypted data and returns decrypted data and information from the encrypted message
 */

public class ICSIncomingMessageManager{

  // Private Information for SCMP2
  private static String SCMP2_TAG = "v2.0";

  /**
   * This key is looked up in protocolParsers, so a parser class must be registered under it before
   * receiveMessage is called.
   */
  public static final String SCMP2 = "SCMP2";
  protected Properties protocolParsers = null;

  protected byte[] data = null;                          // the decoded data
  protected ICSIdentity sender = null;                   // the sender Identity
  protected String protocol = SCMP2;                     // the protocol we want to use
  protected String requestID = null;                     // the requestID set by the ICSProtocolParser
  protected ICSIdentity me = null;                       // the recipient's identity
  protected ICSIdentity alt = null;                      // alternate recipient identity
  protected String senderSerialNumber = null;
  protected String receiverSerialNumber = null;
  protected Date senderExpirationDate = null;
  protected Date receiverExpirationDate = null;

  /**
   * No parsers are registered at this point; registerProtocol must run before any receiveMessage.
   */
  public ICSIncomingMessageManager(ICSIdentity me, ICSIdentity alt) {
    this.me = me;
    this.alt = alt;
    this.protocolParsers = new Properties();
  }

  /**
   *  Determine the protocol of the given data; always SCMP2.
   *
   *  @param data byte[] The received data
   */
  private String determineProtocol(byte[] data) {
    String dataStr = new String(data);
    return SCMP2;
  }


  public byte[] getDecodedData(){return data;}

  public String getProtocol(){return protocol;}

  public ICSIdentity getReceiver(){return me;}

  public Date getReceiverExpirationDate(){
    return receiverExpirationDate;
  }

  public String getReceiverSerialNumber(){return receiverSerialNumber;}

  public String getRequestID(){return requestID;}

  public ICSIdentity getSender(){return sender;}

  public Date getSenderExpirationDate(){return senderExpirationDate;}

  public String getSenderSerialNumber(){return senderSerialNumber;}

  /**
   *  Decode received data with the parser registered for the current protocol.
   *  This method uses the identities from the constructor and looks up
   *  the sender through the given fetcher.
   */
  public void receiveMessage(byte[] data, ICSIdentityFetcher db) throws ICSException{
    // Requires a 'me' identity holding at least one of certificate, public key or private key, and
    // a non-null fetcher.
    ICSProtocolParser parser =null;
    String cls = null;
    if ((this.me == null) ||
        ((this.me.getCertificate() == null) &&
         (this.me.getPublicKey() == null) &&
         (this.me.getPrivateKey() == null))
      )
      throw new ICSException("'me' identity is null.  Cannot decrypt message.");
    else if (db == null)
      throw new ICSException("'db' is null.  Cannot decrypt message.");
    else {
      try {
        // If no class is registered for the protocol, cls is null and Class.forName throws
        // NullPointerException rather than ICSException.
        cls = protocolParsers.getProperty(this.protocol);
        // A new parser is created per call through its public no-arg constructor, so parser state
        // never carries between messages.
        parser = (ICSProtocolParser)Class.forName(cls).newInstance();
      } catch(ClassNotFoundException e) {
        throw new ICSException("Parser class '"+cls+"' not found.");
      } catch(InstantiationException e) {
        throw new ICSException("Could not instantiate '"+cls+"'.");
      } catch(IllegalAccessException e) {
        throw new ICSException("Illegal access access on '"+cls+"'.");
      }
      // Update instance variables if there were no exceptions.
      this.data                   = parser.decode(data,this.me,this.alt,db);
      this.sender                 = parser.getSender();
      this.me                     = parser.getReceiver();
      this.requestID              = parser.getRequestID();
      this.senderSerialNumber     = parser.getSenderSerialNumber();
      this.receiverSerialNumber   = parser.getReceiverSerialNumber();
      this.senderExpirationDate   = parser.getSenderExpirationDate();
      this.receiverExpirationDate = parser.getReceiverExpirationDate();
    }
  }

  /**
   *  Decode received data from the given sender identity with the
   *  parser registered for the current protocol.
   */
  public void receiveMessage(byte[] data, ICSIdentity you) throws ICSException{
    ICSProtocolParser parser = null;
    String cls = null;

    // The same rules apply to both identities: each must exist and hold a certificate, public key
    // or private key.
    if ((this.me == null) ||
        ((this.me.getCertificate() == null) &&
         (this.me.getPublicKey() == null) &&
         (this.me.getPrivateKey() == null))
       )
      throw new ICSException("'me' identity is null.  Cannot decrypt message.");
    else if ((you == null) ||
             ((you.getCertificate() == null) &&
              (you.getPublicKey() == null) &&
              (you.getPrivateKey() == null))
            )
      throw new ICSException("'you' identity is null.  Cannot decrypt message.");
    else {
      try {
        cls = protocolParsers.getProperty(this.protocol);
        parser = (ICSProtocolParser)Class.forName(cls).newInstance();
      } catch (ClassNotFoundException e) {
        throw new ICSException("Parser class '"+cls+"' not found.");
      } catch (InstantiationException e) {
        throw new ICSException("Could not instantiate '"+cls+"'.");
      } catch (IllegalAccessException e) {
        throw new ICSException("Illegal access access on '"+cls+"'.");
      }
      // Update all instance variables if there are no exceptions.
      this.data                   = parser.decode(data,this.me,you);
      this.sender                 = parser.getSender();
      this.requestID              = parser.getRequestID();
      this.me                     = parser.getReceiver();
      this.senderSerialNumber     = parser.getSenderSerialNumber();
      this.receiverSerialNumber   = parser.getReceiverSerialNumber();
      this.senderExpirationDate   = parser.getSenderExpirationDate();
      this.receiverExpirationDate = parser.getReceiverExpirationDate();
    }
  }
  /**
   * Adds a class that can parse a protocol to the list of parsable protocols
   */
  public void registerProtocol(String protocol, String protocolClass){
    // A later registration for the same protocol replaces the earlier class name. The name is only
    // resolved in receiveMessage, so a bad class surfaces there.
    this.protocolParsers.put(protocol,protocolClass);
  }
}
