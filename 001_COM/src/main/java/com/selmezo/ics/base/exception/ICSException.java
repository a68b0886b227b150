package com.selmezo.ics.base.exception;

/**
 *  This class is the root Exception type for all exception
 *  in the base.  It is an aggregate exception.
 */
public class ICSException extends java.lang.Exception {
  /**
   *  An ICS-specific error code.
   */
  protected int id = -1;

  /**
   *  The constructor.
   *
   *  @param id Error ID
   *  @param msg Error message
   */
  public ICSException (int id, String msg) {
    // The ID is kept as given; only the message-only constructor leaves it at -1.
    super(msg);
    this.id = id;

  }

  /**
   *  The constructor.
   *
   *  @param msg Error message
   */
  public ICSException (String msg) {
    // id stays at its default of -1.
    super(msg);
  }

  /**
   *  Get the error ID for subclasses of this class.
   *  @return Error ID number for this exception.
   */
  public int getID()
  {
    return id;
  }
  
  /**
   *  Set the error ID for subclasses of this class.
   *  @param i Error ID number for this exception.
   */
  public void setID(int i)
  {
    id = i;
  }
}
