package net.belvetor.mbat.plugins.registration.landmark.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import net.belvetor.mbat.plugins.registration.Constants;

/**
 * Generates Landmark file as per Landmark Schema
 * 
 */
public class LandmarkFileWriter
{
	/**
	 * Each plane holds one inner vector per slice, indexed by slice id. Slots for slice ids never
	 * used stay null, because growing the vector pads it with nulls.
	 */
	private Vector<Vector<Storable>> transverePlaneLandmarks;
	private Vector<Vector<Storable>> coronalPlaneLandmarks;
	private Vector<Vector<Storable>> sagittalPlaneLandmarks;
	private Vector<Vector<Storable>> undefinedPlaneLandmarks;
	private Map<String, Map<String, String>> metaHash;
	
	private File file;
	
	private static String 							NEWLINE_CHAR 	= System.getProperty("line.separator");
	private static Constants.ORIENTATION_PLANE 	DEFAULT_PLANE	= Constants.ORIENTATION_PLANE.UNDEFINED;
	private static int								DEFAULT_SLICE	= 0;
	/**
	 * The constructor and the single-landmark add methods all set this to true, and no shown path
	 * sets it to false. So plane and slice wrappers are written around every stored item, pairs
	 * included.
	 */
	private boolean addPlaneSliceInfo; 

	public static final String EXTENSION = "lm";
	
	public LandmarkFileWriter (File outputFile)
	{
		this.file = outputFile;
		transverePlaneLandmarks = new Vector<Vector<Storable>>();
		coronalPlaneLandmarks 	= new Vector<Vector<Storable>>();
		sagittalPlaneLandmarks 	= new Vector<Vector<Storable>>();
		undefinedPlaneLandmarks	= new Vector<Vector<Storable>>();
		addPlaneSliceInfo = true;
		metaHash = new HashMap<String, Map<String, String>>(); 
	}
	
	public void addMetaElement(String rootElementName, String elementName, String elementValue)
	{
		// The first element under a root creates that root's map. Adding the same element name
		// again replaces the earlier value.
		if (!metaHash.containsKey(rootElementName))
			metaHash.put(rootElementName, new HashMap<String, String>());
		
		metaHash.get(rootElementName).put(elementName, elementValue);
	}
	
	/**
	 * Adds landmark to overall list of landmarks
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param annotation
	 */
	public void addLandmark (float x, float y, float z, String annotation)
	{
		// With no plane or slice given, the landmark goes to slice 0 of the UNDEFINED plane.
		addLandmark(DEFAULT_PLANE, DEFAULT_SLICE, x, y, z, annotation);
	}
	
	/**
	 * Adds landmark to a given slice
	 * 
	 * @param sliceId
	 * @param x
	 * @param y
	 * @param z
	 * @param annotation
	 */
	public void addLandmark (int sliceId, float x, float y, float z, String annotation)
	{
		addLandmark(DEFAULT_PLANE, sliceId, x, y, z, annotation);
	}
	
	/**
	 * Adds landmark to a given slice of a given plane
	 * 
	 * @param planeId
	 * @param sliceId
	 * @param x
	 * @param y
	 * @param z
	 * @param annotation
	 */
	public void addLandmark (Constants.ORIENTATION_PLANE planeId, int sliceId, float x, float y, float z, String annotation)
	{
		LandmarkDetails ld = new LandmarkDetails(x, y, z, annotation);
		addPlaneSliceInfo = true;
		appendStorable( planeId, sliceId, ld );
	}
	
	/**
	 * Adds landmark to a given slice of a given plane
	 * 
	 * @param planeId
	 * @param sliceId
	 * @param landmark
	 */
	public void addLandmark(Constants.ORIENTATION_PLANE planeId, int sliceId, LandmarkDetails landmark)
	{
		addPlaneSliceInfo = true;
		appendStorable(planeId, sliceId, landmark);
	}
	
