package org.taltenor.mbat.plugins.viewer;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Basic class that stores all the metadata associated with one element
 * to a linkage document between block face and in-plane images
 * 
 */
public class LinkageElement implements Comparable, Serializable {
  /**
   * Public and not final, so changing it changes the default for every element created later.
   */
  public static double DEFAULT_TOLERANCE = 20.0;
  private String imageName;
  private int axis; // 1 = X (sagittal), 2 = Y (horizontal), 3 = Z (coronal)
  private double xRot, yRot, zRot;
  private double offset;
  private double lRelBound, uRelBound;
  private double tolerance;
  private String slideRef;
  private int xSide, ySide; // side lengths for block indicator rectangle
  private int xCenter, yCenter; // location of center of block indicator rectangle
  private String contourURI; // URI to full 3D contour for the surface
  
  public LinkageElement() {
    imageName = null;
    axis = 1;
    xRot = yRot = zRot = 0.0;
    offset = 0.0;
    // The lower bound starts above the upper bound, so until both are set withinRange is false for
    // every location.
    lRelBound = 1.0;
    uRelBound = -1.0;
    tolerance = DEFAULT_TOLERANCE;
    slideRef = null;
    xSide = ySide = xCenter = yCenter = 0;
    contourURI = null;
  }

  /**
   * Defines the name of the in-vivo image that will be displayed 
   * in the ImageViewer component.
   * 
   * @param name 
   */
  public void setImageName(String name) {
    imageName = name;
  }
  
  /**
   * Retrieves the name of the in-vivo image to be displayed in the
   * ImageViewer component.
   * 
   * @return the image name
   */
  public String getImageName() {
    return imageName;
  }

  /**
   * Defines the axis perpendicular to the blockface sections.
   * 
   * @param a one of the axis values (X=1, Y=2, Z=3)
   */
  public void setAxis(int a) {
    axis = a;
  }

  /**
   * Defines the axis perpendicular to the blockface sections in terms 
   * of a synonym (e.g., <code>sagittal</code> for X axis)
   * 
   * @param a either <code>X</code>, <code>sagittal</code>, <code>Y</code>,
   *    <code>horizontal</code>, <code>Z</code> or <code>coronal</code>
   */
  public void setAxis(String a) {
    // Matching ignores case; an unknown synonym leaves the axis as it was.
    String s = a.toLowerCase();
    if(s.equals("x") || s.equals("sagittal")) {
      axis = 1;
    } else if(s.equals("y") || s.equals("horizontal")) {
      axis = 2;
    } else if(s.equals("z") || s.equals("coronal")) {
      axis = 3;
    }
  }
  
  /**
   * Retrieves the axis perpendicular to the blockface sections.
   * 
   * @return one of the axis values (X=1, Y=2, Z=3)
   */
  public int getAxis() {
    return axis;
  }
  
  /**
   * Defines angular rotation for a given axis.  Units are assumed to be
   * radians.
   * 
   * @param axis one of the axis values (X=1, Y=2, Z=3)
   * @param angle a non-negative angle in radians
   */
  public void setKnifeAngle(int axis,double angle) {
    // Any value other than 1 or 2, including an invalid one, sets the Z rotation.
    switch(axis) {
    case 1:
      xRot = angle;
      break;
    case 2:
      yRot = angle;
      break;
    default: // Z
      zRot = angle;
      break;
    }
  }
  
  /**
   * Defines angular rotation for a given axis.  Units are assumed to be
   * degrees and are stored as radians.
   * 
   * @param axis one of the axis values (X=1, Y=2, Z=3)
   * @param angle a non-negative angle in degrees, here encoded as a string
   */
  public void setKnifeAngle(int axis,String angle) {
    double a;
    
    // A value that cannot be parsed leaves the rotation unchanged and writes a message to stderr.
    try {
      a = Double.parseDouble(angle);
      // For example, 90 degrees is stored as about 1.5708 radians.
      a = Math.PI*a/180.0; // degrees to radians
      switch(axis) {
      case 1:
        xRot = a;
        break;
      case 2:
        yRot = a;
        break;
      default: // Z
        zRot = a;
        break;
      }
    } catch(NumberFormatException e) {
      System.err.println(
          "NumberFormatException when reading MBL Linkage data - knife angle");
    }
  }
  
