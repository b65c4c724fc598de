package net.belvetor.mbat.search.metadata;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.search.Constants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The search configuration: the address of the metadata (UMD) server and the dependencies between
 * search parameters and groups. It is read once, from the user's ~/.mbat/mbat_search_config.xml
 * if there is one, else from the default that ships with the program, and checked against the
 * configuration schema.
 */
public class Config {
	/**
	 * Built once, lazily, under the lock of getInstance; if construction throws it stays null and
	 * the next call tries again.
	 */
	private static Config instance;

	private String umdURLStr;
	private ConfigDependencyObject[] depParamArray;
	private ConfigDependencyObject[] depGroupArray;

	private Config(URL url) throws Exception {
		// The file is checked against the schema before it is parsed, so an invalid file throws
		// before any field is set.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(Config.class.getResource(Constants.SEARCH_CONFIG_XSD_FILENAME))
				.newValidator().validate(new StreamSource(url.toString()));
		Document doc = XMLHelper.loadFromURL(url);
		umdURLStr = XMLHelper.searchElement(doc, "/searchConfig/umd/@url");
		// Both paths are relative to the document element; each rule's nested param and group
		// elements are read the same way, as its targets.
		depParamArray = readDependencies(doc.getDocumentElement(), "dependencies/param");
		depGroupArray = readDependencies(doc.getDocumentElement(), "dependencies/group");
	}

	public static synchronized Config getInstance() throws Exception {
		if (instance == null) {
			// The user file is used only if it exists as a regular file; a directory of that name
			// falls back to the default.
			File userFile = new File(System.getProperty("user.home"), Constants.SEARCH_CONFIG_FILE_USER);
			URL url = userFile.isFile() ? userFile.toURI().toURL()
					: Config.class.getResource(Constants.SEARCH_CONFIG_FILE_DEFAULT);
			instance = new Config(url);
		}
		return instance;
	}

	/** The rules found at the path below the element, each with its targets. */
	private static ConfigDependencyObject[] readDependencies(Element element, String xpath) {
		NodeList nodes = XMLHelper.search(element, xpath);
		Vector<ConfigDependencyObject> rules = new Vector<ConfigDependencyObject>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element rule = (Element) nodes.item(i);
			rules.add(new ConfigDependencyObject(rule.getAttribute("name"), rule.getAttribute("action"),
					readDependencies(rule, "param"), readDependencies(rule, "group")));
		}
		// With no matching elements the result is an empty array.
		return rules.toArray(new ConfigDependencyObject[rules.size()]);
	}

	/** scheme://host[:port] of the metadata server. */
	public String getUMDURLStr() {
		return umdURLStr;
	}

	public ConfigDependencyObject[] getDepParamArray() {
		return depParamArray;
	}

	public ConfigDependencyObject[] getDepGroupArray() {
		return depGroupArray;
	}
}
