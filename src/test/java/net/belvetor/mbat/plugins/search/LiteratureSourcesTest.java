/*
 * Points each literature source at a loopback HTTP server started on a free port for each test,
 * runs a search, and checks the request URIs the server recorded. The server answers every request
 * with the same small HTML page, so the tests check only what the sources ask for.
 */
package net.belvetor.mbat.plugins.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import net.belvetor.mbat.plugins.search.go3r.LitSourceGo3R;
import net.belvetor.mbat.plugins.search.gopubmed.LitSourceGoPubMed;
import net.belvetor.mbat.plugins.search.ieee.LitSourceIEEE;
import net.belvetor.mbat.search.metadata.SearchParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The literature sources' own searches, which fetch the page they build: here from a loopback
 * server that records what is asked of it.
 */
public class LiteratureSourcesTest {
	private HttpServer m_server;
	private final List<String> m_asked = new Vector<String>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", exchange -> {
			// Records the path and query of each request before answering it.
			m_asked.add(exchange.getRequestURI().toString());
			byte[] page = "<html/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		m_server.start();
	}

	@After
	public void stop() {
		// Stops at once, with no delay for requests still open.
		m_server.stop(0);
	}

	private String base() {
		// The base URL uses the port the server actually got.
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	private static Vector<SearchParam> params(String... codesAndValues) {
		Vector<SearchParam> params = new Vector<SearchParam>();
		// Arguments come in code and value pairs. The code is used as both name and label.
		for (int i = 0; i < codesAndValues.length; i += 2) {
			SearchParam param = new SearchParam(-1, codesAndValues[i], codesAndValues[i]);
			param.setValue(codesAndValues[i + 1], false);
			params.add(param);
		}
		return params;
	}

	/** A keyword search names no output type: the search form is asked for. */
	@Test
	public void keywordSearchWithoutOutputTypeAsksForTheSearchForm() throws Exception {
		LitSourceGoPubMed goPubMed = new LitSourceGoPubMed();
		goPubMed.setURL(base());
		goPubMed.searchByKeyword(params("keywords", "calb"));
		LitSourceGo3R go3R = new LitSourceGo3R();
		go3R.setURL(base());
		go3R.searchByKeyword(params("keywords", "calb"));
		// The two sources ask for the same path and query.
		assertEquals(List.of("/Documents?m=1000&q=%28calb%29+", "/Documents?m=1000&q=%28calb%29+"), m_asked);
	}

	/** The years of an advanced search take the place of the fixed range. */
	@Test
	public void ieeeAdvancedSearchSendsTheYears() throws Exception {
		LitSourceIEEE ieee = new LitSourceIEEE();
		// This base ends in "/search?", which setURL receives as given.
		ieee.setURL(base() + "/search?");
		ieee.loadParams();
		ieee.searchByQueryTerms(params("keywords", "calb", "year_start", "2001", "year_end", "2005"));
		// On failure, the recorded URL is shown as the message.
		assertTrue(m_asked.get(0), m_asked.get(0).contains("&py1=2001&py2=2005&"));
	}
}
