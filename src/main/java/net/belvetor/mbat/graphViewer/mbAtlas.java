package net.belvetor.mbat.graphViewer;

import java.io.File;
import java.util.Vector;

import net.belvetor.common.xml.XMLHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An atlas descriptor: the volumes of an atlas, its label hierarchies (a label volume with the
 * hierarchy file that names its labels, drawn with one opacity) and one transformation of its
 * coordinate system. It is kept in an XML ".atlas" file; paths stay as written:
 * <pre>
 * &lt;atlas&gt;
 *   &lt;creator&gt;...&lt;/creator&gt; &lt;date&gt;...&lt;/date&gt; &lt;credit&gt;...&lt;/credit&gt;
 *   &lt;volume src="brain.nii"/&gt; ...
 *   &lt;labelHierarchy name="Regions" hierarchy="regions.ilf" labels="regions.nii" alpha="0.5"/&gt; ...
 *   &lt;coordinateSystemTransformation description="..."&gt;
 *     &lt;rowX&gt;1 0 0 0&lt;/rowX&gt; &lt;rowY&gt;0 1 0 0&lt;/rowY&gt; &lt;rowZ&gt;0 0 1 0&lt;/rowZ&gt;
 *   &lt;/coordinateSystemTransformation&gt;
 * &lt;/atlas&gt;
 * </pre>
 * The labels of a label volume are the ids of the nodes of its hierarchy.
 */
public class mbAtlas
{
	// file the atlas was read from or last saved to
	private String									m_sFileName;

	// meta data
	private String									m_sCreator;
	private String									m_sDate;
	private String									m_sCredit;

	// paths of the volumes
	private Vector<String>							m_vVolumeSrc				= new Vector<String>();

	// label hierarchies
	private Vector<LabelHierarchy>					m_vLabelHierarchies			= new Vector<LabelHierarchy>();

	// transformation of the coordinate system (one at most)
	private CoordinateSystemTransformation			m_coordinateSystemTransformation;

	private Vector<mbAtlasListener>					m_vAtlasListeners			= new Vector<mbAtlasListener>();

	public mbAtlas()
	{
	}

