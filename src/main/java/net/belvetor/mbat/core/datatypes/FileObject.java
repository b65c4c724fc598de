/*
 * Represents a local file as an mbObject by keeping both its full path and a short name. The short
 * name is the one used as the displayed name.
 */
package net.belvetor.mbat.core.datatypes;

import java.util.Vector;

public class FileObject implements mbObject
{
  /**
   * Data members
   */

  private String m_sFullPathFileName;
  private String m_sShortFileName;

  /**
   * Interface methods
   */

  public String getName()
  {
    // Reports the short name, not the full path, so a null short name gives a null name.
    return m_sShortFileName;
  }

  public String getTypeDescription()
  {
    return "File";
  }

  public String getSourceDescription()
  {
    return "Local host";
  }

  /**
   * FileObject methods...
   */

  /**
   * Constructor
   */
  public FileObject() { }

  /**
   * Constructor
   */
  public FileObject(String sFullPathFileName, String sShortFileName)
  {
    setFullPathFileName(sFullPathFileName);
    setShortFileName(sShortFileName);
  }

  public void setFullPathFileName(String sFileName)
  {
    m_sFullPathFileName = sFileName;
  }

  public String getFullPathFileName()
  {
    return m_sFullPathFileName;
  }

  public void setShortFileName(String sFileName)
  {
    m_sShortFileName = sFileName;
  }

  public String getShortFileName()
  {
    return m_sShortFileName;
  }

  /**
   * No source files are listed: null is returned, not an empty vector, so callers must check
   * before iterating.
   */
  public Vector<String> getSourceFiles()
  {
    return null;
  }

}
