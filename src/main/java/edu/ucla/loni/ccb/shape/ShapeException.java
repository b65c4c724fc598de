package edu.ucla.loni.ccb.shape;

/**
 * Base class of the checked exceptions raised for shapes that cannot be used as asked.
 */
public class ShapeException
  extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * A checked exception, so callers must catch or declare it.
   */
  public ShapeException(String message)
  {
    super(message);
  }

  public ShapeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
