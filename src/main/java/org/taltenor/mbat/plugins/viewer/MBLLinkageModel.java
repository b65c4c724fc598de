package org.taltenor.mbat.plugins.viewer;

import java.awt.Point;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * MBLLinkageModel is a data object used to store record used to map
 * Morphology-Based Lookup datasets with Taltenor data. The XMLHandler
 * objects use this class to store data parsed from XML files.
 */
public class MBLLinkageModel implements Serializable {

  /** Node running the binary acp server */
  private InetSocketAddress serverACP = null;
  
  /** Node running the nanoserver that can parse XML calls */
  private InetSocketAddress serverXML = null;
  
  /** Terrain server base name */
  private String terrainServer = null;
  
  /** Port number for binary server */
  private Integer binPort = null;

  /** Port number for nanoserver */
  private Integer xmlPort = null;
  
  /** String name of the atlas referenced by this linkage record */
  private String atlasName = null;
  
  /** The axis of the atlas along which the knife frames run */
  private int axis = 1;

  /** MBL server for this dataset */
  private URI mblServer = null;
  
  /**
   * MBL server dataset name for the image series corresponding to
   * the atlas to which this record refers
   */
  private String datasetName = null;

  /** MBL server dataset image-type filters (for slice variants) */
  private ArrayList<String> imageOpts = null;
  
  /** Set of image URI's for full histology slides */
  private ArrayList<URI> slideImages = null;
  
  /**
   * Degrees arc by which the increment between two knife positions can vary
   * and still produce acceptable results
   */
  private double tolerance;
  
  /** MBL image linkage data for each image in the set defined by this link */
  private ArrayList<LinkageElement> mblImages = null;

  /** Handy ptr to the image ptr is use */
  private LinkageElement currentImage = null;
  
  /** Pointer to the current image in use */
  private int imagePtr = 0;
  
  /**
   * Upper-bound of the list of image linkages. A handy short-cut
   * here rather than having to check the list size every time
   */
  private int imageMax = 0;

  /**
   * Constructor
   */
  public MBLLinkageModel() {
    super();
  }
  

/*******
 *
 * ID and location methods
 *
 *******/

  /**
   * Set the address for the terrain server. Acceptable values can be
   * a hostname, DNS name or dotted-quad string, e.g. localhost.
   * Ports are set separately.
   */
  public void setTerrainServer(String serverAddr) {
    // Building a socket address needs both host and port. Ports parsed before the host are held in
    // binPort/xmlPort and combined here, so the address and port elements may come in either
    // order. Any tolerance assigned earlier is overwritten below, so a model-level tolerance has
    // to be set after the address.
    this.terrainServer = serverAddr;
    
    // reset the tolerance to its default
    this.tolerance = LinkageElement.DEFAULT_TOLERANCE;
    
    if (terrainServer != null && binPort != null)
      this.serverACP = new InetSocketAddress(terrainServer, binPort);

    if (terrainServer != null && xmlPort != null)
      this.serverXML = new InetSocketAddress(terrainServer, xmlPort);
  }


  /**
   * Set the port for the  binary server via an already-known Integer
   */
  public void setBinPort(Integer port) {
    // Once the host is known, the port goes straight into the socket address. Otherwise it is held
    // in binPort until setTerrainServer combines them. A null port changes nothing.
    if (port != null) {
      if (terrainServer != null)
        this.serverACP = new InetSocketAddress(terrainServer, port);
      else
        binPort = port;
    }
  }
  

  /**
   * Set the port for the  binary server via a String. This
   * is used for parsing XML registry files.
   */
  public void setBinPort(String port) {
    // A non-numeric string only prints a message, and the previous address or port stays as it
    // was.
    if (port != null) {
      try {
        if (terrainServer != null)
          this.serverACP = new InetSocketAddress(terrainServer, Integer.parseInt(port));
        else
          binPort = Integer.parseInt(port);
      } catch (NumberFormatException e) {
        System.err.println("NumberFormatException when reading MBL Linkage data - binary server port");
      }
    }
  }
  

  /**
   * Set the port for the nanoserver, aka XML server, via an already-calculated Integer
   */
  public void setXMLPort(Integer port) {
    // Same rule as setBinPort: with a known host the socket address is built at once, otherwise
    // the port waits in xmlPort.
    if (port != null) {
      if (terrainServer != null)
        this.serverXML = new InetSocketAddress(terrainServer, port);
      else
        xmlPort = port;
    }
  }