	/** Reads the descriptor from the ".atlas" file at the path, in place of what it held. */
	public void parseFromFile(String sPath) throws Exception
	{
		File file = new File(sPath);
		// The file path is turned into a file URL for the XML loader, so a relative path is
		// resolved against the working directory.
		Element root = XMLHelper.loadFromURL(file.toURI().toURL()).getDocumentElement();
		// This check comes before anything is cleared, so a file that is not an atlas leaves the
		// descriptor as it was.
		if (root == null || !"atlas".equals(root.getNodeName()))
		{
			throw new Exception(file.getName() + " is not an atlas file");
		}

		// From here on the old content is gone. An exception further down leaves only the elements
		// read up to that point.
		m_vVolumeSrc.clear();
		m_vLabelHierarchies.clear();
		m_coordinateSystemTransformation = null;
		m_sCreator = null;
		m_sDate = null;
		m_sCredit = null;

		NodeList nodes = root.getChildNodes();
		// Only direct children of the root count, and elements of other names are skipped. If
		// creator, date, credit or coordinateSystemTransformation appears more than once, the last
		// one wins.
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element)nodes.item(i);
			String sName = element.getNodeName();
			if (sName.equals("creator"))
				m_sCreator = element.getTextContent();
			else if (sName.equals("date"))
				m_sDate = element.getTextContent();
			else if (sName.equals("credit"))
				m_sCredit = element.getTextContent();
			else if (sName.equals("volume"))
				m_vVolumeSrc.add(element.getAttribute("src"));
			else if (sName.equals("labelHierarchy"))
			{
				// A missing attribute reads as an empty string. Missing labels or hierarchy paths
				// are kept as "", but a missing alpha makes Float.parseFloat throw
				// NumberFormatException.
				LabelHierarchy labelHierarchy = new LabelHierarchy(element.getAttribute("labels"),
						element.getAttribute("hierarchy"), Float.parseFloat(element.getAttribute("alpha")));
				// Without a name attribute, the display name stays the hierarchy file name the
				// constructor set.
				if (element.hasAttribute("name"))
					labelHierarchy.setDisplayName(element.getAttribute("name"));
				m_vLabelHierarchies.add(labelHierarchy);
			}
			else if (sName.equals("coordinateSystemTransformation"))
			{
				CoordinateSystemTransformation xform = new CoordinateSystemTransformation();
				// A missing description attribute is stored as "", so save then writes
				// description="" back.
				xform.setDescription(element.getAttribute("description"));
				// parseRow can assign the rows directly because outer and inner classes share
				// private access.
				xform.m_pRowX = parseRow(element, "rowX");
				xform.m_pRowY = parseRow(element, "rowY");
				xform.m_pRowZ = parseRow(element, "rowZ");
				m_coordinateSystemTransformation = xform;
			}
		}
		// The path is recorded only after the whole file has been read without an exception.
		m_sFileName = file.getCanonicalPath();
	}

	/**
	 * Reads the first element of this name at any depth below the transformation as exactly four
	 * floats. For example, " 1 0 0 12.5 " gives {1, 0, 0, 12.5}. Any other count throws.
	 */
	private static float[] parseRow(Element element, String sRow) throws Exception
	{
		NodeList rows = element.getElementsByTagName(sRow);
		if (rows.getLength() == 0)
			throw new Exception("the coordinate system transformation has no " + sRow);
		// Trimming comes first because " 1 0 0 0" split on its own starts with an empty token and
		// counts five values.
		String[] pValues = rows.item(0).getTextContent().trim().split("\\s+");
		if (pValues.length != 4)
			throw new Exception(sRow + " must hold 4 numbers");
		float[] pRow = new float[4];
		for (int i = 0; i < 4; i++)
			pRow[i] = Float.parseFloat(pValues[i]);
		return pRow;
	}

	/** Writes the descriptor to the file as a ".atlas" file. */
	public void save(File file) throws Exception
	{
		Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("atlas");
		doc.appendChild(root);
		// Null meta data is left out, so it reads back as null rather than as "".
		addText(doc, root, "creator", m_sCreator);
		addText(doc, root, "date", m_sDate);
		addText(doc, root, "credit", m_sCredit);
		for (String sVolumeSrc : m_vVolumeSrc)
		{
			Element element = doc.createElement("volume");
			element.setAttribute("src", sVolumeSrc);
			root.appendChild(element);
		}
		for (LabelHierarchy labelHierarchy : m_vLabelHierarchies)
		{
			Element element = doc.createElement("labelHierarchy");
			// An omitted name is restored on reading as the hierarchy file name.
			if (labelHierarchy.getDisplayName() != null)
				element.setAttribute("name", labelHierarchy.getDisplayName());
			element.setAttribute("hierarchy", labelHierarchy.getHierarchySrc());
			element.setAttribute("labels", labelHierarchy.getLabelSrc());
			// Float.toString gives the shortest text that Float.parseFloat turns back into the
			// same value.
			element.setAttribute("alpha", Float.toString(labelHierarchy.getLabelAlpha()));
			root.appendChild(element);
		}
		if (m_coordinateSystemTransformation != null)
		{
			Element element = doc.createElement("coordinateSystemTransformation");
			if (m_coordinateSystemTransformation.getDescription() != null)
				element.setAttribute("description", m_coordinateSystemTransformation.getDescription());
			addRow(doc, element, "rowX", m_coordinateSystemTransformation.getRowX());
			addRow(doc, element, "rowY", m_coordinateSystemTransformation.getRowY());
			addRow(doc, element, "rowZ", m_coordinateSystemTransformation.getRowZ());
			root.appendChild(element);
		}
		XMLHelper.save(doc, file);
	}

	private static void addText(Document doc, Element parent, String sName, String sText)
	{
		if (sText != null)
		{
			Element element = doc.createElement(sName);
			element.setTextContent(sText);
			parent.appendChild(element);
		}
	}

	private static void addRow(Document doc, Element parent, String sName, float[] pRow)
	{
		// Writes four values separated by single spaces, the form parseRow reads back, e.g. "1.0
		// 0.0 0.0 12.5".
		addText(doc, parent, sName, pRow[0] + " " + pRow[1] + " " + pRow[2] + " " + pRow[3]);
	}

	public String getFileName() { return m_sFileName; }
	public void setFileName(String sFileName) { m_sFileName = sFileName; }

	public String getCreator() { return m_sCreator; }
	public void setCreator(String sCreator) { m_sCreator = sCreator; }

	public String getDate() { return m_sDate; }
	public void setDate(String sDate) { m_sDate = sDate; }

	public String getCredit() { return m_sCredit; }
	public void setCredit(String sCredit) { m_sCredit = sCredit; }

	/** The live list of volume paths. */
	public Vector<String> getVolumeSrc() { return m_vVolumeSrc; }

	public void addVolumeSrc(String sVolumeSrc)
	{
		m_vVolumeSrc.add(sVolumeSrc);
	}

	/** Removes the first entry of this path; false if there is none. */
	public boolean removeVolumeSrc(String sVolumeSrc)
	{
		return m_vVolumeSrc.remove(sVolumeSrc);
	}

	public boolean isVolumeExists(String sVolumeSrc)
	{
		return m_vVolumeSrc.contains(sVolumeSrc);
	}

	/** The live list of label hierarchies. */
	public Vector<LabelHierarchy> getLabelHierarchies() { return m_vLabelHierarchies; }

	public void addLabelHierarchy(LabelHierarchy labelHierarchy)
	{
		m_vLabelHierarchies.add(labelHierarchy);
	}

	public LabelHierarchy removeLabelHierarchy(int nIndex)
	{
		// Throws ArrayIndexOutOfBoundsException for an index out of range. The removed hierarchy
		// is not disposed.
		return m_vLabelHierarchies.remove(nIndex);
	}

	public CoordinateSystemTransformation getCoordinateSystemTransformation() { return m_coordinateSystemTransformation; }
	public void setCoordinateSystemTransformation(CoordinateSystemTransformation xform) { m_coordinateSystemTransformation = xform; }

	public void addAtlasListener(mbAtlasListener atlasListener)
	{
		m_vAtlasListeners.add(atlasListener);
	}

	public void fireAtlasEvent(mbAtlasEvent atlasEvent)
	{
		// Iterating a copy lets a listener add listeners while the event is handed out without a
		// ConcurrentModificationException.
		for (mbAtlasListener atlasListener : new Vector<mbAtlasListener>(m_vAtlasListeners))
		{
			atlasListener.onEvent(atlasEvent);
		}
	}

	/**
	 * Creator, date, credit and the file name are kept.
	 */
	public void dispose()
	{
		for (LabelHierarchy labelHierarchy : m_vLabelHierarchies)
		{
			labelHierarchy.dispose();
		}
		m_vLabelHierarchies.clear();
		if (m_coordinateSystemTransformation != null)
		{
			m_coordinateSystemTransformation.dispose();
			m_coordinateSystemTransformation = null;
		}
		m_vVolumeSrc.clear();
		m_vAtlasListeners.clear();
	}

	/**
	 * A label volume of the atlas with the hierarchy file that names its labels (label value =
	 * node id), the opacity of all its labels and the labels selected in it.
	 */
	public class LabelHierarchy
	{
		// graph containing the hierarchy, read when first asked for
		private mbGraph				m_graphHierarchy;

		// views of the hierarchy told of selection changes
		private Vector<mbGraphListener>	m_vGraphListeners	= new Vector<mbGraphListener>();

		// currently selected labels from this hierarchy
		private Vector<Integer>		m_vSelectedLabels		= new Vector<Integer>();

		// alpha value of all labels
		private float				m_fLabelAlpha;

		// path to the hierarchy source file
		private String				m_sHierarchySrc;

		// path to the label volume
		private String				m_sLabelSrc;

		// some descriptive name for the hierarchy
		private String				m_sDisplayName;

		public LabelHierarchy(String sLabelSrc, String sHierarchySrc, float fLabelAlpha)
		{
			m_sLabelSrc = sLabelSrc;
			m_sHierarchySrc = sHierarchySrc;
			m_fLabelAlpha = fLabelAlpha;
			// The hierarchy path must not be null: new File(null) throws NullPointerException.
			m_sDisplayName = getFileName();
		}

		/** The name of the hierarchy file. */
		public String getFileName()
		{
			return new File(m_sHierarchySrc).getName();
		}

		public String getDisplayName() { return m_sDisplayName; }
		public void setDisplayName(String sDisplayName) { m_sDisplayName = sDisplayName; }

		public String getHierarchySrc() { return m_sHierarchySrc; }
		/**
		 * Dropping the cached graph makes the next getHierarchy read the new file.
		 */
		public void setHierarchySrc(String sHierarchySrc) { m_sHierarchySrc = sHierarchySrc; m_graphHierarchy = null; }

		public String getLabelSrc() { return m_sLabelSrc; }
		public void setLabelSrc(String sLabelSrc) { m_sLabelSrc = sLabelSrc; }

		public float getLabelAlpha() { return m_fLabelAlpha; }
		public void setLabelAlpha(float fLabelAlpha) { m_fLabelAlpha = fLabelAlpha; }

		/** The live list of the selected label values. */
		public Vector<Integer> getSelectedLabels() { return m_vSelectedLabels; }

		/**
		 * The graph of the labels read from the hierarchy file (node id = label value); a file that
		 * cannot be read gives an IllegalStateException.
		 */
		public mbGraph getHierarchy()
		{
			// A failed read is not cached, so every call tries the file again.
			if (m_graphHierarchy == null)
			{
				try
				{
					m_graphHierarchy = new mbGraph(new File(m_sHierarchySrc).toURI().toURL());
				}
				catch (Exception e)
				{
					throw new IllegalStateException("cannot read the hierarchy " + m_sHierarchySrc + ": " + e.getMessage(), e);
				}
			}
			return m_graphHierarchy;
		}

		public void addGraphListener(mbGraphListener graphListener)
		{
			m_vGraphListeners.add(graphListener);
		}

		public void fireGraphListenerEvent(mbGraphEvent graphEvent)
		{
			// Iterating a copy lets listeners change the list during dispatch.
			for (mbGraphListener graphListener : new Vector<mbGraphListener>(m_vGraphListeners))
			{
				graphListener.onEvent(graphEvent);
			}
		}

		public void dispose()
		{
			m_vSelectedLabels.clear();
			m_vGraphListeners.clear();
			// A later getHierarchy reads the file again.
			m_graphHierarchy = null;
		}
	}

	/** The affine transformation of the atlas coordinates: three rows of four values. */
	public class CoordinateSystemTransformation
	{
		private String				m_sDescription;
		/**
		 * The defaults are the identity rows, so a transformation whose rows are never set maps
		 * every point onto itself.
		 */
		private float[]				m_pRowX					= new float[]{ 1, 0, 0, 0 };
		private float[]				m_pRowY					= new float[]{ 0, 1, 0, 0 };
		private float[]				m_pRowZ					= new float[]{ 0, 0, 1, 0 };

		public CoordinateSystemTransformation()
		{
		}

		public String getDescription() { return m_sDescription; }
		public void setDescription(String sDescription) { m_sDescription = sDescription; }

		public float[] getRowX() { return m_pRowX; }
		public float[] getRowY() { return m_pRowY; }
		public float[] getRowZ() { return m_pRowZ; }

		/**
		 * The setters replace the array rather than write into it, so arrays returned earlier keep
		 * their old values.
		 */
		public void setRowX(float f0, float f1, float f2, float f3) { m_pRowX = new float[]{ f0, f1, f2, f3 }; }
		public void setRowY(float f0, float f1, float f2, float f3) { m_pRowY = new float[]{ f0, f1, f2, f3 }; }
		public void setRowZ(float f0, float f1, float f2, float f3) { m_pRowZ = new float[]{ f0, f1, f2, f3 }; }

		public void dispose()
		{
		}
	}
}
