/*
 * Signals an undefined shape as a ShapeException; the cause-only constructor passes on just the
 * cause's message, dropping the cause itself.
 */
package edu.ucla.loni.ccb.shape;

public class UndefinedShapeException
  extends ShapeException
{
	private static final long serialVersionUID = 1L;

  public UndefinedShapeException(String message)
  {
    super(message);
  }


  public UndefinedShapeException(String message,Throwable cause)
  {
    super( message, cause);
  }


  public UndefinedShapeException(Throwable cause)
  {
    super( cause.getMessage());
  }
}
