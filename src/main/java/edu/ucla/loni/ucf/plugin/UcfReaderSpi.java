package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.contourio.ContourReader;
import edu.ucla.loni.contourio.spi.ContourReaderSpi;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

/**Service provider interface (SPI) for the UCF ContourReader.
 *
 * @see UcfReader
 */
public class UcfReaderSpi extends ContourReaderSpi {

  private static String _vendorName = "Laboratory of Neuro Imaging "
                                           + "(LONI)";
  private static String _version = "1.0";
  /**
   * Registry lookups by format name, suffix or MIME type resolve to this provider.
   */
  private static String[] _formatNames = { "ucf", "UCF"};
  private static String[] _fileSuffixes = { "ucf" };
  private static String[] _mimeTypes = { "contour/ucf" };
  private static String _reader = UcfReader.class.getName();
  private static Class[] _inputTypes = { ImageInputStream.class };
  private static String[] _writerSpis = 
      { UcfWriterSpi.class.getName() };

  /** Creates a new instance of UcfReaderSpi */
  public UcfReaderSpi() {
    
    // These metadata format names must equal the root names used in UcfMetadataConversions. The
    // contour set and contour names are repeated there as literals.
    super(
          _vendorName,
          _version,
          _formatNames,
          _fileSuffixes,
          _mimeTypes,
          _reader, 
          _inputTypes,
          _writerSpis,
          UcfMetadataFormat.NATIVE_METADATA_FORMAT_NAME,  
          UcfMetadataFormat.class.getName(),
          "org_medtoolbox_ucf_contour_set_1.0",
          UcfContourSetMetadataFormat.class.getName(),
          "org_medtoolbox_ucf_contour_1.0",
          UcfContourMetadataFormat.class.getName()
          );
    }                                      

  /**Checks whether the given input source is recognized as a valid
   * Ucf.  To decide, this returns true if the first line of the
   * supplied ImageInputStream contains one of the UCF header tags.
   * The stream is reset to its original position before returning.
   *
   * @param source the ImageInputStream to verify.
   *
   * @return true if the source is likely to be decodable by this
   *         reader, otherwise false.
   * @throws IOException if the input is empty or an error is
   *         thrown while accessing the supplied input.
   */
  @Override
  public boolean canDecodeInput(Object source)
    throws IOException {

    // Table of possible UCF header matches
    String[] ucfPatterns = {
      "<width=>",
      "<height=>",
      "<xrange=>",
      "<yrange=>",
      "<zrange=>",
      "<levels=>"
    };
    if (source == null)
      throw new IllegalArgumentException("Cannot have a null source.");
    // Other input types give false, in line with the single declared input type.
    if (!(source instanceof ImageInputStream)) {
      return false;
    }

    ImageInputStream contourStream = (ImageInputStream)source;
    // The stream is marked before reading and reset after, so the reader later starts where the
    // stream was handed in.
    contourStream.mark();
    boolean valid = false; // By default we fail validation.

    // Check the first line for any of the header tags.
    String ucfData = contourStream.readLine();
    if (ucfData == null) throw new IOException ("Unexpected End of File");
    Pattern ucfPattern = null;
    Matcher ucfMatch = null;
    int patternIndex = 0;
    while (patternIndex < ucfPatterns.length && valid == false) {
      // The tags contain no regex metacharacters, so each is matched literally anywhere in the
      // line.
      ucfPattern = Pattern.compile(ucfPatterns[patternIndex]);
      ucfMatch = ucfPattern.matcher(ucfData);
      if (ucfMatch.find()) valid = true;
      patternIndex++;
    }
    contourStream.reset();
    return(valid);
  }

  /**Returns descriptive information about the reader service.
   *
   * @param locale the locale.
   *
   * @return a String.
   *
   */
  @Override
  public String getDescription(Locale locale) {
    return("ucf reader");
  }

  @Override
  public ContourReader createReaderInstance() {
    return(new UcfReader(this));
  }

  }//endclass
