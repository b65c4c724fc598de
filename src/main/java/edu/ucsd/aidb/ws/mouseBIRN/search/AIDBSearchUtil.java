package edu.ucsd.aidb.ws.mouseBIRN.search;

import edu.ucsd.aidb.ws.mouseBIRN.data.AIDBBasicType;
import edu.ucsd.aidb.ws.mouseBIRN.data.AIDBScanProduct;
import edu.ucsd.aidb.ws.mouseBIRN.data.ExperimentalInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

/**
 * Client for the AIDB search servlets: sends a serialized query
 * and reads back a serialized vector of scan products.
 */

public class AIDBSearchUtil 
{
	/**
	 * The folder of the two servlets (for example http://host:8081/AIDBServlets); null keeps the
	 * addresses written in the search methods.
	 */
	private String servletBaseURL = null;

	public AIDBSearchUtil()
	{
	}

	/**
	 * Sends the searches to the servlets under the given folder; null or empty keeps the default.
	 */
	public AIDBSearchUtil(String servletBaseURL)
	{
		if (servletBaseURL != null && !servletBaseURL.equals(""))
			this.servletBaseURL = servletBaseURL;
	}
	/**
	 * The filter accepts java.lang types, Vector and this package's data classes, and the trailing
	 * !* rejects every other class during deserialization.
	 */
	private static final String RESULT_CLASSES =
		"java.lang.*;java.util.Vector;edu.ucsd.aidb.ws.mouseBIRN.data.*;!*";

	private static ObjectInputStream openResultStream(InputStream in) throws IOException
	{
		ObjectInputStream ois = new ObjectInputStream(in);
		// The filter must be set before the first readObject call, because it cannot be set after
		// reading has begun.
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(RESULT_CLASSES));
		return ois;
	}
		
	/**
	 * Returns null when the servlet replies with a null object.
	 */
	public Vector<AIDBScanProduct> keywordSearch(String keywords)  throws Exception
	{
		// send request to the servlet to process
	
		String httpURL = "http://aidb-portal.example:8081/AIDBServlets/GetAIDB_data";
		if (servletBaseURL != null)
			httpURL = servletBaseURL + "/GetAIDB_data";

		URL url = new URL(httpURL);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoOutput(true);
	
		// send to the servlet
		ObjectOutputStream outputToServlet = new ObjectOutputStream(conn.getOutputStream());
		// The keywords are written as one serialized String.
		outputToServlet.writeObject(keywords);
		outputToServlet.flush();
		// Closing the output stream finishes the request body before getInputStream is called.
		outputToServlet.close();

		// get back
		ObjectInputStream inputFromServlet = openResultStream(conn.getInputStream());
		Object oresult = inputFromServlet.readObject();

		Vector<AIDBScanProduct> v = null;
		if (oresult != null )
		{
			// The cast is unchecked, so element types are checked only when each element is read
			// as AIDBScanProduct.
			v = (Vector<AIDBScanProduct>)oresult;
		}
		
		return v;
	}
	
	/**
	 * Only the data classes listed in RESULT_CLASSES are accepted in the reply, and any other
	 * class makes the read fail.
	 */
	public Vector<AIDBScanProduct> queryTermSearch(Vector<AIDBBasicType> aidbQueryTerms)  throws Exception
	{
		// send request to the servlet to process
	
		String httpURL = "http://aidb-portal.example:8081/AIDBServlets/getAIDBQueryTerm";
		if (servletBaseURL != null)
			httpURL = servletBaseURL + "/getAIDBQueryTerm";

		URL url = new URL(httpURL);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoOutput(true);
	
		// send to the servlet
		ObjectOutputStream outputToServlet = new ObjectOutputStream(conn.getOutputStream());
		outputToServlet.writeObject(aidbQueryTerms);
		outputToServlet.flush();
		outputToServlet.close();

		// get back
		ObjectInputStream inputFromServlet = openResultStream(conn.getInputStream());
		Object oresult = inputFromServlet.readObject();

		Vector<AIDBScanProduct> v = null;
		if (oresult != null )
		{
			v = (Vector<AIDBScanProduct>)oresult;
		}
		
		return v;
	}
	
	public static void main(String args[])
	{
		try
		{
			AIDBSearchUtil a = new AIDBSearchUtil();
			Vector<AIDBBasicType> vBTypes = new Vector<AIDBBasicType>();
			ExperimentalInfo exp = new ExperimentalInfo();
			exp.setAny("brain");
			vBTypes.addElement(exp);
			Vector<AIDBScanProduct> v = a.queryTermSearch(vBTypes);
			// A null result would throw here, and the catch block below prints that exception.
			Iterator<AIDBScanProduct> itr = v.iterator();
			int counter = 0;
			while (itr.hasNext())
			{
				counter ++;
				AIDBScanProduct p = itr.next();
				System.out.println(p.getScan_product_id());
				System.out.println(p.getPreferred_display_image_URL());
			}
			System.out.println(counter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
