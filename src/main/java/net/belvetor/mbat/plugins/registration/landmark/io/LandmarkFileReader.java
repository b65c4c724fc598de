/*
 * Parses a landmark XML document once, inside the constructor, into four per-plane tables indexed
 * by slice number, where each slot is a list of LandmarkDetails; the getters only read these
 * tables afterwards. readLandmarkFile visits each plane element and passes it to
 * populateLandmarkForPlane, which chooses the table by the plane's id. addLandmarks then gathers
 * the landmark elements under each slice, descending into pair elements. Parser, SAX and I/O
 * errors are printed and rethrown as a plain Exception that carries only the message.
 */
package net.belvetor.mbat.plugins.registration.landmark.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.belvetor.mbat.plugins.registration.Constants;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses landmark xml file
 * 
 */
public class LandmarkFileReader
{
	/**
	 * Slot index equals the slice id; once a plane has been populated, no slot up to its highest
	 * slice id is null.
	 */
	private Vector<Vector<LandmarkDetails>> transverePlaneLandmarks;
	private Vector<Vector<LandmarkDetails>> coronalPlaneLandmarks;
	private Vector<Vector<LandmarkDetails>> sagittalPlaneLandmarks;
	private Vector<Vector<LandmarkDetails>> undefinedPlaneLandmarks;

	private InputStream sourceStream;
	/**
	 * Held only while parsing; the finally block clears it, so the DOM tree is not kept after
	 * construction.
	 */
	private Document doc;
	
	private static final String PLANE = "plane";
	private static final String SLICE = "slice";

	/**
	 * Constructor to read landmarks from a given stream
	 * 
	 * @param is Stream to parse
	 * @throws Exception
	 */
	public LandmarkFileReader (InputStream is) throws Exception
	{
		this.sourceStream = is;
		transverePlaneLandmarks 	= new Vector<Vector<LandmarkDetails>>();
		coronalPlaneLandmarks 		= new Vector<Vector<LandmarkDetails>>();
		sagittalPlaneLandmarks 		= new Vector<Vector<LandmarkDetails>>();
		undefinedPlaneLandmarks 	= new Vector<Vector<LandmarkDetails>>();

		// Parsing runs eagerly, so a malformed stream makes the constructor itself throw.
		readLandmarkFile();
	}

	/**
	 * Reads the contents of the landmark file
	 * 
	 * @throws Exception
	 */
	private void readLandmarkFile() throws Exception
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(sourceStream);

