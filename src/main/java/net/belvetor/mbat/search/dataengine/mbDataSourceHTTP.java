package net.belvetor.mbat.search.dataengine;

import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import net.belvetor.common.xml.XMLHelper;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A source reached over HTTP: its base address (the manifest's baseURL) and its request
 * parameters (the manifest's "param" values: "name" to be filled from the search, or a fixed
 * "name=value").
 */
public abstract class mbDataSourceHTTP extends mbDataSourceBase {
	private String url;
	private Vector<String> urlParams;

	/** Null until set. */
	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/** The list itself, null until set; an empty list is kept as none. */
	public Vector<String> getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(Vector<String> urlParams) {
		// An empty list is stored as null, so callers need only test for null. A non-empty list is
		// stored as the same object, not a copy.
		this.urlParams = (urlParams == null || urlParams.isEmpty()) ? null : urlParams;
	}

	/** Fetches the address and parses the answer as XML. */
	public Document getDOM(String sURL) throws Exception {
		// A malformed address throws before any fetch is made.
		return XMLHelper.loadFromURL(new URL(sURL));
	}

	/** Null when the text is not XML. */
	public Document getDOMFromXML(String xml) {
		try {
			// The default factory is not namespace aware, so elements keep their prefixed names.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception ex) {
			// Any failure, including a null string or a parser setup error, gives null instead of
			// an exception.
			return null;
		}
	}
}
