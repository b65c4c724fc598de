package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.contourio.ContourReader;
import edu.ucla.loni.contourio.spi.ContourReaderSpi;
import edu.ucla.loni.ucf.Ucf;
import edu.ucla.loni.ucf.UcfContourSet;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferFloat;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**ContourReader class that can read a ContourInputStream whose data is in
 * UCF format into a Ucf object.
 *
 * @see Ucf
 */
public class UcfReader extends ContourReader {

  /**
   * This caches the parsed file, and null means not yet parsed. Each accessor parses on first use,
   * and setInput clears the cache.
   */
  Ucf _ucf = null;
  /**
   * This counts lines read through readLine across header and body, and is used only in error
   * messages.
   */
  protected int lineNumber = 0;
  
  // Whether a data line with fewer values than the tuple size is an error.
  protected static boolean _shortTupleIsError = false;
  /**
   * The tuple settings are static, so they are shared by every reader instance and apply to every
   * later parse.
   */
  protected static int _tupleSize = Ucf.TUPLE_SIZE; 
  protected static float _tupleDefault = 0f;
  
  public UcfReader(ContourReaderSpi originatingProvider) {
	 super(originatingProvider);
	 if (!(originatingProvider instanceof UcfReaderSpi))
		 throw new IllegalArgumentException("Originating provider must be a "
				 + "Ucf Reader SPI.");
  }

  /**
   * Calling this function will set the tuple size to something other than
   * the default value.  
   * 
   * @param tuples The size of the tuple.
   * 
   * @see setTupleDefaultValue()
   * @see setShortTupleIsError()
   */
  public static void setTupleSize(int tuples){
	  // The value becomes the number of banks in each contour buffer. Each data line supplies one
	  // value per bank.
	  _tupleSize = tuples;
  }
  
  /**
   * Returns this reader's tuple size.
   * 
   * @return The tuple size.
   * 
   * @see setTupleSize()
   */
  public static int getTupleSize() {
	  return(_tupleSize);
  }

  /**
   * This allows the user to set whether the reading of a short tuple is
   * an error or if the missing values are filled with the tuple default
   * value.  The default is false which is to say that short tuples (tuples
   * that do not have enough data to fill the tuple size) are treated as not
   * errors.
   * 
   * @param isError set to true if short tuples are to be error or false if
   * not to be error.
   */
  public static void setShortTupleIsError(boolean isError){
	  _shortTupleIsError = isError;
  }
  
  /**
   * Returns whether the short tuple is to be considered an error or not.
   *  
   * @return true if short tuples in the data file are considered to be 
   * errors, otherwise false.
   * 
   * @see setShortTupleIsError()
   */
  public static boolean getShortTupleIsError() { 
	  return(_shortTupleIsError);
  }
  
  /**
   * Called to set a custom default value to be set if there is a shorter 
   * tuple length.  The default number in set to 0.  This must be called if you 
   * want a different default.
   *  
   * @param value The value that you want to be set as the default.
   * 
   * @see getTupleDefaultValue()
   * @see setTupleSize()
   * @see setShortTupleIsError()
   */
  public static void setTupleDefaultValue(int value) {
	  // The int argument is stored as a float, so fractional defaults cannot be set through this
	  // method.
	  _tupleDefault = value;
  }
  
  /**
   * Returns the tuple default value which is used to fill in shorter
   * tuple variables the default is set to 0 to change you must call
   * setTupleDefaultValue.
   * 
   * @return The value that will be set ad the default for short tuple
   * variables.
   */
  public static float getTupleDefaultValue() {
	  return(_tupleDefault);
  }
  
  /**
   * Overrides setInput in ContourReader to make sure that the UCF is
   * regenerated when the input is set.
   * 
   * @param input the data source
   * @param seekForwardOnly true if no backwards seeking will occur.
   */
  @Override
  public void setInput(Object input, boolean seekForwardOnly) {
	  // Clearing the cache and counter makes the next accessor parse the new input, with error
	  // line numbers counted from its start.
	  super.setInput(input, seekForwardOnly, false);
	  _ucf = null;
	  lineNumber = 0;
  }
  
