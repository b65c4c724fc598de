package edu.ucla.loni.ccb.shapeio.ucf.plugin;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.contourio.ContourReader;
import edu.ucla.loni.contourio.spi.ContourReaderSpi;
import edu.ucla.loni.ucf.Ucf;
import edu.ucla.loni.ucf.UcfContourSet;
import edu.ucla.loni.ucf.plugin.UcfContourMetadata;
import edu.ucla.loni.ucf.plugin.UcfContourSetMetadata;
import edu.ucla.loni.ucf.plugin.UcfMetadata;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferFloat;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.metadata.IIOMetadata;

/**
 * Reads a UCF text stream: a header of keyword clauses, then levels holding point loops, closed by
 * <end>. The whole stream is parsed on the first query and the result is kept in _ucf.
 */
public class DataUcfReader extends ContourReader {

  /**
   * Limit on how many lines the header may take, comment lines included. The header must be
   * complete by this line or an IOException is thrown.
   */
  private int _maxLinesPerClause = 25;   // Max # of lines allowed to search for keyword
  Ucf _ucf = null;
  protected boolean _numDataValuesSet = false;
  protected int lineNumber = 0;
  /**
   * Starts false, so short data lines are padded with _tupleDefault. It becomes true once a wider
   * line fixes the tuple size, after which short lines throw.
   */
  protected boolean _shortTupleIsError = false;
  protected int _tupleSize = Ucf.TUPLE_SIZE; // Number of values in point tuple(coordinates)
  protected float _tupleDefault = 0.0f;       // If truncated line, use this as substitute
  protected Pattern whitespacePattern;        // Pattern for space separated values in line
  DataReader _dataReader;

  /**
   * Constructor for Subclass
   * @param originatingProvider
   */
  public DataUcfReader(ContourReaderSpi originatingProvider) {
    super(originatingProvider);
    if (!(originatingProvider instanceof DataUcfReaderSpi)) {
      String msg = "Originating provider must be a DataUcfReader SPI.";
      throw new IllegalArgumentException(msg);
    }
    String whitespace = "\\s+";
    whitespacePattern = Pattern.compile(whitespace);
  }

  /**
   * Sets the input for reading and discards any previously parsed data.
   * The input must be located at the very beginning of the data.
   * @param input - the reader's input.
   * @param seekForwardOnly - True if data can only be read in sequentially.
   */
  @Override
  public void setInput(Object input, boolean seekForwardOnly) {
    super.setInput(input, seekForwardOnly, false);
    _dataReader = DataReaderWriterFactory.getDataReader(input);
    // Clearing the cached Ucf makes the next query parse the new input. Resetting lineNumber makes
    // error messages count from its first line.
    _ucf = null;
    lineNumber = 0;
  }

  /**
   * Returns the current header line limit.
   */
  public int getMaxLinesPerClause() {
    return _maxLinesPerClause;
  }

  public void setMaxLinesPerClause(int maxLinesPerClause) {
    _maxLinesPerClause = maxLinesPerClause;
  }

