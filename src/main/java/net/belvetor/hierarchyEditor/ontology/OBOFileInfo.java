package net.belvetor.hierarchyEditor.ontology;

import edu.ucla.loni.map.graph_io.Annotation;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds information about an OBO file.  The information includes all the
 * annotation name/value pairs.  The map has a vector of items for each name, so
 * that the same name can be used multiple times.
 */
public class OBOFileInfo {

	/**
	 * A name maps to a vector so repeated annotation names are all kept.
	 */
	private HashMap<String, Vector<Annotation>> annotMap;
    private String bpID;	// the BioPortal ID

    private File file;

    public OBOFileInfo(File file, String bpID) {
        this.file = file;
        this.bpID = bpID;
        annotMap = new HashMap<String, Vector<Annotation>>();
    }

    public OBOFileInfo(File file) {
        this(file, null);
    }

    public OBOFileInfo() {
        this(null, null);
    }

    /**
     * Set the BioPortal ID, and create an entry in the annotation map for it.
     */
	public void setBPID(String bpID) {
		// Replaces any existing "BioPortal ID" entries with a single one.
		Vector<Annotation> list = new Vector<Annotation>();
		list.add(new Annotation("BioPortal ID", bpID));
		annotMap.put("BioPortal ID", list);

		this.bpID = bpID;
	}

	public String getBpID() { return bpID; }

    /**
     * Needs a non-null file; the no-argument constructor leaves it null, and toString would then
     * throw too.
     */
    public String getFileName() { return file.getName(); }

    public String getFilePath() { return file.getAbsolutePath(); }

	public void addAnnotation(Annotation annot) {
		if (annotMap.containsKey(annot.getName())) {
			annotMap.get(annot.getName()).add(annot);
		} else {
			Vector<Annotation> annotList = new Vector<Annotation>();
			annotList.add(annot);
			annotMap.put(annot.getName(), annotList);
		}
	}

	public Collection<Annotation> getAnnotationList(String name) {
		// Returns null, not an empty collection, for an unknown name.
		return annotMap.get(name);
	}

    public Collection<Annotation> getAnnotationList() {
        // Flattens every name's list into a new vector; the order across names follows HashMap
        // iteration and is unspecified.
        Vector<Annotation> annotList = new Vector<Annotation>();

        for (String keyStr : annotMap.keySet()) {
            for (Annotation annot : annotMap.get(keyStr)) {
                annotList.add(annot);
            }
        }

        return annotList;
    }

	public Collection<String> getAnnotationNames() {
		return annotMap.keySet();
	}

    @Override
    public String toString() {
        return file.getName();
    }
}
