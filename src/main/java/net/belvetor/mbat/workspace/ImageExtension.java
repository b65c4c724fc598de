package net.belvetor.mbat.workspace;

/**
 * An enumeration of image file extensions.
 */
public enum ImageExtension {
  /**
   * Constant names are the lowercase extensions; variant spellings are separate constants.
   */
  jpg,
  jpeg,
  gif,
  tiff,
  tif,
  png
}