  /**
   * Retrieves the number of contour sets present.  This method is not
   * allowed to search.
   * @param allowSearch - for this reader, the search value is ignored.
   * @return - the number of contour sets.
   * @throws IOException - a reader exception.
   */
  @Override
  public int getNumberOfContourSets(boolean allowSearch) throws IOException {
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null)
      _parseInputStream();
    return _ucf.getNumberOfContourSets();
  }

  /**
   * Retrieves the number of contours for the given set index.  This method is
   * not allowed to search.
   * @param setIndex -  the index of the set.
   * @return - the number of contours in the given contour set.
   * @throws IOException - a reader exception.
   */
  @Override
  public int getNumberOfContours(boolean allowSearch, int setIndex) throws IOException {
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null)
      _parseInputStream();
    return _ucf.getNumberOfContours(setIndex);
  }

  /**
   * Retrieves the metadata that applies to the entire UCF stream.
   * @return - the UCF metadata for the stream.
   * @throws IOException - a reader exception.
   */
  @Override
  public IIOMetadata getStreamMetadata() throws IOException {
    UcfMetadata ucfMetadata = null;
    if (_ucf == null)
      _parseInputStream();
    ucfMetadata = new UcfMetadata(_ucf);

    return ucfMetadata;
  }

  /**
   * Retrieves the metadata that applies to the contour set specified by the
   * given index.
   * @param setIndex - the index of the contour set.
   * @return - the contour set metadata.
   * @throws IOException - a reader exception.
   */
  @Override
  public IIOMetadata getContourSetMetadata(int setIndex) throws IOException {
    IIOMetadata contourSetMetadata = null;
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null)
      _parseInputStream();
    UcfContourSet contourSet = _ucf.getUcfContourSet(setIndex);
    contourSetMetadata = new UcfContourSetMetadata(contourSet);

    return contourSetMetadata;
  }

  /**
   * Retrieves the metadata that applies to the contour specified by the given
   * indexes.
   * @param setIndex - the index of the contour set.
   * @param contourIndex - the index of the contour to be retrieved.
   * @return - the contour metadata.
   * @throws IOException - a reader exception.
   */
  @Override
  public IIOMetadata getContourMetadata(int setIndex, int contourIndex) throws IOException {
    IIOMetadata contourMetadata = null;
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null)
      _parseInputStream();
    DataBuffer contour = _ucf.getContour(setIndex, contourIndex);
    contourMetadata = new UcfContourMetadata(contour);

    return contourMetadata;

  }

  @Override
  public DataBuffer getContour(int setIndex, int contourIndex) throws IOException {
    DataBuffer contour = null;
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null)
      _parseInputStream();
    contour = _ucf.getContour(setIndex, contourIndex);

    return contour;
  }

  /**
   * Retrieves the given Ucf
   * @throws IOException- a reader exception.
   */
  public Ucf getUcf() throws IOException {
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null) {
      _parseInputStream();
    }
    return _ucf;
  }

  /**
   * Retrieves the UCF width.
   * @throws IOException - a reader exception.
   */
  public int getWidth() throws IOException, IndexOutOfBoundsException {
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null) {
      _parseInputStream();
    }
    return _ucf.getWidth();
  }

  /**
   * Retrieves the level numbers contained within the UCF file
   * @throws IOException - a reader exception.
   */
  public float[] getLevelNumbers() throws IOException, IndexOutOfBoundsException {
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null) {
      _parseInputStream();
    }
    return _ucf.getLevelNumbers();
  }


  /**
   * The result is built in a local Ucf and stored only after header and body both succeed, so a
   * failed parse leaves _ucf null.
   */
  public void _parseInputStream() throws IOException {
    Ucf newUcf = new Ucf();
    _parseUcfHeader(newUcf, _dataReader);
    // Read before the body is parsed. The body compares the final set count with this value when
    // it reaches <end>.
    int levelsExpected = newUcf.getNumberOfContourSets();
    _parseUcfBody(newUcf, levelsExpected, _dataReader);
    _ucf = newUcf;
  }

  /**
   * Returns the UCF height.
   * @throws IOException - a reader exception.
   */
  public int getHeight() throws IOException, IndexOutOfBoundsException {
    if (getInput() == null) {
      throw new IllegalStateException("Ucf Input source unset");
    }
    if (_ucf == null) {
      _parseInputStream();
    }

    return _ucf.getHeight();
  }

  private void _parseUcfHeader(Ucf ucf, DataReader reader)
    throws IOException {

    // Lines are appended with a trailing space until a clause matches, so a clause may span lines.
    // The buffer is emptied after every match.
    StringBuffer buffer = new StringBuffer();
    String inputLine = null;

    String integerPattern = "\\d+";
    // Optional sign, digits, optional point, digits and optional exponent, using possessive
    // quantifiers. Wrapped in one more group it gives three groups per value, so the second value
    // is group 4. For example, "<xrange=> -1.5 2e3" gives group 1 "-1.5" and group 4 "2e3".
    String realPatternExp = "([-+]?\\d*\\.?\\d*)([Ee]{1}[-+]?+\\d*)?+";
    String realPattern = "(" + realPatternExp + ")";

    // Matches only when the accumulated buffer starts with '#'. Group 2 holds the rest, including
    // the space appended to the line.
    String commentPatternString = "(^#)(.*)($)";

    String clausePattern = commentPatternString;
    Pattern commentPattern = Pattern.compile(clausePattern);
    Matcher commentMatcher = commentPattern.matcher("");

    clausePattern = ".*<width=>\\s*(" + integerPattern + ")";
    Pattern widthPattern = Pattern.compile(clausePattern);
    Matcher widthMatcher = widthPattern.matcher("");
    boolean widthFound = false;

    clausePattern = ".*<height=>\\s*(" + integerPattern + ")";
    Pattern heightPattern = Pattern.compile(clausePattern);
    Matcher heightMatcher = heightPattern.matcher("");
    boolean heightFound = false;

    // This clause is written "<levels>" with no '='.
    clausePattern = ".*<levels>\\s*(" + integerPattern + ")";
    Pattern levelsPattern = Pattern.compile(clausePattern);
    Matcher levelsMatcher = levelsPattern.matcher("");
    boolean levelsFound = false;

    // The range clauses need at least one whitespace character before and between the two values,
    // unlike width and height.
    clausePattern = ".*<xrange=>\\s+" + realPattern + "\\s+" + realPattern;
    Pattern xrangePattern = Pattern.compile(clausePattern);
    Matcher xrangeMatcher = xrangePattern.matcher("");
    boolean xrangeFound = false;

    clausePattern = ".*<yrange=>\\s*(" + realPattern + ")" + "\\s*" + "(" + realPattern + ")";
    clausePattern = ".*<yrange=>\\s+" + realPattern + "\\s+" + realPattern;
    Pattern yrangePattern = Pattern.compile(clausePattern);
    Matcher yrangeMatcher = yrangePattern.matcher("");
    boolean yrangeFound = false;

    clausePattern = ".*<zrange=>\\s+" + realPattern + "\\s+" + realPattern;
    Pattern zrangePattern = Pattern.compile(clausePattern);
    Matcher zrangeMatcher = zrangePattern.matcher("");
    boolean zrangeFound = false;

    String stringValue = null;
    boolean headerComplete = false;
    int headerLines = 0;

    // Stops once all six clauses are found. End of input throws from readLine before that.
    while (!headerComplete && ((inputLine = readLine(reader)) != null)) {
      buffer.append(inputLine + " ");

      // Look for optional comment.
      commentMatcher.reset(buffer);
      // Each matcher is reset to the buffer only when the clause before it did not match in this
      // pass.
      if (commentMatcher.find()) {
        stringValue = commentMatcher.group(2);
        ucf.addComment(stringValue);
        buffer = new StringBuffer();
      } else {
        widthMatcher.reset(buffer);
      }

      // Only the first occurrence counts; later ones are ignored.
      if (!widthFound && widthMatcher.find()) {
        stringValue = widthMatcher.group(1);
        // A digit run too long for an int throws NumberFormatException.
        ucf.setWidth(Integer.valueOf(stringValue));
        buffer = new StringBuffer();
        widthFound = true;
      } else {
        heightMatcher.reset(buffer);
      }

      if (!heightFound && heightMatcher.find()) {
        stringValue = heightMatcher.group(1);
        ucf.setHeight(Integer.valueOf(stringValue));
        buffer = new StringBuffer();
        heightFound = true;
      } else {
        levelsMatcher.reset(buffer);
      }

      if (!levelsFound && levelsMatcher.find()) {
        stringValue = levelsMatcher.group(1);
        ucf.setLevels(Integer.valueOf(stringValue));
        buffer = new StringBuffer();
        levelsFound = true;
      } else {
        xrangeMatcher.reset(buffer);
      }

      if (!xrangeFound && xrangeMatcher.find()) {
        stringValue = xrangeMatcher.group(1);
        ucf.setXmin(Float.valueOf(stringValue));
        stringValue = xrangeMatcher.group(4);
        ucf.setXmax(Float.valueOf(stringValue));
        buffer = new StringBuffer();
        xrangeFound = true;
      } else {
        yrangeMatcher.reset(buffer);
      }

      if (!yrangeFound && yrangeMatcher.find()) {
        stringValue = yrangeMatcher.group(1);
        ucf.setYmin(Float.valueOf(stringValue));
        stringValue = yrangeMatcher.group(4);
        ucf.setYmax(Float.valueOf(stringValue));
        buffer = new StringBuffer();
        yrangeFound = true;
      } else {
        zrangeMatcher.reset(buffer);
      }

      if (!zrangeFound && zrangeMatcher.find()) {
        stringValue = zrangeMatcher.group(1);
        ucf.setZmin(Float.valueOf(stringValue));
        stringValue = zrangeMatcher.group(4);
        ucf.setZmax(Float.valueOf(stringValue));
        buffer = new StringBuffer();
        zrangeFound = true;
      }

      // Has all data required for header been read in
      if (widthFound && heightFound && levelsFound &
          xrangeFound && yrangeFound && zrangeFound) {
        headerComplete = true;
      }
      // Every header line counts. With the default of 25, a header finishing on line 26 still
      // throws, because this check runs after completion.
      headerLines++;
      if (headerLines > _maxLinesPerClause) {
        throw new IOException("Maximum number of lines allowed in header (" +
                              _maxLinesPerClause + ") exceeded .");
      }
    }
  }

  /**
   * Reads the levels of the Ucf body and verifies the number of levels
   */
  private void _parseUcfBody(Ucf ucf, int levels, DataReader reader) throws IOException {
    // Inside the body, a line containing "<level number=>" starts a level, and any other line
    // containing '#' is skipped. <end> finishes the body. Any other line, including a blank one,
    // is malformed.
    boolean done = false;
    UcfContourSet contourSet = null;
    while (!done) {
      String nextLine = readLine(reader);
      nextLine.trim();
      if (nextLine.indexOf("<level number=>") > -1) {
        //  Found a beginning of a particular level.
        contourSet = _parseUcfLevel(reader);
        ucf.addContourSet(contourSet);
      } else if (nextLine.indexOf("#") > -1) {
        //  Found a comment.  Ignore it now
      } else if (nextLine.indexOf("<end>") > -1) {
        //  All Levels read in.  Verify that number of levels is correct
        if (ucf.getNumberOfContourSets() == levels) {
          done = true;
        } else {
          throw new IOException("Malformed Ucf: Expect " + levels +
                                " levels.  Have " + ucf.getNumberOfContourSets());
        }
      } else {
        throw new IOException("Malformed Ucf encountered while reading line#" +
                              lineNumber + ":" + nextLine);
      }

    }
  }

  /**
   *  Extract level numbers
   */
  private UcfContourSet _parseUcfLevel(DataReader reader) throws IOException {
    // The level number must be alone on the line after "<level number=>". Text that is not a
    // number throws NumberFormatException.
    float levelNumber = 0;
    boolean done = false;
    String nextLine = readLine(reader);
    nextLine.trim();
    // nextLine contains level number
    levelNumber = Float.valueOf(nextLine).floatValue();
    UcfContourSet contourSet = new UcfContourSet(levelNumber);
    DataBuffer contour = null;
    while (!done) {
      nextLine = readLine(reader);
      nextLine.trim();
      // Each loop starts with "<point_num=>", and the level closes at "<end of level>". A line
      // holding '#' is checked after "<point_num=>", so it is skipped only when the loop keyword
      // is absent.
      if (nextLine.indexOf("<point_num=>") > -1) {
        // Found a beginning of a Loop
        contour = _parseUcfLoop(reader);
        contourSet.addElement(contour);
      } else if (nextLine.indexOf("#") > -1) {
        // Found a comment.  Ignore it now
      } else if (nextLine.indexOf("<end of level>") > -1) {
        // All Contours read in.
        done = true;
      } else {
        throw new IOException("Malformed Ucf encountered while reading line#" +
                              lineNumber + ":" + nextLine);
      }
    }
    return contourSet;
  }


  /**
   * Reads a count line, then a line exactly "<contour_data=>", then exactly that many data lines.
   */
  private DataBuffer _parseUcfLoop(DataReader reader) throws IOException {
    //    <level number=> 1
    //    <point_num=> 15
    //    <contour_data=>
    boolean done = false;
    String nextLine = readLine(reader);
    // A count that is not an integer throws NumberFormatException.
    int pointsExpected = Integer.valueOf(nextLine).intValue();  // Retrieve #points
    // A positive count is required because the loop below stops only on equality.
    if (pointsExpected < 1) {
      throw new IOException("Malformed Ucf: invalid point count " + pointsExpected +
                            " at line #" + lineNumber);
    }
    // Read past <contour_data=>
    nextLine = readLine(reader);
    nextLine.trim();
    if (!nextLine.equals("<contour_data=>")) throw new IOException("Malformed Ucf encountered while reading loop line:" + nextLine);
    List<float[]> points = new ArrayList<float[]>();

    int pointsRead = 0;
    String[] elements;
    while (!done) {
      nextLine = readLine(reader);
      nextLine.trim();
      // The line is already trimmed, so split gives no empty first element. A blank line still
      // yields one empty element, which fails to parse.
      elements = whitespacePattern.split(nextLine);
      // The first line with more values than _tupleSize sets the size once for this reader. For
      // example, if _tupleSize is 3 and a line holds 5 values, later points take 5 values and a
      // short line throws.
      if (!_numDataValuesSet && elements.length > _tupleSize) {
        _tupleSize = elements.length;
        for (int p = 0; p < points.size(); p++) {
          float[] old = points.get(p);
          float[] wider = Arrays.copyOf(old, _tupleSize);
          Arrays.fill(wider, old.length, _tupleSize, _tupleDefault);
          points.set(p, wider);
        }
        _shortTupleIsError = true;
        _numDataValuesSet = true;
      }
      float[] point = new float[_tupleSize];
      // Values beyond _tupleSize are ignored.
      for (int i = 0; i < _tupleSize; i++) {
        try {
          point[i] = Float.valueOf(elements[i]).floatValue();
        }
        catch (ArrayIndexOutOfBoundsException e) {
          if (_shortTupleIsError) {
            // Rethrown as an unchecked exception carrying the line number and text, not as
            // IOException.
            throw new ArrayIndexOutOfBoundsException(e.getMessage() +
              " Truncated Ucf Line # " + lineNumber + " Expected " +
                                                     _tupleSize + " values.  Line is: " +
                                                     nextLine);
          } else {
            point[i] = _tupleDefault;
          }
        }
        catch (NumberFormatException nfe) {
          throw new NumberFormatException(nfe.getMessage() + " Reading Line #" + lineNumber +
                                          ":" + nextLine);
        }
      }
      points.add(point);
                           // Reading stops exactly at the declared count. Surplus data lines reach
                           // the level parser and are reported as malformed.
                           if (++pointsRead == pointsExpected) {done = true;}
    }
    // One bank per coordinate, indexed by point. For example, 15 points of 3 values give 3 banks
    // of 15 floats.
    DataBufferFloat contour = new DataBufferFloat(pointsRead, _tupleSize);
    for (int p = 0; p < pointsRead; p++) {
      float[] values = points.get(p);
      for (int i = 0; i < _tupleSize; i++) {
        contour.setElemFloat(i, p, values[i]);
      }
    }
    return contour;
  }

  /**
   * Every read advances lineNumber. End of input at any stage of parsing is an IOException, and
   * returned lines are trimmed.
   */
  private String readLine(DataReader reader) throws IOException{
    String nextLine = null;
    nextLine = reader.readLine();
    lineNumber++;
    if (nextLine == null) {
      throw new IOException("Unexpected End of File at line number :" +
                            lineNumber);
    }
    return nextLine.trim();
  }

}
