/*
 * Keyword-only data source. It reads a dataset list as XML and runs one ConThread1 per dataset on
 * a pool of 10 threads. The calling thread then sleeps until respond interrupts it. respond runs
 * under this object's lock and merges each job's objects into the gene expression or phenotype
 * list. It interrupts once every dataset has answered, or at the first exception. Per-search state
 * is reset under the same lock before jobs start. The result holds two mbQueryResults, gene
 * expression first and phenotype second.
 */
package net.belvetor.mbat.plugins.search.genenetwork;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.security.BasicLoginCredential;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DataSourceGN extends mbDataSourceHTTP implements ConThreadListener, GNConstant {
	private Vector<GNMenuItem> menuItems;
	/**
	 * Counts successful answers; the search is complete when it reaches menuItems.size().
	 */
	private AtomicInteger retCount = new AtomicInteger();
	/**
	 * The thread blocked in searchByKeyword, which respond interrupts to wake it.
	 */
	@XStreamOmitField
	private Thread currentThread;
	/**
	 * respond ignores any job not in this vector, so late answers from a previous search are
	 * dropped once it is replaced.
	 */
	@XStreamOmitField
	private Vector<ConThread1> jobs = new Vector<ConThread1>();
	private Vector<mbAnnotatedObject> gnGeneExpressions = new Vector<mbAnnotatedObject>();
	private Vector<mbAnnotatedObject> gnPhenotypes = new Vector<mbAnnotatedObject>();
	/**
	 * First job failure of the current search; once set, respond ignores every later answer.
	 */
	private Exception exception;

	public DataSourceGN() {
		prt("DataSourceGN()");
		setCode("GeneNetwork");
	}

	public void loadConnectStr() {
		prt("loadConnectStr()");
	}

	public void loadParams() {
		prt("loadParams()");
	}

	public boolean hasKeywordSearch() {
		prt("hasKeywordSearch()");
		return true;
	}

	public boolean hasQueryTermSearch() {
		prt("hasQueryTermSearch()");
		return false;
	}

	public boolean hasSemanticSearch() {
		prt("hasSemanticSearch()");
		return false;
	}

	public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> searchParams) throws mbDataSourceException {
		try {
			prt("searchByKeyword(" + searchParams + ")");
			loadMenu();
			// With zero datasets no job would ever call respond, and the sleep loop would never
			// end, so the search fails here instead.
			if (menuItems == null || menuItems.size() <= 0) throw new mbDataSourceException("No database return.");
			// Reset under the lock that respond holds, so a response cannot interleave with the
			// reset.
			synchronized (this) {
				retCount.set(0);
				currentThread = Thread.currentThread();
				gnGeneExpressions.clear();
				gnPhenotypes.clear();
				exception = null;
				jobs = new Vector<ConThread1>();
			}
			// Only the first search parameter is used, trimmed of surrounding spaces.
			String orKeyword = searchParams.get(0).getValue().toString().trim();
			prt("orKeyword: " + orKeyword);
			// shutdown lets queued jobs finish but accepts no new ones; at most 10 requests run at
			// once.
			ExecutorService service = Executors.newFixedThreadPool(10);
			for (int i = 0; i < menuItems.size(); i++) {
				ConThread1 conThread = new ConThread1();
				conThread.ini(menuItems.get(i), orKeyword);
				conThread.setConThreadListener(this);
				conThread.setDataSourceGN(this);
				// Added before execute, so the job is already in jobs when its own respond checks
				// for it.
				jobs.add(conThread);
				service.execute(conThread);
			}
			service.shutdown();
			// wait until respond() interrupts this thread
			try {
				// Only an interrupt ends this wait. If respond interrupts before sleep starts, the
				// set interrupt flag makes sleep throw at once.
				while (true)
					Thread.sleep(30000);// 30 sec
			} catch (InterruptedException e) {
				// Rethrown into the outer catch, which wraps it with only its message.
				if (exception != null) throw exception;
				//GN metadata
				Vector<mbQueryResult> queryResults = new Vector<mbQueryResult>();
				mbQueryResult queryResult = new mbQueryResult();
				queryResult.addAnnotatedObjects(mbQueryResult.DATATYPE.GENE_EXPRESSION, gnGeneExpressions);
				queryResults.add(queryResult);
				queryResult = new mbQueryResult();
				queryResult.addAnnotatedObjects(mbQueryResult.DATATYPE.PHENOTYPE, gnPhenotypes);
				queryResults.add(queryResult);

				return queryResults;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new mbDataSourceException(e.getMessage());
		}
	}

	public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> searchParams) throws mbDataSourceException {
		prt("searchByQueryTerms(" + searchParams + ")");
		return new Vector<mbQueryResult>(0);
	}

	public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> searchParams) throws mbDataSourceException {
		prt("searchBySemantic(" + searchParams + ")");
		return new Vector<mbQueryResult>(0);
	}

	public void setCredential(BasicLoginCredential userCredential) {
		prt("setCredential(" + userCredential + ")");
	}

	/**
	 * Each child of the root element becomes one menu item: species, cross, tissue and database
	 * come from attributes, and databaseL from the element's text. The three features stop the
	 * parser from loading external entities or a DTD.
	 */
	private void loadMenu() throws Exception {
		menuItems = new Vector<GNMenuItem>();
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = reader.read(new URL(GN_getDataset));//read dataset list 
		prt(document.asXML());
		List<Element> elements = document.getRootElement().elements();
		for (int i = 0; i < elements.size(); i++) {
			GNMenuItem menuItem = new GNMenuItem();
			menuItem.setSpecies(elements.get(i).attributeValue("species"));
			menuItem.setCross(elements.get(i).attributeValue("cross"));
			menuItem.setTissue(elements.get(i).attributeValue("tissue"));
			menuItem.setDatabase(elements.get(i).attributeValue("database"));
			menuItem.setDatabaseL(elements.get(i).getText());
			menuItems.add(menuItem);
		}
	}

	/**
	 * The three prt overloads print only when GN_debug is true.
	 */
	public static void prt(String s) {
		if (GN_debug) System.out.println(s);
	}

	public static void prt(Object s) {
		if (GN_debug) System.out.println(s);
	}

	public static void prt(SearchParam p) {
		if (GN_debug) System.out.println(p.getID() + ": " + p.getValue());
	}

	/**
	 * Each successful job adds its objects and increments retCount. With three datasets, the third
	 * success makes the count 3, which equals menuItems.size(), and wakes the waiting thread. A
	 * failure records the exception and wakes it without counting.
	 */
	public synchronized void respond(Hashtable<String, Object> response) {
		ConThread1 conThread = (ConThread1) response.get("ConThread");
		if (exception != null || !jobs.contains(conThread)) return;
		// This local shadows the field; the check above read the field, and the local holds this
		// job's failure.
		Exception exception = (Exception) response.get("Exception");
		@SuppressWarnings("unchecked")
		Vector<mbAnnotatedObject> mbAnnotatedObjects = (Vector<mbAnnotatedObject>) response.get("mbAnnotatedObjects");
		prt("respond(" + conThread + ", " + exception + ", " + mbAnnotatedObjects + ")");
		if (exception != null) {
			this.exception = exception;
			currentThread.interrupt();
			return;
		}
		if (exception == null && mbAnnotatedObjects != null) {
			if (conThread.isPhenotype()) gnPhenotypes.addAll(mbAnnotatedObjects);
			else gnGeneExpressions.addAll(mbAnnotatedObjects);
		}
		int count = retCount.incrementAndGet();
		if (count == menuItems.size()) {
			currentThread.interrupt();
		}
	}

	/**
	 * Runs a search for "blood" and passes the results to prt, which prints only in debug mode.
	 */
	public static void main(String[] args) throws Throwable {
		SearchParam searchParam = new SearchParam(1, "", "");
		searchParam.setValue("blood", true);
		Vector<SearchParam> v = new Vector<SearchParam>();
		v.add(searchParam);
		Vector<mbQueryResult> vqr = (new DataSourceGN()).searchByKeyword(v);
		prt(vqr);
	}
}
