/*
 * Builds request URLs for a web API serving gene, image series, expression, atlas and image data;
 * nothing is fetched here, and each getter only returns a string. Every getter packs its values
 * into an array in the order the "@" slots appear in its path template, then passes it to
 * buildUrlString, which fills the slots and prefixes baseURL. Only the gene and gene-search
 * getters URL-encode their input. buildUrlString2 fills slots the same way but prefixes baseURL2.
 */
package net.belvetor.mbat.plugins.search.aba;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

public class ABAapi {
  
  /**
   * Prefix for every URL from buildUrlString; being a public, non-final instance field, changing
   * it redirects all later URLs built by this object.
   */
  public String baseURL= "http://brain-map.org";
  public String baseURL2= "http://mouse.brain-map.org";;

  public final static String GET_GENE_URL = "/aba/api/gene/@.xml";
  public final static String GET_IMAGESERIES_URL = "/aba/api/imageseries/@.xml";
  public final static String GET_NEUROBLAST_URL = "/aba/api/neuroblast/@/@.xml";
  public final static String GET_NEUROBLAST_PLANE_URL = "/aba/api/neuroblast/@/@/@.xml";
  public final static String GET_EXPRESSION_VOLUME_URL = "/aba/api/expression/@.sva";
  public final static String GET_EXPRESSION_INFO_URL = "/aba/api/expression/imageseries/@.xml";
  public final static String GET_ATLAS_INFO_URL = "/aba/api/ara/@.xml";
  public final static String GET_ATLAS_IMAGE_MAP_URL = "/aba/api/atlas/map/@.map";
  public final static String GET_IMAGE_INFO_BYPATH_URL = "/aba/api/image/info?path=@";
  public final static String GET_IMAGE_INFO_BYID_URL = "/aba/api/image/info/@.xml";
  public final static String GET_IMAGE_URL  = "/aba/api/image?mime=@&zoom=@&path=@";
  public final static String GET_IMAGE_URL2  = "/ImageWeb/GetImage?imageId=@&zoom=@&size=@&imgType=@";
  public final static String GET_IMAGE_ROI_URL  ="/aba/api/image?mime=@&zoom=@&top=@&left=@&width=@&height=@&path=@";
  public final static String SEARCH_GENE_URL = "/aba/api/gene/search?term=@";

  public final static Integer MIME_IMAGE = 2;
  public final static Integer MIME_APPLICATION = 1;


  public String getGene(String gene) throws MalformedURLException, IOException {
    String args[] = new String[1];
    // Encoded so spaces and reserved characters in the name stay inside one path segment.
    args[0] = encodeArg(gene);
    return buildUrlString (GET_GENE_URL,args);
  }

  public String getImageseries(Integer id) throws MalformedURLException, IOException {
    String args[] = new String[1];
    // A null id throws NullPointerException here, before any URL is built.
    args[0] = id.toString();
    return buildUrlString (GET_IMAGESERIES_URL,args);
  }

  public String getNeuroblast(Integer imageSeries, String structure, String plane, OutputStream o) throws MalformedURLException, IOException {

    String args[] = null;
    String result = null;
    // A null plane selects the two-slot template; otherwise the plane becomes a third path
    // segment.
    if (plane == null) {
      args = new String[2];
      // Structure fills the first slot and the series id the second, e.g. structure "X", series 5,
      // plane "p" gives "/aba/api/neuroblast/X/5/p.xml".
      args[0] = structure;
      args[1] = imageSeries.toString();
      result = buildUrlString (GET_NEUROBLAST_URL,args);
    } else {
      args = new String[3];
      args[0] = structure;
      args[1] = imageSeries.toString();
      args[2] = plane;
      result = buildUrlString (GET_NEUROBLAST_PLANE_URL,args);
    }
    return result;
  }

