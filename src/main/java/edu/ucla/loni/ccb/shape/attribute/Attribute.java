package edu.ucla.loni.ccb.shape.attribute;

/**
 * <p>Title: ShapeTools</p>.  Base class for Attributes.
 */
public abstract class Attribute
  implements IAttribute
{

  // The attribute id
  protected String _id;

  // An optional description
  protected String _description;


  public Attribute()
  {
  }


  public String getId()
  {
    return _id;
  }


  public void setId(String id)
  {
    _id = id;
  }


  public String getDescription()
  {
    return _description;
  }


  public void setDescription(String description)
  {
    _description = description;
  }


  /**
   * Helper function to check that a value is within a valid range.
   * @param index long
   * @throws IllegalArgumentException if index outside valid range.
   */
  protected void _isArrayIndex(long index)
    throws IllegalArgumentException
  {
    // Accepts 0 through Integer.MAX_VALUE inclusive, so a passing index can be cast to int without
    // overflow. It does not check the actual array length; callers do.
    if(index < 0)
      throw new IllegalArgumentException("Array index ("+index+") must be > 0");
    if(index > Integer.MAX_VALUE)
      throw new IllegalArgumentException("Array index ("+index+") must be <=" + Integer.MAX_VALUE);
  }
}
