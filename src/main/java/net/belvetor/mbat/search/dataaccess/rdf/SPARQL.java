/*
 * Sends SPARQL queries to the HTTP endpoint URL given to the constructor, using Jena.
 * _ExecHTTPSPARQL runs a SELECT through QueryEngineHTTP and prints the results to standard output.
 * ExecHTTPSPARQL(String) requests XML results and parses the response stream into a ResultSet.
 * ExecHTTPSPARQL(String, int) chooses a format code and returns the raw response text read by
 * fetchURL. Both ExecHTTPSPARQL methods build a MyAuthenticator from the credentials stored by
 * setCredential, so those credentials must be set before the call for them to apply.
 */
package net.belvetor.mbat.search.dataaccess.rdf;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.sparql.engine.http.HttpQuery;
import com.hp.hpl.jena.sparql.engine.http.QueryEngineHTTP;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.xml.stream.FactoryConfigurationError;

public class SPARQL {

	/**
	 * Empty until setCredential runs. Each ExecHTTPSPARQL call passes both values to a new
	 * MyAuthenticator.
	 */
	private String userName = "";
	private String passWord = "";
	
	String urlBase = "";
	
	/**
	 * Codes accepted by ExecHTTPSPARQL(String, int) to pick the "format" parameter sent to the
	 * endpoint.
	 */
	public static final int OUTPUT_TYPE_HTML = 1;
	public static final int OUTPUT_TYPE_XML = 2;
	public static final int OUTPUT_TYPE_JSON = 3;
	public static final int OUTPUT_TYPE_JAVASCRIPT = 4;
	
	public SPARQL(String url) {
		this.urlBase = url;
	}
	
	public void setCredential(String user, String pwd) {
		this.userName = user;
		this.passWord = pwd;
	}
	
	/**
	 * Returns a new, empty in-memory model and does not contact urlBase.
	 */
	public Model connect() {
		Model model = null;

		model = ModelFactory.createMemModelMaker().createDefaultModel();
		
		return model;
	}
	
	public ResultSet _ExecHTTPSPARQL(String sparql ) {
		
        // QueryFactory.create parses the query locally, so a syntax error throws before any
        // request is sent.
        Query query = QueryFactory.create(sparql) ;
        QueryEngineHTTP queryEngine = new QueryEngineHTTP(this.urlBase, query) ;
        
        // execSelect handles SELECT queries only.
        ResultSet rs = queryEngine.execSelect() ;
        
        // Output query results
        ResultSetFormatter.out(System.out, rs, query);
		
		return rs;
	}
	
	public ResultSet ExecHTTPSPARQL(
			String sparql ) throws Exception
	{		
        HttpQuery qHTTP = new HttpQuery(this.urlBase);

        // Default graph
        qHTTP.addParam("default-graph-uri", "" );
        
        // Query text
        {
                qHTTP.addParam("query", sparql);
        }
        
        // Asks for SPARQL XML results, which ResultSetFactory.fromXML below expects.
        qHTTP.addParam("format", "application/sparql-results+xml");
	        
	        Model resultModel = null;
			try {
		        // setDefault is JVM-wide: it replaces any installed Authenticator and affects
		        // every later URL connection in the process.
		        Authenticator.setDefault(new MyAuthenticator(this.userName, this.passWord));
		        StringWriter sw = new StringWriter();
		        PrintWriter flatPrintWriter = new PrintWriter(sw);
		             
				InputStream in;
						
				in = qHTTP.exec();
				
				ResultSet rs = ResultSetFactory.fromXML(in);

				return rs;
	             
			} catch (FactoryConfigurationError error) {
	   	   		// Both handlers rethrow a plain Exception carrying only the message, so callers do
	   	   		// not receive the original cause or its stack trace.
	   	   		throw new Exception(error.getMessage());	
			} catch (Exception httpEx) {
	   	   		throw new Exception(httpEx.getMessage());				
			}
	}
	
	public String ExecHTTPSPARQL(
			String sparql, int outputType ) throws Exception
	{		
        HttpQuery qHTTP = new HttpQuery(this.urlBase);

        // Default graph
        qHTTP.addParam("default-graph-uri", "");
        
        // Query text
        {
                qHTTP.addParam("query", sparql);
        }
        
        // An outputType outside 1 to 4 adds no "format" parameter, leaving the choice of format to
        // the endpoint.
        switch (outputType) {
        	case OUTPUT_TYPE_HTML:
        		qHTTP.addParam("format", "text/html");
        		break;
        	case OUTPUT_TYPE_XML:
        		qHTTP.addParam("format", "application/sparql-results+xml");
        		break;
        	case OUTPUT_TYPE_JSON:
        		qHTTP.addParam("format", "application/sparql-results+json");
        		break;
        	case OUTPUT_TYPE_JAVASCRIPT:
        		qHTTP.addParam("format", "application/javascript");
        		break;
        }
	        
			try {
		        Authenticator.setDefault(new MyAuthenticator(this.userName, this.passWord));

				// The response is returned as text without parsing, so HTML, XML, JSON or
				// JavaScript output comes back as sent.
				String result = this.fetchURL(qHTTP.toString());

				return result;
	             
			} catch (Exception httpEx) {
	   	   		// RuntimeExceptions from fetchURL, such as "Invalid URL", arrive here and become a
	   	   		// checked Exception with the same message.
	   	   		throw new Exception(httpEx.getMessage());				
			}
	}
	
	/**
	 * Throws an unchecked exception on bad URLs or read failures, wrapping the original cause.
	 */
	private String fetchURL(String urlString) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		
	    try {
	      URL url = new URL(urlString);
	      InputStream content = (InputStream) url.getContent();
	      // InputStreamReader with no charset decodes with the platform default encoding.
	      BufferedReader in = new BufferedReader(new InputStreamReader(content));
	      String line;

	      while ((line = in.readLine()) != null) {
	    	  // println adds the platform line separator after each line, so the result ends with
	    	  // a separator unless the body is empty.
	    	  pw.println(line);
	      }
	    } catch (MalformedURLException e) {
	      throw new RuntimeException("Invalid URL", e);
	    } catch (IOException e) {
	      throw new RuntimeException("Error reading URL", e);
	    }
	        
	    return sw.toString();
	}
	
	/**
	 * Static, so it can be built without an SPARQL instance. It returns the same user name and
	 * password for every request, whatever host or realm asks.
	 */
	public static class MyAuthenticator extends Authenticator {
		  private String userName;
		  private String passWord;
	
		  public MyAuthenticator(String userName, String pwd) {
			  this.userName = userName;
			  this.passWord = pwd;
		  }
	
		  @Override
		  protected PasswordAuthentication getPasswordAuthentication() {
		    // Return the information (a data holder that is used by Authenticator)
		     char[] pwds = passWord.toCharArray();
		     // If passWord is null, toCharArray throws a NullPointerException. Each call builds a
		     // new char array.
		     return new PasswordAuthentication(userName, pwds );
		  }
	} // end-of-Class MyAuthenticator
	
}
