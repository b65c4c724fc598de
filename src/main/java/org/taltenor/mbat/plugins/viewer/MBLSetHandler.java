/*
 * Parses an MBL linkage registry XML file, via SAX callbacks, into a list of MBLLinkageModel
 * records. startElement looks each tag up in the name table, opens a new record on a linkage tag
 * or a new frame on an mbl-image tag, and clears the text buffer. characters appends text to that
 * buffer. endElement trims the buffer and hands it to a setter on the open record or frame, chosen
 * by tag ID. The handler keeps the open record, the open frame and the buffer between these
 * callbacks, so it relies on the parser calling them in document order.
 */
package org.taltenor.mbat.plugins.viewer;

import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * MBLSetHandler handles the parsing of the MBL linkage registry file into
 * internal data structures. <p>
 *
 * The parsing method is provided by the SAX templates.
 */
public class MBLSetHandler extends DefaultHandler {
  /**
   * Holds one record per linkage element, in document order; getData returns this same vector.
   */
  protected Vector<MBLLinkageModel>           dataVec = null;
  protected MBLLinkageModel         itsData = null;
  /**
   * Non-null only between the start and end of an mbl-image element; endElement uses this to send
   * axis and rotation-tolerance values either to the frame or to the record.
   */
  protected LinkageElement          frameData = null;
  protected int                 tagID = 0;
  /**
   * Holds the text of the element currently being read; the parser may deliver that text in
   * several characters calls.
   */
  protected String              elemData = null;
  protected String              currElem = null;
  /**
   * Maps tag names to the integer constants above; a name missing from this table gets ID -1 in
   * the callbacks.
   */
  protected Hashtable<String,Integer>            xmlElems = null;

  // xml element name table indices - see the class constructor
  // def'n for the name-index hash table
  protected static final int DOC = 0;
  protected static final int LINKAGE = 1;
  protected static final int MBL = 2;
  protected static final int IMAGE = 3;
  protected static final int NEURO = 4;
  protected static final int SERVER = 5;
  protected static final int NEURO_ADDR = 6;
  protected static final int NEURO_BIN_PORT = 7;
  protected static final int NEURO_XML_PORT = 8;
  protected static final int ATLAS = 9;
  protected static final int KNIFE = 10;
  protected static final int KNIFE_X_ROT = 11;
  protected static final int KNIFE_Y_ROT = 12;
  protected static final int KNIFE_Z_ROT = 13;
  protected static final int KNIFE_OFFSET = 14;
  protected static final int AXIS = 15;
  protected static final int MBL_URL = 16;
  protected static final int MBL_SET_DATA = 17;
  protected static final int SET_IMAGE_OPTIONS = 18;
  protected static final int IMAGE_DIR = 19;
  protected static final int MBL_IMAGE = 20;
  protected static final int IMAGE_ID = 21;
  protected static final int MBL_NAME = 22;
  protected static final int ROT_TOLERANCE = 23;
  protected static final int WHOLE_SLIDE = 24;
  protected static final int SLIDE_URL = 25;
  protected static final int SLIDE = 26;
  protected static final int SLIDE_REF = 27;
  protected static final int X_SIDE = 28;
  protected static final int Y_SIDE = 29;
  protected static final int X_CENTROID = 30;
  protected static final int Y_CENTROID = 31;
  protected static final int CONTOUR = 32;
  
  /** Total number of XML tags */
  protected static final int TAG_COUNT = CONTOUR;


