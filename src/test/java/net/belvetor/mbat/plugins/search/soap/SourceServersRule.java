package net.belvetor.mbat.plugins.search.soap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.gui.search.Search;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.search.gui.search.SearchListener;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.workspace.SearchMediator;

import org.junit.rules.ExternalResource;

import stubs.sources.SourceServers;

/**
 * Test rule: the CCDB, GENSAT and AIDB replacements on a free loopback port, and the search runs
 * the tests make against them.
 */
public class SourceServersRule extends ExternalResource {
	private HttpServer m_server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick a free port; url() reads the chosen one back.
		m_server = SourceServers.start(0, new File("stubs/data"));
	}

	@Override
	protected void after() {
		// Stops without any delay for exchanges still in progress.
		m_server.stop(0);
	}

	/** The address the source manifests name (localhost:8081), moved to the replacement's port. */
	public String url(String sManifestURL) {
		return sManifestURL.replace("http://localhost:8081", "http://127.0.0.1:" + m_server.getAddress().getPort());
	}

	/** A copy of the built plugins/search whose manifests point at the replacement. */
	public File searchPlugins() throws Exception {
		// Each call makes a new temporary folder.
		File dir = Files.createTempDirectory("mbat-search-plugins").toFile();
		// Needs the built plugins/search folder, and each archive in it must contain plugin.xml.
		for (File archive : new File("plugins/search").listFiles()) {
			ByteArrayOutputStream manifest = new ByteArrayOutputStream();
			try (ZipFile zip = new ZipFile(archive); InputStream in = zip.getInputStream(zip.getEntry("plugin.xml"))) {
				in.transferTo(manifest);
			}
			// The copy of each archive holds only the rewritten plugin.xml.
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, archive.getName())))) {
				out.putNextEntry(new ZipEntry("plugin.xml"));
				// The manifest is read and written as UTF-8.
				out.write(url(manifest.toString("UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
		}
		return dir;
	}

	/** The source set up as the Search workspace sets up a plug-in from its manifest. */
	public <T extends mbDataSourceHTTP> T source(T ds, String sName, String sManifestURL) {
		ds.setDisplayName(sName);
		ds.setDBAccessType("public");
		ds.setID("test@" + sName);
		ds.setSearchType("DataSource");
		ds.setURL(url(sManifestURL));
		return ds;
	}

	/** A parameter with this code and value, as the query-term panel hands it on. */
	public static SearchParam param(String sCode, String sValue) {
		SearchParam param = new SearchParam(-1, sCode, sCode, 2);
		param.setValue(sValue, false);
		return param;
	}

	/** Searches the source as the Search workspace does and waits for its result or error. */
	public static SourceResult search(SearchMediator.SEARCHSUBWORKSPACE_TYPE type, mbDataSourceHTTP ds, SearchParam... params)
			throws Exception {
		// A Vector, which is synchronized, since the listener fills it while this method waits on
		// it.
		final Vector<SourceResult> results = new Vector<SourceResult>();
		Search search = new Search(new DataSourceRef[] {new DataSourceRef(ds)}, params);
		search.addSearchListener(new SearchListener() {
			public void searchStatusChanged(SearchEvent event) {
				// Whichever event comes first, a status change or an error, gives the result that
				// is returned.
				results.add(event.getSourceResult());
			}

			public void searchError(SearchEvent event) {
				results.add(event.getSourceResult());
			}
		});
		search.startSearch(type);
		// Waits up to 200 × 100 ms = 20 s; if nothing arrives, get(0) throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 200 && results.isEmpty(); i++)
			TimeUnit.MILLISECONDS.sleep(100);
		return results.get(0);
	}

	/** The objects of each data type over all the result's query results. */
	public static Map<mbQueryResult.DATATYPE, Vector<mbAnnotatedObject>> objects(SourceResult result) {
		// A TreeMap, so the data types come in the enum's declaration order.
		Map<mbQueryResult.DATATYPE, Vector<mbAnnotatedObject>> objects = new TreeMap<mbQueryResult.DATATYPE, Vector<mbAnnotatedObject>>();
		for (mbQueryResult.DATATYPE type : result.getDataTypes()) {
			Vector<mbAnnotatedObject> all = new Vector<mbAnnotatedObject>();
			for (mbQueryResult queryResult : result.getResultsByDataType(type))
				all.addAll(queryResult.getAnnotatedObjects(type));
			objects.put(type, all);
		}
		return objects;
	}
}
