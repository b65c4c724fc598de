/*
 * Posts a list of form fields to a URL, reads the reply body, hands it to a subclass's parse, then
 * reports to a listener. All results travel in one shared Hashtable: the setters record the uri,
 * fields and listener, run adds this object, request adds the body, and parse or a failure add
 * more. setUri, setNvps and setConThreadListener must be called before run, because request reads
 * uri and nvps and the finally block always calls the listener.
 */
package net.belvetor.mbat.plugins.search.genenetwork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ConThread implements Runnable {
	private DataSourceGN dataSourceGN;
	private String uri;
	private List<NameValuePair> nvps;
	/**
	 * Hashtable rejects null values, so passing null to setUri, setNvps or setConThreadListener
	 * throws NullPointerException.
	 */
	protected Hashtable<String, Object> response = new Hashtable<String, Object>();
	private ConThreadListener conThreadListener;

	/**
	 * Lines are joined with no separator, so the stored and returned body has no line breaks:
	 * lines "<TR>" and "<TD>" become "<TR><TD>".
	 */
	protected String request() throws Exception {
		HttpPost httpost = new HttpPost(uri);
		httpost.setEntity(new UrlEncodedFormEntity(nvps));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(httpost);
		String buffer = null;
		String content = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		while ((buffer = in.readLine()) != null) {
			content = content.concat(buffer);
		}
		this.response.put("content", content);
		return content;
	}

	public abstract void parse(String content) throws Exception;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
		response.put("uri", uri);
	}

	public List<NameValuePair> getNvps() {
		return nvps;
	}

	public void setNvps(List<NameValuePair> nvps) {
		this.nvps = nvps;
		response.put("nvps", nvps);
	}

	public Hashtable<String, Object> getResponse() {
		return response;
	}

	public ConThreadListener getConThreadListener() {
		return conThreadListener;
	}

	public void setConThreadListener(ConThreadListener conThreadListener) {
		this.conThreadListener = conThreadListener;
		response.put("conThreadListener", conThreadListener);
	}

	public DataSourceGN getDataSourceGN() {
		return dataSourceGN;
	}

	public void setDataSourceGN(DataSourceGN dataSourceGN) {
		this.dataSourceGN = dataSourceGN;
	}

	public void run() {
		// Stored first so the listener can tell which job answered, even when request fails.
		response.put("ConThread", this);
		try {
			String content = request();
			parse(content);
		} catch (Exception e) {
			e.printStackTrace();
			response.put("Exception", e);
		} finally {
			conThreadListener.respond(response);
		}
	}
}