  /**
   * Set the port for the XML server via a String. This
   * is used for parsing XML registry files.
   */
  public void setXMLPort(String port) {
    if (port != null) {
      try {
        if (terrainServer != null)
          this.serverXML = new InetSocketAddress(terrainServer, Integer.parseInt(port));
        else
          xmlPort = Integer.parseInt(port);
      } catch (NumberFormatException e) {
        System.err.println("NumberFormatException when reading MBL Linkage data - XML server port");
      }
    }
  }


  /**
   * Set the address of the Taltenor binary data server. Host+port
   * addresses are stored as InetSocketAddress instances (a class that
   * is part of the standard Java distribution). This method is used
   * to insert the address into the linkage. This method should be used
   * when the registry file contains a single string that lists the host+port info.
   */
  public void setServerBinAddress(InetSocketAddress addr) {
    serverACP = addr;
  }
  
  
  /**
   * Get the address of the Taltenor binary data server. Host+port
   * addresses are stored as InetSocketAddress instances (a class that
   * is part of the standard Java distribution).
   */
  public InetSocketAddress getBinAddress() {
    return serverACP;
  }


  /**
   * Set the address of the Taltenor XML server. Host+port
   * addresses are stored as InetSocketAddress instances (a class that
   * is part of the standard Java distribution). This method is used
   * to insert the address into the linkage. This method should be used
   * when the registry file contains a single string that lists the host+port info.
   */
  public void setServerXMLAddress(InetSocketAddress addr) {
    serverXML = addr;
  }
  
  
  /**
   * Get the address of the Taltenor XML data server. Host+port
   * addresses are stored as InetSocketAddress instances (a class that
   * is part of the standard Java distribution).
   */
  public InetSocketAddress getXMLAddress() {
    return serverXML;
  }


  /**
   * Set symbolic name of the atlas to which this linkage refers
   */
  public void setAtlasName(String name) {
    atlasName = name;
  }
  

  /**
   * Get symbolic name of the atlas to which this linkage refers
   */
  public String getAtlasName() {
    return atlasName;
  }
  

  /**
   * Define the axis along which sectionings variations are found
   * as an int
   */
  public void setAxis(int axisValue) {
    axis = axisValue;
  }
  
  
  /**
   * Define the axis along which sectionings variations are found
   * as a String
   */
  public void setAxis(String axisValue) {
    // Matching ignores case: x or sagittal gives 1, y or horizontal 2, z or coronal 3. Any other
    // string leaves the axis as it was, and a null string throws NullPointerException.
    String s = axisValue.toLowerCase();
    
    if (s.equals("x") || s.equals("sagittal"))
      axis = 1;
    else if (s.equals("y") || s.equals("horizontal"))
      axis = 2;
    else if (s.equals("z") || s.equals("coronal"))
      axis = 3;
  } 
  

  /**
   * Get the integer code of the axis along which sectionings variations are found
   */
  public int getAxis() {
    return axis;
  }


  /**
   * Set the URI for the MBL server corresponding to this linkage. The dataset
   * being accessed is defined separately, in this.datasetName. The MBL
   * server here is app-independent.
   * @see setDatasetName(String name)
   * @see getDatasetName()
   */
  public void setMBLServer(URI server) {
    this.mblServer = server;
  }
  

  /**
   * Set the URI for the MBL server corresponding to this linkage. The dataset
   * being accessed is defined separately, in this.datasetName. The MBL
   * server here is app-independent. This is a convenience method
   * that builds a URI instance from a String. It is used to convert
   * String data read from a registry file.
   * @see setDatasetName(String name)
   * @see getDatasetName()
   */
  public void setMBLServer(String server) throws URISyntaxException {
    this.mblServer = new URI(server);
  }
  

  /**
   * Get the URL for the MBL server corresponding to this linkage. The dataset
   * being accessed is defined separately, in this.datasetName. The MBL
   * server here is app-independent.
   * @see setDatasetName(String name)
   * @see getDatasetName()
   */
  public URI getMBLServer() {
    return mblServer;
  }
  
  
  /**
   * The dataset name of the images on the MBL server which refers to the same
   * data as the taltenor atlas.
   */
  public void setDatasetName(String name) {
    this.datasetName = name;
  }