	/**
	 * Adds / append landmarks to a given slice of a given plane
	 * 
	 * @param planeId
	 * @param sliceId
	 * @param m_vSliceLandmarks
	 */
	public void addLandmarkForSlice(Constants.ORIENTATION_PLANE planeId, int sliceId, Vector<LandmarkDetails> m_vSliceLandmarks)
	{
		for (LandmarkDetails landmark: m_vSliceLandmarks)
		{
			addLandmark(planeId, sliceId, landmark);
		}
	}
	
	/**
	 * Adds a pair of landmark points correspinding to a source landmark and a destination landmark
	 * 
	 * @param  planeId
	 * @param  sliceId
	 * @param  source
	 * @param  template
	 */
	public void addLandmarkPair(Constants.ORIENTATION_PLANE planeId, int sliceId, LandmarkDetails source, LandmarkDetails template)
	{
		LandmarkPairDetails lpd = new LandmarkPairDetails(source, template);
		appendStorable(planeId, sliceId, lpd);
	}

	/**
	 * Adds a pair of landmark points to a given slice of the default plane
	 * @param  sliceId
	 * @param  source
	 * @param  template
	 */
	public void addLandmarkPair(int sliceId, LandmarkDetails source, LandmarkDetails template)
	{
		addLandmarkPair(DEFAULT_PLANE, sliceId, source, template);
	}
	
	public void addLandmarkPair(LandmarkDetails source, LandmarkDetails template)
	{
		addLandmarkPair(DEFAULT_PLANE, DEFAULT_SLICE, source, template);
	}
	
	/**
	 * Adds a pair of landmark points correspinding to a source landmark and a destination landmark
	 * 
	 * @param  planeId
	 * @param  sliceId
	 * @param  sourceX
	 * @param  sourceY
	 * @param  sourceZ
	 * @param  sourceAnnotation
	 * @param  templateX
	 * @param  templateY
	 * @param  templateZ
	 * @param  templateAnnotation
	 */
	public void addLandmarkPair(Constants.ORIENTATION_PLANE planeId, int sliceId, 
								float sourceX, float sourceY, float sourceZ, String sourceAnnotation, 
								float templateX, float templateY, float templateZ, String templateAnnotation)
	{
		LandmarkPairDetails lpd = new LandmarkPairDetails(	sourceX, sourceY, sourceZ, sourceAnnotation, 
															templateX, templateY, templateZ, templateAnnotation);
		appendStorable(planeId, sliceId, lpd);
	}

	/**
	 * Adds a pair of landmark points to a given slice of the default plane
	 * 
	 * @param  sliceId
	 * @param  sourceX
	 * @param  sourceY
	 * @param  sourceZ
	 * @param  sourceAnnotation
	 * @param  templateX
	 * @param  templateY
	 * @param  templateZ
	 * @param  templateAnnotation
	 */
	public void addLandmarkPair(int sliceId, float sourceX, float sourceY, float sourceZ, String sourceAnnotation, float templateX, float templateY, float templateZ, String templateAnnotation)
	{
		addLandmarkPair(DEFAULT_PLANE, sliceId, sourceX, sourceY, sourceZ, sourceAnnotation, templateX, templateY, templateZ, templateAnnotation);	
	}
	
	public void addLandmarkPair (float sourceX, float sourceY, float sourceZ, String sourceAnnotation, float templateX, float templateY, float templateZ, String templateAnnotation)
	{
		addLandmarkPair(DEFAULT_PLANE, DEFAULT_SLICE, sourceX, sourceY, sourceZ, sourceAnnotation, templateX, templateY, templateZ, templateAnnotation);
	}