  /**
   * @param allowSearch ignored
   * @return The number of contour sets contained in this file.
   * @throws IOException if there is a problem parsing the Ucf header,
   *         or if there is a problem interacting with the file.
   */
  @Override
  public int getNumberOfContourSets(boolean allowSearch) throws IOException {

    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    return(_ucf.getNumberOfContourSets());

    }

  /**@param allowSearch not used in this version
   * @return The number of contours contained in the given
   *         ContourSet.
   * @param setIndex An index specifying a contour set.
   * @throws IOException If we fail to parse the file or interact
   *         with it.
   */
  @Override
  public int getNumberOfContours(boolean allowSearch, int setIndex)
    throws IOException {

    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    return(_ucf.getNumberOfContours(setIndex));

    }

  /**Returns an IIOMetadata describing the Ucf header.
   */
  @Override
  public IIOMetadata getStreamMetadata() throws IOException {
    UcfMetadata ucfMetadata = null;
    if (_ucf == null)
      _parseInputStream();
    // The metadata wraps the cached Ucf, parsing it first if needed.
    ucfMetadata = new UcfMetadata(_ucf);
    return(ucfMetadata);
    }

  /**Returns an IIOMetadata for the given contour set.
   *
   * @param setIndex An index specifying the contour set to extract
   *        metadata for.
   *
   * @return IIOMetadata for the associated UcfContourSet.
   *
   */
  @Override
  public IIOMetadata getContourSetMetadata(int setIndex) throws IOException {
    IIOMetadata contourSetMetadata = null;

    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    UcfContourSet contourSet = _ucf.getUcfContourSet(setIndex);
    contourSetMetadata = new UcfContourSetMetadata(contourSet);
    return(contourSetMetadata);
    }

  /**@param setIndex An index specifying the contour set this
   *        contour belongs to.
   * @param contourIndex An index specifying the contour to extract
   *        metadata for.
   *
   * @return IIOMetadata for the associated contour metadata.
   * @throws IOException If we fail to parse the file or interact
   * with it.
   *
   */
  @Override
  public IIOMetadata getContourMetadata(int setIndex,
					int contourIndex)
    throws IOException {
    IIOMetadata contourMetadata = null;

    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    DataBuffer contour = _ucf.getContour(setIndex, contourIndex);
    contourMetadata = new UcfContourMetadata(contour);
    return(contourMetadata);

    }

  /**Get the contour of the indicated index within the contour set
   * specified by the setIndex.
   *
   * @param setIndex The UCF line level.
   * @param contourIndex The contour hole within the contour set.
   *
   * @return A DataBuffer contaning the specified contour.
   *
   */
  @Override
  public DataBuffer getContour(int setIndex,
                              int contourIndex) throws IOException {
    DataBuffer contour = null;
    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    contour = _ucf.getContour(setIndex, contourIndex);
    return(contour);
    }

  /**Get the object containing all the UCF data.
   *
   * @return A Ucf object representing the input stream.
   *
   */
  public Ucf getUcf() throws IOException {
    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    return(_ucf);
    }

  /**
   * Get the maximum width in pixels that the coordinates of this UCF
   * can encompass.
   *
   * @return An int representing the width.
   */
  public int getWidth()
    throws IOException, IndexOutOfBoundsException {
    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    return(_ucf.getWidth());
    }

  /**
   * Returns the level numbers of the contour sets in this UCF.
   *
   * @return An array of level numbers.
   */
  public float[] getLevelNumbers()
    throws IOException, IndexOutOfBoundsException {
    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    return(_ucf.getLevelNumbers());
    }

  /**Using (width,levels) from the UCF header, read the data in the
   * ImageInputStream and store it in a UCF data structure.
   *
   * @throws IOException if a syntax format error or similar is
   *         encountered while parsing the contents of the file.
   */
  public void _parseInputStream() throws IOException {

    // The file is parsed into a fresh Ucf that is kept only if header and body both succeed. After
    // a failure _ucf stays null, and the next accessor parses again from the stream's current
    // position.
    ImageInputStream iis = (ImageInputStream) getInput();
    Ucf newUcf = new Ucf();
    _parseUcfHeader(newUcf, iis);

    // The header's level count is what the body must match when it reaches the end marker.
    int levelsExpected = newUcf.getNumberOfContourSets();
    _parseUcfBody(newUcf, levelsExpected, iis);
    _ucf = newUcf;

    }

