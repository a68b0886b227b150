/*
 * Contract for a protocol codec that encodes and decodes bytes between identities. After decoding,
 * it reports the sender, receiver, request ID, serial numbers and expiration dates.
 * Implementations are created by class name through newInstance, so each needs an accessible
 * no-argument constructor.
 */
package com.selmezo.ics.base.message;

import com.selmezo.ics.base.exception.ICSException;
import com.selmezo.ics.base.persistence.ICSIdentityFetcher;
import com.selmezo.ics.base.security.ICSIdentity;

import java.util.Date;

/**
 *  An interface describing how parsers can add themselves to the
 *  ICSOutgoingMessageManager and ICSIncomingMessageManager objects.
 */


public interface ICSProtocolParser{
  
  public abstract byte[] decode(byte[] data,
    ICSIdentity me,
    ICSIdentityFetcher db
  ) throws ICSException;

  public abstract byte[] decode(byte[] data,
    ICSIdentity me,
    ICSIdentity you
  ) throws ICSException;

    public abstract byte[] encode(byte[] data,
    ICSIdentity me,
    ICSIdentity you
  ) throws ICSException;

  public abstract ICSIdentity getSender();

  public abstract Date getReceiverExpirationDate();
    
  public abstract String getReceiverSerialNumber();

  public abstract String getSenderSerialNumber();

  public abstract Date getSenderExpirationDate();

  /**
   * Takes an alternate recipient besides me; the incoming manager calls this overload when the
   * sender is looked up through db.
   */
  public abstract byte[] decode(byte[] data,
          ICSIdentity me,
          ICSIdentity you,
          ICSIdentityFetcher db) throws ICSException;
  
  public abstract ICSIdentity getReceiver();  
  
  public String getRequestID();
  
  
}