	/**
	 * Items are appended per plane and slice, so two items added for the same slice are written in
	 * the order they were added. Switching on a null planeId throws NullPointerException.
	 */
	private void appendStorable(Constants.ORIENTATION_PLANE planeId, int sliceId, Storable object)
	{
		Vector<Vector<Storable>> m_vPlaneSlices = null;
		
		switch (planeId)
		{
			case TRANSVERSE:
				m_vPlaneSlices = transverePlaneLandmarks;
				break;
			case CORONAL:
				m_vPlaneSlices = coronalPlaneLandmarks;
				break;
			case SAGITTAL:
				m_vPlaneSlices = sagittalPlaneLandmarks;
				break;
			case UNDEFINED:
				m_vPlaneSlices = undefinedPlaneLandmarks;
				break;
		}
	
		Vector<Storable> m_vSliceObjects = null;
		// A negative sliceId passes this test and makes the get throw
		// ArrayIndexOutOfBoundsException.
		if ( m_vPlaneSlices.size() > sliceId)
		{
			m_vSliceObjects = m_vPlaneSlices.get(sliceId);
		}
		else
		{
			// This grows the plane to cover sliceId and pads the gap with nulls. For example,
			// sliceId 3 on an empty plane gives size 4, with slots 0 to 2 null.
			m_vPlaneSlices.setSize(sliceId + 1);
		}
		
		// The slot can also be null when it lies inside a range that was padded earlier, not only
		// when it was just created.
		if (m_vSliceObjects == null)
		{
			m_vSliceObjects = new Vector<Storable>();
			m_vSliceObjects.add(object);
			m_vPlaneSlices.setElementAt(m_vSliceObjects, sliceId);
		}
		else
		{
			m_vPlaneSlices.get(sliceId).add(object);
		}
	}
	
	/**
	 * Writes the details (landmarks) in the object to the xml file specified in the constructor
	 *  
	 * @throws IOException
	 */
	public void flush () throws IOException
	{
		BufferedWriter out = null;		
		try
		{
			// FileWriter replaces any existing content of the file.
			out = new BufferedWriter(new FileWriter(file));
			
			// Header information
			out.append("<?xml version=\"1.0\"?>" + NEWLINE_CHAR);
			out.append("<landmarks>" + NEWLINE_CHAR);
			
			// Copying the keys into a TreeSet writes meta roots in sorted order, not HashMap
			// order.
			TreeSet<String> rootElementNames = new TreeSet<String>(metaHash.keySet());

			boolean metaElement = false;

			// A root is only created together with an element, so each root here has at least one
			// entry. A root named "" is still skipped below, and then the meta block can be empty.
			if (metaHash.values().size() > 0)
				metaElement = true;

			if (metaElement)
			{
				out.append("<meta>" + NEWLINE_CHAR);				
				Iterator<String> itr = rootElementNames.iterator();
				while (itr.hasNext())
				{
					String rootElementName = itr.next();
					if (rootElementName == null || rootElementName.equals(""))
						continue;

					Map<String, String> elements = metaHash.get(rootElementName);

					if (elements.keySet().size() == 0)
						continue;

					out.append(" <" + cleanString(rootElementName) + ">" + NEWLINE_CHAR);
					// Element names are also sorted, so the meta output is the same whatever order
					// the elements were added in.
					TreeSet<String> elementNames = new TreeSet<String>(metaHash.get(rootElementName).keySet());
					Iterator<String> elementsItr = elementNames.iterator();					
					while (elementsItr.hasNext())
					{
						String elementName = elementsItr.next();
						String elementValue = metaHash.get(rootElementName).get(elementName);
						elementName = cleanString(elementName);
						elementValue = cleanString(elementValue); 
						out.append("  <"+elementName+">");
						out.append(elementValue);
						out.append("</"+elementName+">" + NEWLINE_CHAR);
					}
					
					out.append(" </"+cleanString(rootElementName)+">" + NEWLINE_CHAR);
				}
				
				out.append("</meta>" + NEWLINE_CHAR);				
			}
			// Writing of meta information over
			
			if (transverePlaneLandmarks.size() > 0)
			{
				storePlaneLandmarks(out, "transverse", transverePlaneLandmarks);
			}
			if (coronalPlaneLandmarks.size() > 0)
			{
				storePlaneLandmarks(out, "coronal", coronalPlaneLandmarks);
			}
			if (sagittalPlaneLandmarks.size() > 0)
			{
				storePlaneLandmarks(out, "sagittal", sagittalPlaneLandmarks);
			}			
			if (undefinedPlaneLandmarks.size() > 0)
			{
				storePlaneLandmarks(out, "undefined", undefinedPlaneLandmarks);
			}
			
			out.append("</landmarks>" + NEWLINE_CHAR);
			
			out.flush();
			out.close();
		}
		catch (IOException exp)
		{
			// Only an IOException reaches this close, and the original exception is then rethrown.
			if (out != null)
				out.close();

			throw exp;
		}
	}

	
	private void storePlaneLandmarks(	BufferedWriter out, 
										String planeName, 
										Vector<Vector<Storable>> planeLandmarks) throws IOException
	{
		if (addPlaneSliceInfo)
			out.append("<plane id='"+planeName+"'>" + NEWLINE_CHAR);
		
		for (int i=0; i<planeLandmarks.size(); i++)
		{
			// Padded null slots and empty slices are skipped. Slice ids in the output can
			// therefore have gaps, and each id is the vector index.
			if (planeLandmarks.get(i) == null || planeLandmarks.get(i).size() == 0)
				continue;
			
			Vector<Storable> landmarks = planeLandmarks.get(i);			
			if (addPlaneSliceInfo)			
				out.append(" <slice id='"+i+"'>" + NEWLINE_CHAR);
			
			for (int j=0; j<landmarks.size(); j++)
				out.append(landmarks.get(j).toXML());
			
			if (addPlaneSliceInfo)
				out.append(" </slice>" + NEWLINE_CHAR);
		}
		
		if (addPlaneSliceInfo)
			out.append("</plane>" + NEWLINE_CHAR);
	}
	