  /**
   * Retrieves the current angular rotation assigned to one of the three
   * orthogonal axes of the brain.  Here, all rotations are measured in
   * radians.  The caller must specify which axis (X,Y or Z) by defining
   * the axis.
   * 
   * @param axis which of the spatial axes (X=1,Y=2,Z=3) is desired
   */
  public double getKnifeAngle(int axis) {
    double result;
    
    result = 0.0;
    switch(axis) {
      case 1:
        result = xRot;
        break;
      case 2:
        result = yRot;
        break;
      // Any value other than 1 or 2 reads the Z rotation.
      default:
        result = zRot;
    }
    return result;
  }

  /**
   * Defines the angular rotation of the blockface sections relative to
   * the X axis.  Note that all units are assumed to be radians (cf.
   * the degrees in the other format).
   * 
   * @param amount non-negative rotation angle, measured in radians
   */
  public void setXRot(double amount) {
    setKnifeAngle(1, amount);
  }
  
  /**
   * Returns the angular rotation of the blockface sections relative to
   * the X axis.  Note that all units are assumed to be radians.
   * 
   * @return non-negative rotation angle, measured in radians
   */
  public double getXRot() {
    return getKnifeAngle(1);
  }
  

  /**
   * Defines the angular rotation of the blockface sections relative to
   * the Y axis.  Note that all units are assumed to be radians (cf.
   * the degrees in the other format).
   * 
   * @param amount non-negative rotation angle, measured in radians
   */
  public void setYRot(double amount) {
    setKnifeAngle(2, amount);
  }
  
  /**
   * Returns the angular rotation of the blockface sections relative to
   * the Y axis.  Note that all units are assumed to be radians.
   * 
   * @return non-negative rotation angle, measured in radians
   */
  public double getYRot() {
    return getKnifeAngle(2);
  }
  
  /**
   * Defines the angular rotation of the blockface sections relative to
   * the Z axis.  Note that all units are assumed to be radians (cf.
   * the degrees in the other format).
   * 
   * @param amount non-negative rotation angle, measured in radians
   */
  public void setZRot(double amount) {
    setKnifeAngle(3, amount);
  }
  
  /**
   * Returns the angular rotation of the blockface sections relative to
   * the Z axis.  Note that all units are assumed to be radians.
   * 
   * @return non-negative rotation angle, measured in radians
   */
  public double getZRot() {
    return getKnifeAngle(3);
  }
  
  /**
   * Defines the tolerance for comparing a location against the image 
   * position; falls back to the default if the text is not a number.
   * 
   * @param t the tolerance
   */
  public void setTolerance(String t) {
    try {
      tolerance = Double.parseDouble(t);
    } catch(NumberFormatException e) {
      tolerance = DEFAULT_TOLERANCE;
      System.err.println(
          "NumberFormatException when reading MBL Linkage data - rotation tolerance");
    }
  }
  
  /**
   * Defines the tolerance for comparing a location against the image 
   * position.
   * 
   * @param t the tolerance
   */
  public void setTolerance(double t) {
    tolerance = t;
  }
  
  /**
   * Returns the tolerance for comparing a location against the image 
   * position.
   * 
   * @return the tolerance
   */
  public double getTolerance() {
    return tolerance;
  }
  
  /**
   * Stores the offset for this linkage element relative to the 
   * spatial axis perpendicular to the block face sections.
   * 
   * @param o offset
   */
  public void setOffset(double o) {
    offset = o;
  }
  
  /**
   * Stores the offset for this linkage element relative to the 
   * spatial axis perpendicular to the block face sections; falls back
   * to zero if the text is not a number.
   * 
   * @param o offset (a String datum)
   */
  public void setOffset(String o) {
    try {
      offset = Double.parseDouble(o);
    } catch(NumberFormatException e) {
      offset = 0.0;
      System.err.println(
          "NumberFormatException when reading MBL Linkage data - knife offset");
    }
  }
  