  /**
   * The dataset name of the images on the MBL server which refers to the same
   * data as the taltenor atlas.
   */
  public String getDatasetName() {
    return datasetName;
  }


  /**
   * Add the URI of a full histology slide image
   */
  public void addSlideImage(String url) {
    if (slideImages == null)
      slideImages = new ArrayList<URI>();
    
    try {
      slideImages.add(new URI(url));
    } catch (URISyntaxException e) {
      String errstr = "The address ";
      errstr += url.toString();
      errstr += " could not be found";
      
      System.err.println(errstr);
    }
  }


  /**
   * Get the URI of a given slide image
   */
  public URI getSlideImage(int urlIndex) {
    URI result = null;
    
    // Out-of-range indices and a model with no slides give null rather than throwing.
    if (slideImages != null && urlIndex >= 0 && urlIndex < slideImages.size())
      result = slideImages.get(urlIndex);
    
    return result;
  }


  /**
   * Test for the existence of one or more associated slide images
   */
  public boolean hasSlides() {
    boolean result = false;
    
    if (slideImages != null)
      result = slideImages.size() > 0;
    
    return result;
  }


  /**
   * Find out how many slide images we have
   */
  public int numSlides() {
    int result = 0;
    
    if (slideImages != null)
      result = slideImages.size();
    
    return result;
  }


/*******
 *
 * Methods for storing and retrieving linkages to MBL data
 *
 *******/

  /**
   * Return the number of registered images 
   */
  public int numImages() {
    return mblImages.size();
  }


  /**
   * The set of image-type strings to be supplied with the image request
   */
  public void addImageOption(String option) {
    if (imageOpts == null)
      imageOpts = new ArrayList<String>();
    
    if (option != null)
      imageOpts.add(option);
  }


  /**
   * The set of image-type strings to be supplied with the image request
   */
  public String getImageOption(int optID) {
    String result = null;
    
    if (imageOpts != null && optID < imageOpts.size() && optID >= 0)
      result = imageOpts.get(optID);
      
    return result;
  }



  /**
   * The the full set of image-type strings
   */
  public String[] getImageOptions() {
    // Returns null, not an empty array, when no option was ever added.
    String result[] = null;
    
    if (imageOpts != null) {
      result = new String[imageOpts.size()];
      result = imageOpts.toArray(result);
    }
      
    return result;
  }


  /**
   * Assign a rotational tolerance to the set of images 
   */
  public void setTolerance(String value) {
    try {
      // A value that does not parse falls back to the default tolerance instead of keeping the
      // previous one.
      tolerance = Double.parseDouble(value);
    } catch (NumberFormatException e) {
      this.tolerance = LinkageElement.DEFAULT_TOLERANCE;
      System.err.println("NumberFormatException when reading MBL Linkage data - rotation tolerance");
    }
  }


  /**
   * Assign a rotational tolerance to the set of images. This method is only used to reset
   * the val, and hence does not check for boundary conditions.
   */
  public void setTolerance(double value)  {
    tolerance = value;
  }


  /**
   * Return the currently-assigned rotational tolerance against all definitions
   * for which a given tolerance has not been assigned
   */
  public double getTolerance() {
    // Stays 0.0 until setTerrainServer or a setTolerance call assigns it.
    return tolerance;
  }


  /**
   * Add an image locator instance to the list of linked images
   */
  public void addMBLImage(LinkageElement linkElem) {
    // mblImages stays null until the first add, and nothing here removes elements. So whenever it
    // is non-null it holds at least one image, which lets the cursor methods call get(0) and
    // get(imageMax) without a size check.
    if (mblImages == null)
      mblImages = new ArrayList<LinkageElement>();
    
    mblImages.add(linkElem);
    // imageMax is the last valid index, e.g. 2 after three adds. The cursor methods stop there.
    imageMax = mblImages.size() - 1;
  }


  public LinkageElement getCurrentMBLImage() {
    return currentImage;
  }


  public int getCurrentMBLImageIndex() {
  return imagePtr;
  }
  

  /**
   * Fetch the first image locator instance. Note that images don't have
   * a natural ordering imposed on them by this class, so the ordered
   * needs to be imposed 1st.
   */
  public LinkageElement getFirstMBLImage() {
    // Moves the cursor as well as returning the element. With no images it returns whatever
    // currentImage already holds, null initially.
    if (mblImages != null) {
      imagePtr = 0;
      currentImage = mblImages.get(0);
    }
    
    return currentImage;
  }