  /* Functions to parse specific subcomponents of a UCF file follow.
   * These functions assume that the name of each section has
   * already been read.  */

  /**
   * Return the height of the Ucf.
   *
   * @return An int representing the maximum y range in pixels.
   */
  public int getHeight()
      throws IOException, IndexOutOfBoundsException {
    if (getInput() == null)
      throw new IllegalStateException("Ucf Input source unset");
    if (_ucf == null)
      _parseInputStream();
    return(_ucf.getHeight());
  }

  /**
   * Read an ImageInputStream until all elements defined in a Ucf header
   * have been filled.
   * <p>
   * &lt;width=> n <br>
   * &lt;height=> m <br>
   * &lt;xrange=> Xmin Xmax <br>
   * &lt;yrange=> Ymin Ymax <br>
   * &lt;zrange=> Zmin Zmax <br>
   * &lt;levels> l
   * <p>
   * @param ucf a Ucf to fill.
   * @param iis an ImageInputStream positioned where the header is to
   * begin.
   *
   * @throws IOException if a syntax format error or similar is
   *         encountered while parsing the contents of the header.
   */
  private void _parseUcfHeader(Ucf ucf,
                                   ImageInputStream iis)
    throws IOException {

    // Lines are appended with no separator until some clause matches. "<width=>" followed by a
    // line "256" gives "<width=>256", which matches. A match replaces the buffer, so other clauses
    // on that same line are not seen.
    StringBuffer buffer = new StringBuffer();
    String inputLine = null;

    // Define tokens of interest
    String integerPattern = "\\d+";
	// This accepts "-12", "3." and "0.5", but not ".5", a leading "+" or exponents.
	String realPattern = "-?\\d+\\.?\\d*";
    String clausePattern = ".*<width=>\\s*(" + integerPattern + ")";
    Pattern widthPattern = Pattern.compile(clausePattern);
    Matcher widthMatcher = widthPattern.matcher("");
    boolean widthFound = false;
    clausePattern = ".*<height=>\\s*(" + integerPattern + ")";
    Pattern heightPattern = Pattern.compile(clausePattern);
    Matcher heightMatcher = heightPattern.matcher("");
    boolean heightFound = false;
    clausePattern = ".*<levels>\\s*(" + integerPattern + ")";
    Pattern levelsPattern = Pattern.compile(clausePattern);
    Matcher levelsMatcher = levelsPattern.matcher("");
    boolean levelsFound = false;
    clausePattern = ".*<xrange=>\\s*(" + realPattern + ")" + "\\s*" + "(" +
        realPattern + ")";
    Pattern xrangePattern = Pattern.compile(clausePattern);
    Matcher xrangeMatcher = xrangePattern.matcher("");
    boolean xrangeFound = false;
    clausePattern = ".*<yrange=>\\s*(" + realPattern + ")" + "\\s*" + "(" +
        realPattern + ")";
    Pattern yrangePattern = Pattern.compile(clausePattern);
    Matcher yrangeMatcher = yrangePattern.matcher("");
    boolean yrangeFound = false;
    clausePattern = ".*<zrange=>\\s*(" + realPattern + ")" + "\\s*" + "(" +
        realPattern + ")";
    Pattern zrangePattern = Pattern.compile(clausePattern);
    Matcher zrangeMatcher = zrangePattern.matcher("");
    boolean zrangeFound = false;
    String stringValue = null;

    boolean headerComplete = false;
    // Text around the six clauses is ignored. The body starts at the line after the one completing
    // the last clause. If the stream ends first, readLine throws IOException.
    while (!headerComplete && (inputLine = readLine(iis)) != null) {
      buffer.append(inputLine);

      // Check each charset to see if it contains a pattern of interest
      widthMatcher.reset(buffer);
      if (!widthFound && widthMatcher.find()) {
	stringValue = widthMatcher.group(1);
	// A value too large for int throws NumberFormatException, which is unchecked and not an
	// IOException.
	ucf.setWidth(Integer.valueOf(stringValue));
	buffer = new StringBuffer();
	widthFound = true;
      }
      heightMatcher.reset(buffer);
      if (!heightFound && heightMatcher.find()) {
	stringValue = heightMatcher.group(1);
	ucf.setHeight(Integer.valueOf(stringValue));
	buffer = new StringBuffer();
	heightFound = true;
      }
      levelsMatcher.reset(buffer);
      if (!levelsFound && levelsMatcher.find()) {
	stringValue = levelsMatcher.group(1);
	ucf.setLevels(Integer.valueOf(stringValue));
	buffer = new StringBuffer();
	levelsFound = true;
      }
      xrangeMatcher.reset(buffer);
      if (!xrangeFound && xrangeMatcher.find()) {
        stringValue = xrangeMatcher.group(1);
        ucf.setXmin(Float.valueOf(stringValue));
	stringValue = xrangeMatcher.group(2);
        ucf.setXmax(Float.valueOf(stringValue));
        buffer = new StringBuffer();
        xrangeFound = true;
      }
      yrangeMatcher.reset(buffer);
      if (!yrangeFound && yrangeMatcher.find()) {
        stringValue = yrangeMatcher.group(1);
        ucf.setYmin(Float.valueOf(stringValue));
	stringValue = yrangeMatcher.group(2);
        ucf.setYmax(Float.valueOf(stringValue));
        buffer = new StringBuffer();
        yrangeFound = true;
      }
      zrangeMatcher.reset(buffer);
      if (!zrangeFound && zrangeMatcher.find()) {
        stringValue = zrangeMatcher.group(1);
        ucf.setZmin(Float.valueOf(stringValue));
	stringValue = zrangeMatcher.group(2);
        ucf.setZmax(Float.valueOf(stringValue));
        buffer = new StringBuffer();
        zrangeFound = true;
      }
	

      if (widthFound && heightFound && levelsFound & xrangeFound && yrangeFound &&
	  zrangeFound) {
        headerComplete = true;
      }
    }
  }