  public MBLSetHandler() {
    dataVec = new Vector<MBLLinkageModel>();
    xmlElems = new Hashtable<String,Integer>();
    
    // note that these ID numbers should match their respective
    // def's in this class. Failure to have both match ID codes
    // is very quickly fatal.
    xmlElems.put("document",                 Integer.valueOf(0));
    // Each value here must equal its constant, or endElement dispatches content to the wrong
    // setter.
    xmlElems.put("mbl-taltenor-linkage", Integer.valueOf(1));
    xmlElems.put("mbl",                      Integer.valueOf(2));
    xmlElems.put("image",                    Integer.valueOf(3));
    xmlElems.put("taltenor",             Integer.valueOf(4));
    xmlElems.put("server",                   Integer.valueOf(5));
    xmlElems.put("address",                  Integer.valueOf(6));
    xmlElems.put("bin-port",                 Integer.valueOf(7));
    xmlElems.put("xml-port",                 Integer.valueOf(8));
    xmlElems.put("atlas",                    Integer.valueOf(9));
    xmlElems.put("knife",                    Integer.valueOf(10));
    xmlElems.put("x-rot",                    Integer.valueOf(11));
    xmlElems.put("y-rot",                    Integer.valueOf(12));
    xmlElems.put("z-rot",                    Integer.valueOf(13));
    xmlElems.put("offset",                   Integer.valueOf(14));
    xmlElems.put("axis",                     Integer.valueOf(15));
    xmlElems.put("mbl-url",                  Integer.valueOf(16));
    xmlElems.put("mbl-set-data",             Integer.valueOf(17));
    xmlElems.put("dataset-image-options",    Integer.valueOf(18));
    xmlElems.put("image-dir",                Integer.valueOf(19));
    xmlElems.put("mbl-image",                Integer.valueOf(20));
    xmlElems.put("image-id",                 Integer.valueOf(21));
    xmlElems.put("dataset-base-name",        Integer.valueOf(22));
    xmlElems.put("rotation-tolerance",       Integer.valueOf(23));
    xmlElems.put("whole-slide",              Integer.valueOf(24));
    xmlElems.put("slide-url",                Integer.valueOf(25));
    xmlElems.put("slide",                    Integer.valueOf(26));
    xmlElems.put("slide-ref",                Integer.valueOf(27));
    xmlElems.put("x-side",                   Integer.valueOf(28));
    xmlElems.put("y-side",                   Integer.valueOf(29));
    xmlElems.put("x-centroid",               Integer.valueOf(30));
    xmlElems.put("y-centroid",               Integer.valueOf(31));
    xmlElems.put("contour",                  Integer.valueOf(32));
  }


 /**
  * Collect data from element content into the elemData String.
  */
  public void characters(char[] ch, int start, int length) {
    // Appends rather than assigns because one element's text can arrive in more than one chunk.
    elemData = elemData + new String(ch, start, length);
  }


 /**
  *
  * Collect and create data objects as each element is encountered
  */
  public void startElement(String uri, String localName, String qName,
                               Attributes attributes) {
    // -1 matches no case in endElement, so an unknown tag falls through to the default message
    // there.
    int tagID = -1;
    
    if (xmlElems.containsKey(qName))
      tagID = xmlElems.get(qName).intValue();

    // create a new object for each new atlas item
    if (tagID == LINKAGE) {
      // The record is added to dataVec right away, and later endElement calls fill in that same
      // object.
      itsData = new MBLLinkageModel();
      dataVec.add(itsData);
    } else if(tagID == MBL_IMAGE) {
      frameData = new LinkageElement();
      // A frame with no rotation-tolerance child keeps this default.
      frameData.setTolerance(LinkageElement.DEFAULT_TOLERANCE);
    }

    // Text that a parent gathered before this child opened is dropped, so endElement only sees
    // text that follows the last open or close tag.
    elemData = "";
    currElem = qName;
  }