			// Matches plane elements at any depth, in document order; a repeated plane id adds
			// into the same table.
			NodeList planes = doc.getElementsByTagName(PLANE);
			for (int i=0; i<planes.getLength(); i++)
			{
				Node plane = planes.item(i);
				// The id attribute is required: without it getNamedItem returns null and this line
				// throws NullPointerException, which none of the catch blocks below handle.
				String planeId = plane.getAttributes().getNamedItem("id").getNodeValue();
				System.out.println(planeId);
				populateLandmarkForPlane(planeId, plane);
			}

		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			// Callers see only a generic Exception with the message; the full trace is printed
			// first.
			throw new Exception (e.getMessage());
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			throw new Exception (e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new Exception (e.getMessage());
		}
		finally
		{
			doc = null;
		}
	}

	/**
	 * Plane ids are matched exactly and case-sensitively against four names. For each slice child,
	 * the table is grown to cover that slice id and the slice's landmarks are appended to its
	 * list.
	 */
	private void populateLandmarkForPlane (String planeId, Node node)
	{
		Vector<Vector<LandmarkDetails>> landmarks = null;

		if (planeId.equals("transverse"))
		{
			landmarks = transverePlaneLandmarks;
		}
		else if (planeId.equals("coronal"))
		{
			landmarks = coronalPlaneLandmarks;
		}
		else if (planeId.equals("sagittal"))
		{
			landmarks = sagittalPlaneLandmarks;
		}
		else if (planeId.equals("undefined"))
		{
			landmarks = undefinedPlaneLandmarks;
		}

		NodeList childNodes = node.getChildNodes();
		for (int i=0; i<childNodes.getLength(); i++)
		{
			Node childNode = childNodes.item(i);
			// Only direct children named slice count; whitespace text nodes are named "#text" and
			// are skipped.
			if (childNode.getNodeName().equals(SLICE))
			{
				// Handle one slice
				int sliceId 			= Integer.parseInt( childNode.getAttributes().getNamedItem("id").getNodeValue() );
				// setSize pads with nulls: with a table of size 2 and slice id 5, the size becomes
				// 6 and slots 2 to 5 are null.
				if ( (sliceId + 1) > landmarks.size() )
					landmarks.setSize(sliceId + 1);
				
				Vector<LandmarkDetails> sliceLandmarks 		= landmarks.get(sliceId);
				
				// A slice id that was already seen reuses its list, so landmarks from several
				// elements with the same id accumulate.
				if (sliceLandmarks == null)
				{
					sliceLandmarks = new Vector<LandmarkDetails>();
					landmarks.setElementAt(sliceLandmarks, sliceId);						
				}
				
				addLandmarks(childNode, sliceLandmarks);
			}
		}
		
		// Fills the gaps so getters return empty lists, not null: slices 0 and 3 give size 4, with
		// slots 1 and 2 empty.
		for (int index=0; index<landmarks.size(); index++)
		{
			if (landmarks.get(index) == null)
			{
				landmarks.setElementAt(new Vector<LandmarkDetails>(), index);
			}
		}
	}

	/**
	 * Adds the landmark elements under the node to the slice, those of a pair (source, then
	 * template) included.
	 */
	private void addLandmarks (Node node, Vector<LandmarkDetails> sliceLandmarks)
	{
				// Recursing into pair keeps document order, so a pair's source and template land
				// consecutively in the same flat list, with no record of the pairing.
				NodeList landmarkElements = node.getChildNodes();
				for (int j=0; j<landmarkElements.getLength(); j++)
				{
					Node landmark = landmarkElements.item(j);
					if (landmark.getNodeName().equals("pair"))
						addLandmarks(landmark, sliceLandmarks);
					if (landmark.getNodeName().equals("landmark"))
					{
						// All four attributes are required. The DOM returns attribute values
						// already unescaped, so the &apos; written by toXML reads back as '.
						String annotation	= landmark.getAttributes().getNamedItem("descr").getNodeValue();
						String xPosition 	= landmark.getAttributes().getNamedItem("x").getNodeValue();
						String yPosition 	= landmark.getAttributes().getNamedItem("y").getNodeValue();
						String zPosition 	= landmark.getAttributes().getNamedItem("z").getNodeValue();

						// Non-numeric coordinates throw NumberFormatException, which
						// readLandmarkFile does not catch.
						LandmarkDetails ld = new LandmarkDetails(	Float.parseFloat(xPosition), 
																Float.parseFloat(yPosition), 
																Float.parseFloat(zPosition), 
																annotation );
						sliceLandmarks.add(ld);						
					}
				}
	}
	
	/**
	 * Returns all the landmarks for a given plane
	 * 
	 * @param planeId
	 */
	public Vector<Vector<LandmarkDetails>> getAllLandmarksForPlane(Constants.ORIENTATION_PLANE planeId)
	{
		// A null planeId throws NullPointerException at the switch; any constant other than these
		// four returns null.
		switch (planeId)
		{
			case TRANSVERSE:
				return transverePlaneLandmarks;
			case CORONAL:
				return coronalPlaneLandmarks;
			case SAGITTAL:
				return sagittalPlaneLandmarks;
			case UNDEFINED:
				return undefinedPlaneLandmarks;
			default:
				return null;
		}
	}
	
	/**
	 * Returns all the landmarks in a given slice
	 * 
	 * @param planeId
	 * @param sliceId
	 */
	public Vector<LandmarkDetails> getLandmarksInSlice(	Constants.ORIENTATION_PLANE planeId, 
														int sliceId)
	{
		Vector<Vector<LandmarkDetails>> m_vSlices = null; 
		switch (planeId)
		{
			case TRANSVERSE:
				m_vSlices = transverePlaneLandmarks;
				break;
			case CORONAL:
				m_vSlices = coronalPlaneLandmarks;
				break;
			case SAGITTAL:
				m_vSlices = sagittalPlaneLandmarks;
				break;
			case UNDEFINED:
				m_vSlices = undefinedPlaneLandmarks;
				break;
		}
		
		// With a table of size 4, slice 3 returns its list (possibly empty) and slice 4 returns
		// null.
		if ( m_vSlices.size() < (sliceId + 1) )
			return null;
		else
			return m_vSlices.get(sliceId);
	}
	
	/**
	 * Return a landmarks of a particular slice
	 * 
	 * @param sliceId
	 */
	public Vector<LandmarkDetails> getLandmarksForSlice(int sliceId)
	{
		return getLandmarksInSlice(Constants.ORIENTATION_PLANE.UNDEFINED, sliceId); 
	}
	
	/**
	 * Return all landmarks associated with an image
	 */
	public Vector<LandmarkDetails> getLandmarksForImage()
	{
		// Slice 0 of the undefined plane stands for whole-image landmarks; this returns null when
		// that table is empty.
		return getLandmarksForSlice(0);
	}

	/**
	 * Demo that reads a fixed path and prints each whole-image landmark as "[x, y, z] :
	 * annotation".
	 */
	public static void main(String[] args) throws Exception
	{
		FileInputStream fs = new FileInputStream(new File("/tmp/landmarks_1.xml"));
		LandmarkFileReader reader = new LandmarkFileReader(fs);
		Vector<LandmarkDetails> landmarks = reader.getLandmarksForImage(); 
		for (int i=0; i<landmarks.size(); i++)
		{
			LandmarkDetails landmark = landmarks.get(i);
			System.out.println("[" + landmark.getX() + ", " + landmark.getY() + ", " + landmark.getZ() + "] : " + landmark.getAnnotation());
		}
	}
}
