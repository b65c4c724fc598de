package net.belvetor.mbat.search.dataengine;

import java.util.Vector;

import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.security.BasicLoginCredential;

/**
 * Base of every search source plug-in. The plug-in manager makes a source with its no-argument
 * constructor; the search workspace then sets the display name, access type, id and search type
 * from the plug-in's manifest. Each source sets its own code.
 */
public abstract class mbDataSourceBase {
	/**
	 * Apart from searchType, every field stays null until its setter runs.
	 */
	private String displayName;
	private String dbAccessType;
	private String id;
	/**
	 * It starts non-null, so comparisons on the search type work before the manifest sets it.
	 * setSearchType can still store null.
	 */
	private String searchType = "";
	private String code;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** "public" needs no login. */
	public String getDBAccessType() {
		return dbAccessType;
	}

	public void setDBAccessType(String dbAccessType) {
		this.dbAccessType = dbAccessType;
	}

	/** The plug-in's extension id, under which the user's login for this source is kept. */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	/** "LiteratureSource" for a source whose results open in the browser; never null. */
	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Whether keyword searches may keep options such as "-term" in the keywords; when not, the
	 * search removes them first.
	 */
	public boolean supportsKeywordInlineSearchOptions() {
		// Sources that accept inline options override this to return true.
		return false;
	}

	/** The user's login for this source before each search; null when there is none. */
	public abstract void setCredential(BasicLoginCredential credential);

	public abstract boolean hasQueryTermSearch();

	public abstract boolean hasKeywordSearch();

	public abstract boolean hasSemanticSearch();

	/** Sets the source's own address when none is set. */
	public abstract void loadConnectStr();

	/** Sets the source's own request parameters. */
	public abstract void loadParams();

	/** Results by data type; null when the source has none to show. */
	public abstract Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams) throws mbDataSourceException;

	/**
	 * Same contract as searchByQueryTerms: results by data type, or null when there is nothing to
	 * show.
	 */
	public abstract Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException;

	public abstract Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams) throws mbDataSourceException;
}