 /**
  *
  * Store the collected element content as each element is closed
  */
  public void endElement(String uri, String localName, String qName) {
    // Strips layout whitespace before parsing; for example, "\n  9000\n" becomes "9000" before it
    // reaches Integer.parseInt.
    elemData = elemData.trim();
    int toProc = -1;
    
    if (xmlElems.containsKey(qName))
      toProc = xmlElems.get(qName).intValue();

    switch (toProc) {
      case NEURO_ADDR:
        // Address and ports can come in either order: with a port stored first, setTerrainServer
        // builds the socket address itself. setTerrainServer also resets the record's tolerance to
        // the default, which replaces any rotation-tolerance read earlier for this record.
        itsData.setTerrainServer(elemData);
        break;

      // If the address is already known, this builds serverACP at once, e.g. localhost plus "9000"
      // gives localhost:9000.
      case NEURO_BIN_PORT:
        itsData.setBinPort(elemData);
        break;

      case NEURO_XML_PORT:
        itsData.setXMLPort(elemData);
        break;

      // Axis codes 1, 2 and 3 stand for x, y and z, the same codes that MBLLinkageModel.setAxis
      // uses.
      case KNIFE_X_ROT:
        frameData.setKnifeAngle(1, elemData);
        break;

      case KNIFE_Y_ROT:
        frameData.setKnifeAngle(2, elemData);
        break;

      case KNIFE_Z_ROT:
        frameData.setKnifeAngle(3, elemData);
        break;

      case KNIFE_OFFSET:
        frameData.setOffset(elemData);
        break;

      case ATLAS:
        itsData.setAtlasName(elemData);
        break;

      case AXIS:
        // An axis inside an mbl-image applies to that frame; outside one, it applies to the whole
        // record.
        if (frameData != null)
          frameData.setAxis(elemData);
        else
          itsData.setAxis(elemData);

        break;

      case IMAGE_ID:
        frameData.setImageName(elemData);
        break;

      case MBL_URL:
        try {
          // A malformed URL is only printed, and the record's server is left unchanged.
          itsData.setMBLServer(elemData);
        } catch (URISyntaxException e) {
          System.err.println(e.toString());
        }
        break;

      case MBL_NAME:
        itsData.setDatasetName(elemData);
        break;

      case ROT_TOLERANCE:
        // A per-frame tolerance overrides the default set when the frame was created.
        if (frameData != null)
          frameData.setTolerance(elemData);
        else
          itsData.setTolerance(elemData);

        break;

      case IMAGE_DIR:
        itsData.addImageOption(elemData);
        break;

      case SLIDE_URL:
        itsData.addSlideImage(elemData);
        break;

      case SLIDE_REF:
        frameData.setSlideRef(elemData);
        break;

      case X_SIDE:
        frameData.setXSide(elemData);
        break;

      case Y_SIDE:
        frameData.setYSide(elemData);
        break;

      case X_CENTROID:
        frameData.setXCenter(elemData);
        break;

      case Y_CENTROID:
        frameData.setYCenter(elemData);
        break;

      case MBL_IMAGE:
        // Clearing frameData sends any later axis or tolerance values to the record instead of a
        // frame.
        itsData.addMBLImage(frameData);
        frameData = null;
        break;

      case CONTOUR:
        frameData.setContourURI(elemData);
        break;

      // These are container tags whose values come from their children, so closing them needs no
      // action.
      case DOC:
      case NEURO:
      case SERVER:
      case SET_IMAGE_OPTIONS:
      case MBL_SET_DATA:
      case KNIFE:
      case IMAGE:
      case MBL:
      case WHOLE_SLIDE:
      case SLIDE:
        break;

      case LINKAGE:
        // Sorts the frames and sets each boundary at the midpoint of neighbouring offsets; for
        // example, offsets 10 and 20 give a border of 15. A record with no frames is left as it
        // is.
        itsData.computeMBLImageBounds();
        break;

      default:
        System.err.println("Did not handle the element " + qName + " while parsing xml");
        break;
    }

    // Clears the buffer so that text a parent holds after this child starts fresh.
    elemData = "";
  }


  /**
   * Only reported; the parser goes on with the document.
   */
  public void error(SAXParseException e) {
    String gripe = "Non-fatal error occurred while parsing "
                   + currElem + ": " + e.getMessage();
    System.err.println(gripe);
  }


  public void fatalError(SAXParseException e) throws SAXParseException {
    String gripe = "Fatal error occurred while parsing "
                   + currElem + ": " + e.getMessage();
    System.err.println(gripe);
    // Drops the partly filled record so getData never returns it, then rethrows the exception,
    // which stops the parse.
    dataVec.remove(itsData);
    frameData = null;
    itsData = null;
    throw(e);
  }


  /**
   * Returns the live vector rather than a copy, so records added later by the same handler show up
   * in it too.
   */
  public Vector<MBLLinkageModel> getData() {
    return dataVec;
  }
}
