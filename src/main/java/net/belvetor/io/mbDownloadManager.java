/*
 * Downloads URLs into temporary files in a chosen directory and records, for each URL, where its
 * file went and its MIME type. get can then hand back a local file URI in place of the network
 * address. setDownloadDirectory must be called before download, because the temporary file is
 * created in that directory.
 */
package net.belvetor.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.activation.URLDataSource;

public class mbDownloadManager
{
	/**
	 * Maps a download URL to "canonical path|MIME type", as written by download.
	 */
	private HashMap<String, String> cache = new  HashMap<String, String>();

	private static mbDownloadManager mbManagerIOCacheObject;
	
	private String downloadDirectory;
	private int serialNumber = 0;

	private mbDownloadManager()
	{
	}

	public static  mbDownloadManager getInstance()
	{
		if (mbManagerIOCacheObject == null)
			mbManagerIOCacheObject = new mbDownloadManager();

		return mbManagerIOCacheObject;
	}

	public String getDownloadDirectory() 
	{
		return downloadDirectory;
	}

	public void setDownloadDirectory(String downloadDirectory) 
	{
		this.downloadDirectory = downloadDirectory;
		File downloadDir = new File(downloadDirectory);
		if (!downloadDir.exists())
		{
			downloadDir.mkdir();
		}
	}

	public String get(String key)
	{
		String uriLocation = null;
		
		if (cache.containsKey(key))
		{
			String fileSystemLocation = cache.get(key);
			
			// Once a scheme is given, the URI constructor rejects a path that does not begin with
			// '/', such as a Windows drive path.
			if (fileSystemLocation.indexOf('/') != 0)
				fileSystemLocation = "/" + fileSystemLocation;
			
			try 
			{
				URI uri = new URI("file", "", fileSystemLocation, "");
				
				int endIndex = fileSystemLocation.indexOf("|");
				String fileName = fileSystemLocation.substring(0, endIndex);
				
				// throws if the cached file no longer exists
				FileInputStream fIn = new FileInputStream(fileName);
				fIn.close();
				
				uriLocation = URLDecoder.decode(uri.toString(), "UTF-8");
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
				
				return null;
			}
		}
		
		return uriLocation;
	}

	/**
	 * The given map itself becomes the cache, so entries restored from elsewhere are used as they
	 * stand.
	 */
	public void setCache(HashMap<String, String> cache) 
	{
		this.cache = cache;
	}

	public HashMap<String, String> getCache() 
	{
		return cache;
	}

	public void download(String downloadURL) throws MalformedURLException, IOException
	{
		// The name starts with "mbat" and, with a null suffix, ends in ".tmp".
		File toFile = File.createTempFile("mbat", null, new File(getDownloadDirectory()));
		String storageLocation = toFile.getCanonicalPath();

    	URL url = new URL(downloadURL);
    	URLConnection connection = url.openConnection();
    
    	InputStream iStream = connection.getInputStream();
    
    	BufferedInputStream in = new BufferedInputStream(iStream);
    	try
    	{
    
    	FileOutputStream oStream = new FileOutputStream(toFile);
    
    	BufferedOutputStream out = new  BufferedOutputStream(oStream);
    	try
    	{

      	for (int i; (i = in.read()) != -1; ) 
    	{
      		out.write(i);
    	}
    
    	out.flush();
    	}
    	finally
    	{
    		out.close();
    	}
    	}
    	finally
    	{
    		in.close();
    	}
    
    	URLDataSource ds = null;
    	String mimeType = "";
    
    	{
	    	// URLDataSource opens the URL again here just to learn its content type.
	    	ds = new URLDataSource(url);
	    	mimeType = ds.getContentType();
    	}
    
        cache.put(downloadURL, storageLocation + "|" + mimeType);
	}
}
