/*
 * Holds one double; getElement and get each return a new Double of it, and setElement and set each
 * require a Double, which is unboxed into the field.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class DoubleAttribute
  extends Attribute
  implements IAttribute
{
  private double _value;

  public DoubleAttribute(String id,double value)
  {
    _id = id;
    _value = value;
  }


  public String getId()
  {
    return _id;
  }


  public void setId(String id)
  {
    _id = id;
  }


  public Object getElement()
  {
    return new Double(_value);
  }


  public void setElement(Object value)
  {
    Double doubleValue = (Double)value;
    _value = doubleValue.doubleValue();
  }


  public Object get()
  {
    return new Double( _value);
  }


  public void set(Object value)
  {
    // Auto-unboxing: a null value throws NullPointerException, and a non-Double throws
    // ClassCastException.
    _value = (Double)value;
  }
  
  
  public String toString()
  {
    return (_id + " " + _value);
  }
}
