package edu.ucla.loni.ucf.plugin;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

/**
 * Metadata format descriptor for UCF metadata.  Structure of the
 * metadata tree:
 * <pre>
 * <!--
 *   Declare a UCF root element. 
 * -->
 * <xs:element name="ucf">
 * <xs:complexType>
 *  <xs:sequence>
 *  </xs:sequence>
 *    <xs:attribute name="width" type="xs:integer" use="required"/>
 *    <xs:attribute name="height" type="xs:integer" use="required"/>
 *    <xs:attribute name="levels" type="xs:integer" use="required"/>
 *    <xs:attribute name="xmin" type="xs:decimal" use="required"/>
 *    <xs:attribute name="xmax" type="xs:decimal" use="required"/>
 *    <xs:attribute name="ymin" type="xs:decimal" use="required"/>
 *    <xs:attribute name="ymax" type="xs:decimal" use="required"/>
 *    <xs:attribute name="zmin" type="xs:decimal" use="required"/>
 *    <xs:attribute name="zmax" type="xs:decimal" use="required"/>
 *  </xs:complexType>
 *the ucf header is stored in the
 * ucf tree node.
 *
 *The list of elements and attributes in the UCF tree is:
 *
 *&lt;ucf&gt;
 *  width - Integer
 *  height - Integer
 *  levels - Integer
 *  xmin - Float
 *  ymin - Float
 *  zmin - Float
 *  xmax - Float
 *  ymax - Float
 *  zmax - Float
 *&lt;/ucf&gt;
 *</pre>
 */
public class UcfMetadataFormat extends IIOMetadataFormatImpl {

  /**
   * This is the root name that toUcf checks, and UcfReaderSpi registers it. Changing it stops
   * trees built under the old name from converting.
   */
  public static final String
      NATIVE_METADATA_FORMAT_NAME = "org_medtoolbox_ucf_1.0";

  public static final String UCF_HEADER_NAME = "ucf";

  /**
   * UcfMetadataConversions reads and writes attributes by these constants, so renaming one changes
   * both directions together.
   */
  public static final String WIDTH = "width";
  public static final String HEIGHT = "height";
  public static final String LEVELS = "levels";
  public static final String XMIN = "xmin";
  public static final String YMIN = "ymin";
  public static final String ZMIN = "zmin";
  public static final String XMAX = "xmax";
  public static final String YMAX = "ymax";
  public static final String ZMAX = "zmax";

  // Only one instance is allowed for this format.
  private static UcfMetadataFormat _format = new UcfMetadataFormat();

  /**
   * Constructor
   *
   */
  private UcfMetadataFormat() {
    // CHILD_POLICY_ALL means the root must contain every declared child, and here that is only the
    // "ucf" element.
    super(NATIVE_METADATA_FORMAT_NAME, 
	  IIOMetadataFormatImpl.CHILD_POLICY_ALL);

    String name = UCF_HEADER_NAME;
    // The header element may have no children. All of its values are attributes.
    addElement(name,
	       NATIVE_METADATA_FORMAT_NAME,
	       CHILD_POLICY_EMPTY);

    // true marks the attribute as required, and null gives it no default value.
    addAttribute(name,
		 WIDTH,
		 DATATYPE_INTEGER,
		 true, null);

    addAttribute(name,
		 HEIGHT,
		 DATATYPE_INTEGER,
		 true, null);

    addAttribute(name,
		 HEIGHT,
		 DATATYPE_INTEGER,
		 true, null);

    addAttribute(name,
		 LEVELS,
		 DATATYPE_INTEGER,
		 true, null);

    addAttribute(name,
		 XMIN,
		 DATATYPE_FLOAT,
		 true, null);

    addAttribute(name,
		 XMAX,
		 DATATYPE_FLOAT,
		 true, null);

    addAttribute(name,
		 YMIN,
		 DATATYPE_FLOAT,
		 true, null);

    addAttribute(name,
		 YMAX,
		 DATATYPE_FLOAT,
		 true, null);

    addAttribute(name,
		 ZMIN,
		 DATATYPE_FLOAT,
		 true, null);

    addAttribute(name,
             ZMAX,
             DATATYPE_FLOAT,
             true, null);

    }

  /**
   * Returns an instance of the specified metadata format.
   *
   * @return IIOMetadataFormat for UCF Metadata 
   *
   */
  public static UcfMetadataFormat getInstance() {
    // One shared instance is created when the class loads, and the private constructor prevents
    // any other.
    return(_format);
    }

    /**
     * Returns true if the element named by elementName can be present inside 
     * a metadata document described by this format in the context 
     * specified by imageType.  This format allows every element.
     * 
     * @param elementName name of the element being checked for validity.
     * @param imageType image type being checked for validity.
     *
     * @return Always true.
     *
     */
    @Override
    public boolean canNodeAppear(String elementName, 
				 ImageTypeSpecifier imageType) {
	return(true);
	}

    }//endclass