  /**
   * Fetch the last image locator instance. Note that images don't have
   * a natural ordering imposed on them by this class, so the ordered
   * needs to be imposed 1st.
   */
  public LinkageElement getLastMBLImage() {
    if (mblImages != null) {
      imagePtr = imageMax;
      currentImage = mblImages.get(imageMax);
    }
    
    return currentImage;
  }


  /**
   * Fetch the  next image locator instance. Note that images don't have
   * a natural ordering imposed on them by this class, so the ordered
   * needs to be imposed 1st.
   */
  public LinkageElement getNextMBLImage() {
    // At the end of the list the cursor stays put and the same image is returned again, so callers
    // stop by checking hasNextMBLImage.
    if (mblImages != null) {
      if (imagePtr < imageMax)
        currentImage = mblImages.get(++imagePtr);
    }
    
    return currentImage;
  }


  /**
   * Fetch the previous image locator instance. Note that images don't have
   * a natural ordering imposed on them by this class, so the ordered
   * needs to be imposed 1st.
   */
  public LinkageElement getPrevMBLImage() {
    if (mblImages != null) {
      // At index 0 the cursor stays put and the first image is returned again.
      if (imagePtr > 0)
        currentImage = mblImages.get(--imagePtr);
    }
    
    return currentImage;
  }

  /**
   * Fetch the first frame belonging to a given slide image.
   */
  public LinkageElement getFirstMBLImageForSlide(String slide) {
    LinkageElement result = null;
    
    if (mblImages != null) {
      // Scans from index 0. If no frame refers to the slide, null is returned.
      if (imagePtr >= 0) {
        int i=0;
        LinkageElement le = mblImages.get(i++);
        
        while(!le.getSlideRef().equals(slide) && i < mblImages.size())
          le = mblImages.get(i++);
        
        if (le.getSlideRef().equals(slide))
          result = le;
      }
    }
    
    return result;
  }


  /**
   * Retrieve the last frame belonging to a given slide
   */
  public LinkageElement getLastMBLImageForSlide(String slide) {
    LinkageElement result = null;
    
    if (mblImages != null) {
      // Scans backward from the last element. If no frame refers to the slide, null is returned.
      if (imagePtr < mblImages.size()) {
        int i=mblImages.size() - 1;
        LinkageElement le = mblImages.get(i--);
        
        while(!le.getSlideRef().equals(slide) && i >= 0)
          le = mblImages.get(i--);
        
        if (le.getSlideRef().equals(slide))
          result = le;
      }
    }
    
    return result;
  }


  /**
   * Retrieve the first frame following the current frame belonging to a given slide.
   */
  public LinkageElement getNextMBLImageForSlide(String slide) {
    LinkageElement result = null;
    LinkageElement le;

    if (mblImages != null) {
      // indexOf gives -1 when currentImage is null or not in the list, so the scan then starts at
      // index 0. The found element becomes currentImage, while imagePtr is not moved.
      int i = mblImages.indexOf(currentImage) + 1;
      le = i < mblImages.size() ? mblImages.get(i++) : null;
      
      while(le != null && !le.getSlideRef().equals(slide) && i < mblImages.size())
        le = mblImages.get(i++);
      
      if (le != null && le.getSlideRef().equals(slide)) {
        result = le;
        currentImage = le;
      }
    }
    
    return result;
  }


  /**
   * Retrieve the first frame preceeding the current frame belonging to a given slide.
   */
  public LinkageElement getPrevMBLImageForSlide(String slide) {
    LinkageElement result = null;
    LinkageElement le;

    if (mblImages != null) {
      // Mirror of getNextMBLImageForSlide, scanning toward index 0. The found element becomes
      // currentImage without moving imagePtr.
      int i = mblImages.indexOf(currentImage) - 1;
      le = i >= 0 ? mblImages.get(i--) : null;
      
      while(le != null && !le.getSlideRef().equals(slide) && i >= 0)
        le = mblImages.get(i--);
      
      if (le != null && le.getSlideRef().equals(slide)) {
        result = le;
        currentImage = le;
      }
    }
    
    return result;
  }