  /**Read an ImageInputStream until the &lt;end> field is read.
   * The Ucf will also be updated with the data contained in
   * this file.
   *
   * @param ucf a Ucf object to update with new data.
   *
   * @param levels the number of levels expected.  An exception will
   *        be thrown if this does not match the number read.
   *
   * @param stream an ImageInputStream positioned where the levels
   *        section is to begin (just after the header is read).
   *
   * @throws IOException if a syntax format error or similar is
   *         encountered while parsing the contents of the file.
   */
  private void _parseUcfBody(Ucf ucf,
			     int levels,
			     ImageInputStream stream)
    throws IOException {
    boolean done = false;
    UcfContourSet contourSet = null;
    // Markers are found by substring, so a line holding both a level marker and "#" counts as a
    // level. An empty line matches nothing and is an error.
    while (!done) {
      String nextLine = readLine(stream);
      nextLine.trim();
      if (nextLine.indexOf("<level number=>") > -1) {
	// Level marker found.  Move to parse it.
	contourSet = _parseUcfLevel(stream);
	ucf.addContourSet(contourSet);
      } else if (nextLine.indexOf("#") > -1) {
	// Ignore comment lines.
      } else if (nextLine.indexOf("<end>") > -1) {
	// The level count is checked only at the end marker.
	if (ucf.getNumberOfContourSets() != levels) {
	  throw new IOException("Malformed Ucf: Expect " 
				+ levels 
				+ " levels.  Have " + ucf.getNumberOfContourSets());
	}
	done = true;
      } else {
	throw new IOException("Malformed Ucf encountered while reading "
			      + "line#"+ lineNumber + ":" + nextLine);
      }
    }
  }

  /**Read an ImageInputStream until the "&lt;end of level>" field is read.
   *
   * @param stream an ImageInputStream positioned where the line
   *        number header is to begin.
   *
   * @return A Ucf Contour set.
   * @throws IOException if a syntax format error or similar is
   *         encountered while parsing the contents of the file.
   */
  private UcfContourSet _parseUcfLevel(ImageInputStream stream)
    throws IOException {
    float levelNumber = 0;
    boolean done = false;
    // The line after the level marker must hold only the level number. Otherwise Float.valueOf
    // throws an unchecked NumberFormatException.
    String nextLine = readLine(stream);

    nextLine.trim();
    levelNumber = Float.valueOf(nextLine);
    UcfContourSet contourSet = new UcfContourSet(levelNumber);
    DataBuffer contour = null;

    while (!done) {
      nextLine = readLine(stream);
      nextLine.trim();
     // Each point count marker starts one contour in this set. A set with none is accepted.
     if (nextLine.indexOf("<point_num=>") > -1) {
	contour = _parseUcfLoop(stream);
	contourSet.addElement(contour);
      } else if (nextLine.indexOf("#") > -1) {
	// Ignore comment lines.

       } else if (nextLine.indexOf("<end of level>") > -1) {
	done = true;
      } else {
	throw new IOException("Malformed Ucf encountered while reading "
			      + "line#" + lineNumber + ":" + nextLine);
      }
    }
    return(contourSet);

  }