  /***
   * Returns the image's offset for this linkage element relative to the 
   * spatial axis perpendicular to the block face sections.
   * 
   * @return offset
   */
  public double getOffset() {
    return offset;
  }
    
  /**
   * Defines the lower bound for this image's relevant range within 
   * the appropriate axis.
   * 
   * @param bound the lower bound
   */
  public void setLRelBound(double bound) {
    lRelBound = bound;
  }
  
  /**
   * Returns the lower bound for the image for this linkage element relative 
   * to the spatial axis perpendicular to the block face sections.
   * 
   * @return lower bound
   */
  public double getLRelBound() {
    return lRelBound;
  }
    
  /**
   * Defines the upper bound for this image's relevant range within 
   * the appropriate axis.
   * 
   * @param bound the upper bound
   */
  public void setURelBound(double bound) {
    uRelBound = bound;
  }
  
  /**
   * Returns the upper bound for the image for this linkage element relative 
   * to the spatial axis perpendicular to the block face sections.
   * 
   * @return upper bound
   */
  public double getURelBound() {
    return uRelBound;
  }
    
  /**
   * Stores the block face reference for this linkage element within its
   * broader context.
   * 
   * @param ref the name used to characterize the slide in the project
   */
  public void setSlideRef(String ref) {
    slideRef = ref;
  }
 
  /**
   * Returns the block face reference for this linkage element within its
   * broader context.
   * 
   * @return the name used to characterize the slide in the project
   */
  public String getSlideRef() {
    return slideRef;
  }
  
  /**
   * Stores the block indicator rectangle's horizontal length in pixels
   * @param len length in pixels
   */
  public void setXSide(String len) {
    xSide = Integer.parseInt(len);
  }
  
  /**
   * Stores the block indicator rectangle's horizontal length in pixels
   * @param len length in pixels
   */
  public void setXSide(int len) {
    xSide = len;
  }
  
  /**
   * Retrieves the block indicator rectangle's horizontal length in pixels
   * @return length in pixels
   */
  public int getXSide() {
    return xSide;
  }

  /**
   * Stores the block indicator rectangle's vertical length in pixels
   * @param len length in pixels
   */
  public void setYSide(String len) {
    ySide = Integer.parseInt(len);
  }
  
  /**
   * Stores the block indicator rectangle's vertical length in pixels
   * @param len length in pixels
   */
  public void setYSide(int len) {
    ySide = len;
  }
  
  /**
   * Retrieves the block indicator rectangle's vertical length in pixels
   * @return length in pixels
   */
  public int getYSide() {
    return ySide;
  }
  
  /**
   * Stores the block indicator rectangle's horizontal location in pixels
   * @param center horizontal location in pixels
   */
  public void setXCenter(String center) {
    xCenter = Integer.parseInt(center);
  }
  
  /**
   * Stores the block indicator rectangle's horizontal location in pixels
   * @param center horizontal location in pixels
   */
  public void setXCenter(int center) {
    xCenter = center;
  }
  
  /**
   * Retrieves the block indicator rectangle's horizontal location
   * @return horizontal location, measured in pixels
   */
  public int getXCenter() {
    return xCenter;
  }
  
  /**
   * Stores the block indicator rectangle's vertical location in pixels
   * @param center vertical location in pixels
   */
  public void setYCenter(String center) {
    yCenter = Integer.parseInt(center);
  }
  
  /**
   * Stores the block indicator rectangle's vertical location in pixels
   * @param center vertical location in pixels
   */
  public void setYCenter(int center) {
    yCenter = center;
  }
  
  /**
   * Retrieves the block indicator rectangle's vertical location
   * @return vertical location, measured in pixels
   */
  public int getYCenter() {
    return yCenter;
  }
 