  /**
   * Fetch the index-th image locator instance. Note that 0-based
   * indexing is used. If the index is outside valid
   * array bounds, the method returns the 1st or last elem
   * in the array list.
   */
  public LinkageElement getMBLImageAt(int index) {
    // Clamps rather than throws: with five images, index 7 selects 4 and -2 selects 0. The cursor
    // moves to the chosen index.
    if (mblImages != null) {
      if (index < 0)
        imagePtr = 0;
      else if (index >= mblImages.size())
        imagePtr = mblImages.size() - 1;
      else
        imagePtr = index;

      currentImage = mblImages.get(imagePtr);
    }
    
    return currentImage;
  }


  /**
   * Return the index of a given LinkageElement
   */
  public int getMBLImageIndex(LinkageElement le) {
    int result = -1;
    
    if (mblImages != null)
      result = mblImages.indexOf(le);
    
    return result;
  }


  /**
   * Test for the presence of another image
   */
  public boolean hasNextMBLImage() {
    boolean result = imagePtr < imageMax;
    
    return result;
  }


  /**
   * Test for the presence of a previous image
   */
  public boolean hasPrevMBLImage() {
    boolean result = imagePtr > 0;
    
    return result;
  }


  /**
   * Sort the contents of the mblImages list. This will
   * re-assign the initialization/current image object, if
   * it was already set.
   */
  public void sortMBLImages() {
    if (mblImages != null) {
      LinkageElement[] elems = new LinkageElement[mblImages.size()];
    
      elems = mblImages.toArray(elems);
      // Arrays.sort uses LinkageElement's natural ordering, so the class must be Comparable or a
      // ClassCastException follows. The sorted copy replaces the list object, so references to the
      // old list keep the old order.
      Arrays.sort(elems);
      mblImages = new ArrayList<LinkageElement>(Arrays.asList(elems));
      
      // The current image becomes the first sorted element, while imagePtr keeps its previous
      // value.
      currentImage = mblImages.get(0);
    }
  }


  /**
   * Once all image elems have been loaded, sort them and compute
   * the lower relative bounds of all elems and the upper relative
   * bounds of all but the last elem
   */
  public void computeMBLImageBounds() {
    if (mblImages != null) {
    // Sorting has to come first, because each border is the midpoint between neighbours in sorted
    // order.
    sortMBLImages();
    
    ListIterator i = mblImages.listIterator();
    LinkageElement first = (LinkageElement)i.next();
    LinkageElement second = first;
    
    first.setLRelBound(first.getOffset());
    
    while(i.hasNext()) {
      second = (LinkageElement)i.next();
      // Each border splits the gap between adjacent offsets, and the outermost frames are bounded
      // by their own offsets. Offsets 10, 20, 40 give the bounds [10,15], [15,30] and [30,40].
      double border = (second.getOffset() + first.getOffset())/2.0;
      
      first.setURelBound(border);
      second.setLRelBound(border);
      first = second;
    }
    
    second.setURelBound(second.getOffset());
    }
  }


  /**
   * Given a point coordinate and a slide image ID, find which
   * frame is linked to the contour within which the point resides.
   */
  public LinkageElement findLinkage(String slide, Point p) {
    LinkageElement result = null;
    LinkageElement le;
    Iterator i = mblImages.iterator();
    
    while(i.hasNext()) {
      le = (LinkageElement)i.next();
        
      // The first element in list order whose contour holds the point wins. Overlapping contours
      // therefore resolve to the earliest frame, which after sorting is the lowest-ordered one.
      if (le.containsPoint(slide, p)) {
      result = le;
      break;
    }
    }
    
    return result;
  }


  public void dump() {
    System.out.println("\nMBL-Taltenor linkage record:");
    System.out.println("    MBL: " + this.mblServer.toString() + "/" + datasetName);
    System.out.println("    acp: " + serverACP);
    System.out.println("    xml: " + serverXML);
    System.out.println("   Axis: " + axis);
    
    if (imageOpts != null) {
      Iterator i = imageOpts.iterator();
      
      while (i.hasNext())
        System.out.println("     variant: " + i.next());
    }
    
    if (mblImages != null) {
      System.out.println("\nMapped MBL images:\n");
      Iterator i = mblImages.iterator();
      
      while (i.hasNext()) {
        LinkageElement le
                      = (LinkageElement)i.next();
        le.dump();
      }
    }
    
    System.out.println("-------------");
  }
}
