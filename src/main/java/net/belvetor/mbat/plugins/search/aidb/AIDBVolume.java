/*
 * Holds one AIDB search hit as a 3D volume. The constructor turns "label : value" lines into
 * annotations and keeps lists of URLs in a map keyed by URL_TYPES. Every kind gets an empty list
 * at construction, so the append methods can add without a null check unless a setter has put null
 * in its place. getSourceFiles reads the VOL3D list.
 */
package net.belvetor.mbat.plugins.search.aidb;

import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Volume3D;

public class AIDBVolume extends Volume3D {
	
	/**
	 * A line matches only with a label, a colon and a space, then a value of at least two
	 * characters with non-space ends, so "Species : x" is skipped.
	 */
	private static final Pattern pattern = Pattern.compile("([A-Za-z_\\s+]+): (\\S+.*\\S+)");

	private String mid;
	HashMap<URL_TYPES, Vector<String> > m_URLs = new HashMap<URL_TYPES, Vector<String> >();
	
	AIDBVolume(String mid, Vector<String> dataList) {
		this.mid = mid;
		for(URL_TYPES type: URL_TYPES.values()) {
			m_URLs.put(type, new Vector<String>());
		}
		parseData(dataList);
	}
	
	private void parseData(Vector<String> dataList) {
		for (String data : dataList) {
		  Matcher matcher = pattern.matcher(data);
		  if (matcher.find()) {
		     // The split is on a colon plus whitespace, not on the match groups, so "Organ :
		     // brain" gives the label "Organ " with its trailing space and the value "brain"; any
		     // text after a second such separator is dropped.
		     String[] groups =  data.split("\\:\\s"); 
		     // avoid null string
		     if (groups[1] != null && !groups[1].equalsIgnoreCase("null"))
			  addAnnotation(new Annotation(groups[0], groups[1]));
		     else addAnnotation(new Annotation(groups[0], "")); 
		  }
		}
	}
	
	public boolean isDisplayed() {
	   return true;
	}
	
	public String getName() {
		return mid;
	}
	
	public void appendUnknownURL(String unknownURL) {
		m_URLs.get(URL_TYPES.UNKNOWN).add(unknownURL);
	}
	
	public void appendVolume3dURL(String volume3dURL) {
		m_URLs.get(URL_TYPES.VOL3D).add(volume3dURL);
	}
	
	public void appendLabel3dURL(String label3dURL) {
		m_URLs.get(URL_TYPES.LABEL3D).add(label3dURL);
	}
	
	public void appendHierarchyURL(String heirarchyURL) {
		m_URLs.get(URL_TYPES.HIERARCHY).add(heirarchyURL);		
	}
	
	public void appendThumbnailURL(String thumbnailURL) {
		m_URLs.get(URL_TYPES.THUMBNAIL).add(thumbnailURL);				
	}
	
	/**
	 * The setters store the given vector itself, so later appends of that kind go into the
	 * caller's vector; a null argument makes the matching append throw NullPointerException.
	 */
	public void setUnknownURLs(Vector<String> unknownURLs) {
		m_URLs.put(URL_TYPES.UNKNOWN, unknownURLs);		
	}
	
	public void setVolume3dURLs(Vector<String> volume3dURLs) {
		m_URLs.put(URL_TYPES.VOL3D, volume3dURLs);
	}
	
	public void setLabel3dURLs(Vector<String> label3dURLs) {
		m_URLs.put(URL_TYPES.LABEL3D, label3dURLs);		
	}
	
	public void setHierarchyURLs(Vector<String> heirarchyURLs) {
		m_URLs.put(URL_TYPES.HIERARCHY, heirarchyURLs);		
	}
	
	public void setThumbnailURLs(Vector<String> thumbnailURLs) {
		m_URLs.put(URL_TYPES.THUMBNAIL, thumbnailURLs);				
	}

	
	/**
	 * Returns the live map, so changes the caller makes to it show up in this volume.
	 */
	public HashMap<URL_TYPES, Vector<String>> getHashmapURLs() {
		return m_URLs;
	}

	
	public Vector<String> getSourceFiles() {
		return getHashmapURLs().get(URL_TYPES.VOL3D);
	}
	
	
}
