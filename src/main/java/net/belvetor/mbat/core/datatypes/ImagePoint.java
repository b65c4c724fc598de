package net.belvetor.mbat.core.datatypes;

/** Utility to store an image point (sectionIndex, X, Y)
 *
 */

public class ImagePoint
{
  public int X;
  public int Y;
  public int sectionIndex;

  public ImagePoint() { }

  /**
   * The third argument is the section index.
   */
  public ImagePoint(int X,int Y,int S)
  {
    this.X = X;
    this.Y = Y;
    this.sectionIndex = S;
  }

  /**
   * Joined with commas in X, Y, section order: new ImagePoint(10,20,3) prints "10,20,3".
   */
  public String toString()
  {
    return (""+X+","+Y+","+sectionIndex);
  }

}
