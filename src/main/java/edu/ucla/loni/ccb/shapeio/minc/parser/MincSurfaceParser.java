/*
 * Contract shared by the MINC surface parsers: give a source to setInput, then read builds the
 * MincSurface.
 */
package edu.ucla.loni.ccb.shapeio.minc.parser;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shapeio.minc.MincSurface;

import java.io.IOException;

public interface MincSurfaceParser {
  /**
   * Implicitly static final and always null; the parsers hide it with their own instance field.
   */
  DataReader _dataReader = null;
  public MincSurface read() throws IOException;
  public void setVerbose(boolean verboseEnabled);
  public void setInput(Object input);
}