  /**Read the point count and the contour data that follow a
   * "&lt;point_num=>" field.
   *
   * @param stream an ImageInputStream positioned where the point number
   *               is to begin (just after the "&lt;point_num=>" line is read).
   *
   * @return A DataBufferFloat containing the data.
   * @throws IOException if a syntax format error or similar is
   *         encountered while parsing the contents of the file.
   */
  private DataBuffer _parseUcfLoop(ImageInputStream stream)
    throws IOException {
    boolean done = false;
    String nextLine = readLine(stream);
    int pointsExpected = Integer.valueOf(nextLine);
    if (pointsExpected < 0) {
      throw new IOException("Malformed Ucf encountered while reading "
			    + "line#" + lineNumber + ":" + nextLine);
    }
    // Each point needs at least one byte, so a count larger than the bytes left is rejected before
    // allocating; for example, 5000 points with 1000 bytes left. length() returns -1 when unknown,
    // which skips this check.
    long streamLength = stream.length();
    if (streamLength >= 0 &&
        pointsExpected > streamLength - stream.getStreamPosition()) {
      throw new IOException("Malformed Ucf encountered while reading "
			    + "line#" + lineNumber + ":" + nextLine);
    }
    nextLine = readLine(stream);
    nextLine.trim();
    // This marker must match exactly, unlike the other markers, which are substring tests.
    if (!nextLine.equals("<contour_data=>")) {
      throw new IOException("Malformed Ucf encountered while reading "
			    + "loop line:" + nextLine);
    }
    // There is one bank per tuple component and one element per point, so component i of point p
    // is at bank i, index p. Tuple size 3 with 4 points gives 3 banks of 4 floats.
    DataBufferFloat contour = new DataBufferFloat(pointsExpected, _tupleSize);
    String whitespace = "\\s+";
    Pattern p = Pattern.compile(whitespace);
    String[] elements;
    int pointsRead = 0;
    while (!done && pointsRead < pointsExpected) {
      nextLine = readLine(stream);
      nextLine.trim();
      // Split into parts.
      elements = p.split(nextLine);

      for( int i=0 ; i<_tupleSize ; i++ ){
    	  try{
    		  contour.setElemFloat(i, pointsRead, 
    				  (Float.valueOf(elements[i])).floatValue() );
    	  } catch (ArrayIndexOutOfBoundsException e) {
    		  if (_shortTupleIsError) {
    			  throw new ArrayIndexOutOfBoundsException(
					  e.getMessage() + " Reading Line #" + lineNumber +
					  ":" + nextLine );    		  }
    		  contour.setElemFloat(i, pointsRead, _tupleDefault);
    	  } catch (NumberFormatException nfe) {
    		  // This is rethrown with the line number, still unchecked rather than IOException.
    		  throw new NumberFormatException(
    				  nfe.getMessage() + " Reading Line #" + lineNumber +
    				  ":" + nextLine );
    		  }
      }
      if (++pointsRead == pointsExpected) {
	 done = true;
      }
    }
    return(contour);
  }

  /**Return the next line, trimmed, while updating the line counter.
   *
   * @param stream An ImageInputStream.
   *
   * @return The trimmed line.
   *
   */

  private String readLine(ImageInputStream stream)
    throws IOException {
    String nextLine = null;
    nextLine = stream.readLine();
    // The counter advances before the null check, so the end-of-file message names the line it
    // tried to read.
    lineNumber++;
    if (nextLine == null) {
      throw new IOException("Unexpected End of File at line number :"
			   + lineNumber);
    }
    // Every caller receives trimmed text.
    return(nextLine.trim());

  }

}//endclass