  /**
   * Stores the (only) URI to an in-vivo image's full-blown 3D contour.
   * 
   * @param itsURI the URI of the contour
   */
  public void setContourURI(String itsURI) {
    contourURI = itsURI;
  }
 
  /**
   * Returns the (only) URI to an in-vivo image's full-blown 3D contour.
   * 
   * @return the URI of the contour
   */
  public String getContourURI() {
    return contourURI;
  }
  
  /**
   * Returns <code>true</code> if the given location lies with the range 
   * defined by upper and lower boundaries.
   *  
   * @param location the location of interest
   * @return <code>true</code> if the location lies in the defined range
   */
   public boolean withinRange(double location) {
    // The range is half-open, [lRelBound, uRelBound): the lower bound is included and the upper
    // bound is not.
    boolean result = (lRelBound <= location) && (uRelBound > location);
    
    return result;
   } 
  
  /**
   * Compares a given location within the relevant range for this (image)
   * element of the linkage document.
   * 
   *  @return -1 if the given location is below the range, 0 if it's within
   *    the range and +1 if it's above the range 
   */
   public int compareAgainstRange(double location) {
     int result = 0;
     
     // Uses the same half-open range as withinRange, so a result of 0 here means withinRange is
     // true.
     if(location < lRelBound)
       result = -1;
     else if(location >= uRelBound)
       result = 1;
    
     return result;
   } 
   
  /**
   * Provided to satisfy Comparable interface; orders elements by offset.
   *  
   * @param o the linkage element to compare against
   * @throws ClassCastException if this object is not comparable with the
   *    argument
   */
   public int compareTo(Object o) throws ClassCastException {
     // Only elements with the same axis can be ordered; a different axis, or an object of another
     // class, throws ClassCastException.
     LinkageElement l;
     int comparisonResult = 0;
     
     l = (LinkageElement) o;
     if(l.axis != axis) {
       throw new ClassCastException("The object is a compatible class, but the axis is incompatible");
     } else {
       // Elements with equal offsets compare as 0, so a sorted set would treat them as duplicates.
       if(offset < l.offset) {
         comparisonResult = -1;
       } else if(offset > l.offset) {
         comparisonResult = 1;
       }
     }
     return comparisonResult;
   }

   /**
    * Provided to display contents of LinkageElement class.  Called
    * automatically via methods such as System.out.println.
    *
    */
   public String toString() {
     String result;
     String axisName;
     String formatString = "MBL-Taltenor linkage element:\n" +
        "      Image name: %s\n" +
        "            Axis: %s\n" +
        "           Angle: (%f,%f,%f)\n" +
        "          Offset: %f\n" +
        " Relevant bounds: %f..%f\n" +
        " slide reference: %s\n" +
        "       indicator: (%d,%d) %d x %d\n";
    
     // Any axis value other than 1 or 2 is shown as coronal.
     axisName = "coronal";
     if(axis == 2)
       axisName = "horizontal";
     else if(axis == 1)
       axisName = "sagittal";
     result = String.format(formatString,imageName,axisName,
         xRot,yRot,zRot,offset,lRelBound,uRelBound,slideRef,
         xCenter,yCenter,xSide,ySide);
    
     return result;
   }
   
   /**
    * Returns <code>true</code> if the specified reference image and 
    * a coordinate pair lie within the defined block indicator rectangle
    * 
    * @param tag a reference tag for the slide
    * @param p a location of interest in image coordinates
    * @return true if the reference tag and location are in the rectangle
    */
   public boolean containsPoint(String tag, Point p) {
     boolean result = false;
     
     // slideRef must be set before this call, or it throws NullPointerException.
     if(slideRef.equals(tag)) {
       // Integer division rounds the half side down; for example, centre 10 with side 5 gives x
       // from 8 to 12, a width of 5.
       Rectangle r = new Rectangle(xCenter - xSide/2, yCenter - ySide/2,
           xSide,ySide);
       result = r.contains(p);
     }
     
     return result;
   }
   
   public void dump() {
     System.out.println("\n"+toString()+"\n");
   }
}
