/*
 * A checked exception that extends Exception directly, so callers must catch or declare it; each
 * constructor passes its message and cause unchanged.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class AttributeLengthException
  extends Exception
{
	private static final long serialVersionUID = 1L;

  public AttributeLengthException(String message)
  {
    super( message);
  }


  public AttributeLengthException(String message,Throwable cause)
  {
    super( message, cause);
  }


  public AttributeLengthException(Throwable cause)
  {
    super( cause);
  }
}
