package net.belvetor.io;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.zip.DataFormatException;

import net.belvetor.common.util.DebugHelper;
import net.belvetor.io.graph.mbGraphReader;
import net.belvetor.io.graph.mbILFReader;
import net.belvetor.io.graph.mbOBOReader;
import net.belvetor.io.util.ImagePlusHelper;
import net.belvetor.mbat.core.datatypes.mbGraphNode;

public class mbManagerIO
{
	private ImageJ m_ImageJ;  //TODO:  MAY NOT CREATE ImageJ until we need it????

	//
	// Singleton instance
	//
	private static mbManagerIO m_mbManagerIO;

	// singleton; use getInstance()
	protected mbManagerIO()
	{
		// ImageJ looks for its plugins in plugins/ImageJ
		System.getProperties().setProperty("plugins.dir", "plugins/ImageJ");  

		// create ImageJ without showing its window
		m_ImageJ = new ImageJ(null, 1);
		m_ImageJ.setVisible(false);

	}

	public ImageJ getImageJ()
	{
		return m_ImageJ;		
	}
	
	/**
	 * The first call creates the instance, which sets plugins.dir and starts ImageJ.
	 */
	public static mbManagerIO getInstance()
	{
		if (m_mbManagerIO == null)
			m_mbManagerIO = new mbManagerIO();
		
		return m_mbManagerIO;
	}	

	public String getVersion()
	{
		return IJ.getVersion();
	}

	/**
	 * verifyPath runs first so that a bad path fails with a specific exception. A null result from
	 * ImageJ becomes a DataFormatException, and a returned image always has its scale and bias
	 * properties set.
	 */
	public ImagePlus open(final String sPath) throws MalformedURLException, FileNotFoundException, UnknownHostException, IOException, DataFormatException 
	{
		verifyPath(sPath);

		IJ.freeMemory();
		// a downloaded file comes as "file://<path>|<mime type>#": ImageJ opens the local path
		ImagePlus imagePlus = IJ.openImage(sPath.contains("|") ? sPath.substring(7, sPath.indexOf("|")) : sPath); 
		if (imagePlus == null)
			throw new DataFormatException(sPath + " (Unknown format or bad data)");
		ImagePlusHelper.calcPixelTransferScaleBias(imagePlus);

		return imagePlus;
	}

	public ImagePlus openAsRAW(final String sPath) throws MalformedURLException, FileNotFoundException, UnknownHostException, IOException, DataFormatException, InterruptedIOException 
	{
		verifyPath(sPath);
		
		IJ.freeMemory();
		mbImportDialog importDialog = new mbImportDialog(getFileName(sPath), getDirectory(sPath)); 
		ImagePlus imagePlus = importDialog.openImage();
		if (imagePlus == null)
			throw new DataFormatException(sPath + " (Unknown format or bad data)");
		ImagePlusHelper.calcPixelTransferScaleBias(imagePlus);  
		
		return imagePlus;
	}

	// verify if image is accessible before the call to ij's io; insures that if URL is bad we do get detailed information
	public void verifyPath(String sPath) throws MalformedURLException, FileNotFoundException, UnknownHostException, IOException, DataFormatException
	{
		// Only http and https URLs are checked over the network. Any other string is treated as a
		// file path.
		if (sPath.indexOf("http://") == 0 || sPath.indexOf("https://") == 0) 
		{
			URL url = new URL(sPath);
			URLConnection urlConnection = url.openConnection();

			if (urlConnection instanceof HttpURLConnection) 
			{
				HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
				// this may get thrown at httpConnection.connect(); so need to capture and re-throw
				try
				{
					httpConnection.connect();
				}
				catch(UnknownHostException ex)
				{
					throw new UnknownHostException(ex.getMessage() + " (Unknown host)");
				}

				// Only 404 is rejected here. Other response codes are left for ImageJ to handle.
				int response = httpConnection.getResponseCode();
				if (response == HttpURLConnection.HTTP_NOT_FOUND)
					throw new IOException(url.toString() + " (Page not found)");
			}
		}
		else if(sPath.contains("|")) // file was downloaded and cached locally
		{
			int index = sPath.indexOf("|");
		
			String cachedLocation = sPath.substring(7, index);
			
			FileInputStream fIn = new FileInputStream(cachedLocation);
			fIn.close();
		}
		else 
		{
			FileInputStream fIn = new FileInputStream(sPath);
			fIn.close();
		}
	}

	public String getDirectory(String sPath)
	{
		String sDir = null;

		// A backslash is used only when the path has no '/'. Because i must be above 0, "/a.tif"
		// gives "" as its directory.
		int i = sPath.lastIndexOf('/');
		if(i == -1) 
			i = sPath.lastIndexOf('\\');
		if(i > 0) 
			sDir = sPath.substring(0, i + 1);
		else 
			sDir = "";
		return sDir;
	}

	public String getFileName(String sPath)
	{
		String sName = null;

		// With the same rule, "/a.tif" is returned whole as the file name.
		int i = sPath.lastIndexOf('/');
		if(i == -1) 
			i = sPath.lastIndexOf('\\');
		if(i > 0) 
			sName = sPath.substring(i + 1);
		else 
			// this path does not contain any directory information, the path is a filename
			sName = sPath;

		return sName;
	}

	public Collection<mbGraphNode> getGraphNodes(URL sourceUrl) throws Exception 
	{
		mbGraphReader reader = openGraphReader(sourceUrl);
		// a .bgx has no host reader, so it has no nodes
		if (reader == null)
			return new java.util.ArrayList<mbGraphNode>();
		return reader.getGraphNodes();
	}
	
	/**
	 * sourceUrl must be a file: URL, since File(URI) rejects other schemes. The extension test is
	 * case-sensitive. Returns null for .bgx and throws for any other extension.
	 */
	public mbGraphReader openGraphReader(URL sourceUrl) throws Exception 
	{
		mbGraphReader reader = null;
		String filePath = sourceUrl.getPath();
		FileInputStream fis = new java.io.FileInputStream(new File(sourceUrl.toURI()));

		if (filePath.endsWith(".bgx"))
		{
			// TODO: implement BGX support
			System.out.println("BGX format is not supported as of yet!");
		}
		else if (filePath.endsWith(".ilf"))
		{
			// ILF Format
			reader = new mbILFReader(fis);
		}
		else if (filePath.endsWith(".obo"))
		{
			// OBO Format
			reader = new mbOBOReader(new File(sourceUrl.toURI()));
		}
		else
		{
			// Unsupported file format
			String msg = filePath + " (Unsupported graph file format)" + ", at " + DebugHelper.getCodeLineDetails();
			System.err.println(msg);
			throw new Exception(msg);
		}

		return reader;
	}
}
