package net.belvetor.mbat.plugins.search;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceBase;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.gui.search.Search;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.search.gui.search.SearchListener;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.mbat.search.metadata.UMD;
import net.belvetor.mbat.workspace.SearchMediator;

import org.junit.rules.ExternalResource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubs.sources.SourcesServer;

/**
 * Test rule: the replacement of the HTTP search sources' servers on a free loopback port; and the
 * steps of the Search workspace that the tests take: a source made from its manifest, the
 * query-term params as the query-term panel hands them on, one search through Search and Query.
 */
public class SourcesReplacement extends ExternalResource {
	private SourcesServer m_server;
	private int m_nPort;

	/**
	 * Port 0 lets the server pick a free port, and start returns it. The server is bound to
	 * loopback only.
	 */
	@Override
	protected void before() throws Throwable {
		m_server = new SourcesServer(new File("stubs/data"));
		m_nPort = m_server.start(InetAddress.getLoopbackAddress(), 0);
	}

	@Override
	protected void after() {
		m_server.stop();
	}

	/** The replacement's address with this path. */
	public String url(String sPath) {
		return "http://127.0.0.1:" + m_nPort + sPath;
	}

	/** An address where nothing listens. */
	public static String deadURL(String sPath) throws Exception {
		// An ephemeral loopback port is bound only to learn its number. The socket closes on
		// return, so nothing listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + sPath;
		}
	}

	/**
	 * The source of the plug-in in the folder, set up from its manifest as SearchMediator does,
	 * with the base URL given in place of the manifest's (the setting that points it here).
	 */
	public static mbDataSourceBase source(String sFolder, String sBaseURL) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without this, the parser would try to fetch the DTD named in the manifest's DOCTYPE.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element extension = (Element) factory.newDocumentBuilder().parse(new File(sFolder, "plugin.xml"))
				.getElementsByTagName("extension").item(0);
		NodeList parameters = extension.getElementsByTagName("parameter");
		Vector<String> urlParams = new Vector<String>();
		mbDataSourceBase ds = null;
		for (int i = 0; i < parameters.getLength(); i++) {
			Element parameter = (Element) parameters.item(i);
			String sValue = parameter.getAttribute("value");
			// "class" must come before the other parameters in the manifest; otherwise ds is still
			// null and the setters throw. The manifest's baseURL is ignored in favour of sBaseURL.
			// "param" values are kept in manifest order.
			switch (parameter.getAttribute("id")) {
			case "class": ds = (mbDataSourceBase) Class.forName(sValue).getConstructor().newInstance(); break;
			case "displayName": ds.setDisplayName(sValue); break;
			case "dbAccessType": ds.setDBAccessType(sValue); break;
			case "searchType": ds.setSearchType(sValue); break;
			case "param": urlParams.add(sValue); break;
			}
		}
		// The id is "plugin id@extension id", for example
		// net.belvetor.mbat.plugins.search.bm@BMDB. A class that isn't an mbDataSourceHTTP fails
		// on the casts below.
		ds.setID(((Element) extension.getParentNode()).getAttribute("id") + "@" + extension.getAttribute("id"));
		((mbDataSourceHTTP) ds).setURL(sBaseURL);
		((mbDataSourceHTTP) ds).setUrlParams(urlParams);
		return ds;
	}

	/**
	 * A query-term param as the query-term panel hands it to the search: the metadata server's
	 * param of a text field with the text, or the entry of a list or tree with this value.
	 */
	public static SearchParam term(String sCode, String sValue) throws Exception {
		// The first match wins, in group order and depth-first within each param.
		for (SearchParamGroup group : UMD.getSearchParamGroups()) {
			for (SearchParam param : group.getDisplayedParamArray()) {
				SearchParam found = find(param, sCode, sValue);
				if (found != null)
					return found;
			}
		}
		fail("no query term " + sCode + " = " + sValue);
		return null;
	}

	private static SearchParam find(SearchParam param, String sCode, String sValue) {
		// The matched param is changed in place and returned; no copy is made.
		if (sCode.equals(param.getCode()) && param.getSelectType() == 1) {
			param.setUserProvidedValue(sValue);
			return param;
		}
		// Matching by value needs a parent, so a top-level param never matches this way.
		if (sCode.equals(param.getCode()) && sValue.equals(param.getValue()) && param.getParent() != null)
			return param;
		if (param.getChildArray() != null) {
			for (SearchParam child : param.getChildArray()) {
				SearchParam found = find(child, sCode, sValue);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The keywords param of the keyword search. */
	public static SearchParam keywords(String sKeywords) {
		SearchParam param = new SearchParam(-1, "keywords", "Keywords");
		param.setValue(sKeywords, false);
		return param;
	}

	/** One search of the source, run as the Search workspace runs it; its result or error event. */
	public static SearchEvent search(mbDataSourceBase ds, SearchMediator.SEARCHSUBWORKSPACE_TYPE type, SearchParam... params)
			throws Exception {
		Search search = new Search(new DataSourceRef[] { new DataSourceRef(ds) }, params);
		// Only the first status or error event is taken. The queue hands it over from whichever
		// thread the search reports on.
		final BlockingQueue<SearchEvent> events = new LinkedBlockingQueue<SearchEvent>();
		search.addSearchListener(new SearchListener() {
			public void searchStatusChanged(SearchEvent event) {
				events.add(event);
			}

			public void searchError(SearchEvent event) {
				events.add(event);
			}
		});
		search.startSearch(type);
		// poll returns null after 60 s without an event, and the assertion then fails.
		SearchEvent event = events.poll(60, TimeUnit.SECONDS);
		assertNotNull("no answer from " + ds.getDisplayName(), event);
		return event;
	}

	/** The objects of the data type in the event's result. */
	public static Vector<mbAnnotatedObject> objects(SearchEvent event, mbQueryResult.DATATYPE type) {
		Vector<mbAnnotatedObject> objects = new Vector<mbAnnotatedObject>();
		// Null when the result holds nothing of this type; the vector is then empty.
		Vector<mbQueryResult> results = event.getSourceResult().getResultsByDataType(type);
		if (results != null)
			for (mbQueryResult result : results)
				objects.addAll(result.getAnnotatedObjects(type));
		return objects;
	}

	/** The data of the object's annotation with this name, as the result table shows it. */
	public static String annotation(mbAnnotatedObject object, String sName) {
		// Null when the object has no annotation of this name. A list value prints like
		// "[Cerebellum]".
		return object.getAnnotation(sName) == null ? null : String.valueOf(object.getAnnotation(sName).getData());
	}
}