	@SuppressWarnings("unused")
	private void storePlaneLandmarkPairs (BufferedWriter out, Vector<Vector<Storable>> planeLandmarkPairs) throws IOException
	{
		for (int i=0; i<planeLandmarkPairs.size(); i++)
		{
			if (planeLandmarkPairs.get(i) == null || planeLandmarkPairs.get(i).size() == 0)
				continue;

			Vector<Storable> landmarks = planeLandmarkPairs.get(i);		
			for (int j=0; j<landmarks.size(); j++)
			{
				out.append(landmarks.get(j).toXML());
			}
		}
	}
	
	/**
	 * Quotes are escaped before trimming, so leading and trailing whitespace is removed from the
	 * escaped text.
	 */
	private static String cleanString (String annotation)
	{
		annotation = LandmarkDetails.escapeQuotes(annotation);
		annotation = annotation.trim();
		return annotation;
	}

	public static void main (String args[])
	{
		try
		{
			LandmarkFileWriter writer = new LandmarkFileWriter (new File("/tmp/landmarks_1.xml"));
			
			LandmarkDetails l1 = null;
			LandmarkDetails l2 = null;
			
			l1 = new LandmarkDetails(1, 1, 1, "p11");
			l2 = new LandmarkDetails(2, 2, 2, "p12");
			writer.addLandmarkPair(l1, l2);
			
			l1 = new LandmarkDetails(4, 4, 4, "p21");
			l2 = new LandmarkDetails(3, 3, 3, "p22");
			writer.addLandmarkPair(l1, l2);

			writer.addMetaElement("source", "key1", "value1");
			writer.addMetaElement("source", "key2", "value2");
			writer.addMetaElement("template", "key1", "value1");
			writer.addMetaElement("template", "key2", "value2");
			
			writer.flush();

			System.out.println("done!");
		}
		catch (IOException exp)
		{
			System.err.println("Exception while writing to landmarks.xml");
			exp.printStackTrace();
		}	
	}
}