  public String getExpressionVolume(Integer atlasId) throws MalformedURLException, IOException {
    String args[] = new String[1];
    args[0] = atlasId.toString();
    return buildUrlString (GET_EXPRESSION_VOLUME_URL,args);
  }

  public String getExpressionInfo(Integer atlasId) throws MalformedURLException, IOException {
    String args[] = new String[1];
    args[0] = atlasId.toString();
    return buildUrlString (GET_EXPRESSION_INFO_URL,args);
  }

  public String getAtlasInfo(String id) throws MalformedURLException, IOException {
    String args[] = new String[1];
    args[0] = id;
    return buildUrlString (GET_ATLAS_INFO_URL,args);
  }

  public String getAtlasImageMap(Integer id)throws MalformedURLException, IOException {
    String args[] = new String[1];
    args[0] = id.toString();
    return buildUrlString (GET_ATLAS_IMAGE_MAP_URL,args);
  }

  public String getImageInfo(Integer id) throws MalformedURLException, IOException {
    String args[] = new String[1];
    args[0] = id.toString();
    return buildUrlString (GET_IMAGE_INFO_BYID_URL,args);
  }

  /**
   * Unlike the Integer overload, which puts the id in the path, this puts the value into the query
   * string after "path=".
   */
  public String getImageInfo(String path) throws MalformedURLException, IOException {
    String args[] = new String[1];
    args[0] = path;
    return buildUrlString (GET_IMAGE_INFO_BYPATH_URL,args);
    
  }

  public String getImage(String path, Integer mainType, Integer subType, OutputStream o) throws MalformedURLException, IOException {
    String args[] = new String[3];
    // The order follows the template, not the parameter list: subType fills the mime slot and
    // mainType the zoom slot.
    args[0] = subType.toString();
    args[1] = mainType.toString();
    args[2] = path;
    return buildUrlString (GET_IMAGE_URL, args);
  }

  public String getImageROI(String path, Integer zoom, Integer t, Integer l, Integer w, Integer h, Integer mimeType, OutputStream o) throws MalformedURLException, IOException {
    String args[] = new String[7];
    // Seven slots in template order: mime, zoom, top (t), left (l), width (w), height (h), then
    // path last.
    args[0] = mimeType.toString();
    args[1] = zoom.toString();
    args[2] = t.toString();
    args[3] = l.toString();
    args[4] = w.toString();
    args[5] = h.toString();
    args[6] = path;
    return buildUrlString(GET_IMAGE_ROI_URL, args);
  }

  public String searchGenes(String search) throws MalformedURLException, IOException {
    String args[] = new String[1];
    args[0] = encodeArg(search);
    return buildUrlString (SEARCH_GENE_URL, args);
  }

  private static String encodeArg(String s) throws IOException {
    // URLEncoder writes a space as "+", which the replace turns into "%20"; a literal "+" in the
    // input is already "%2B" by then, so only spaces change, e.g. "a b+c" becomes "a%20b%2Bc".
    return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
  }

  // fills each "@" placeholder in order with the given arguments
  public String buildUrlString (String pattern, String[] args) {
    // Each argument is quoted for replaceFirst, so "$" and "\" are inserted literally.
    // Arguments are inserted as given, with no URL encoding.
    for (int i=0; i<args.length; i++) {
      // replaceFirst with no "@" left returns the string unchanged, so surplus arguments are
      // dropped; with too few arguments the remaining "@" stay in the URL.
      pattern = pattern.replaceFirst("@", Matcher.quoteReplacement(args[i]));
    }
    return baseURL+pattern;
  }
  
  /**
   * Same left-to-right slot filling as buildUrlString, but the arguments go to replaceFirst as raw
   * replacement strings and the result is prefixed with baseURL2.
   */
  public String buildUrlString2 (String pattern, String[] args) {
    for (int i=0; i<args.length; i++) {
      pattern = pattern.replaceFirst("@", args[i]);
    }
    return baseURL2+pattern;
  }
}
