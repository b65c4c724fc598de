package net.belvetor.hierarchyEditor.ontology;

import edu.ucla.loni.map.graph_io.Annotation;

import java.awt.Event;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import net.belvetor.mbat.plugins.prefusecommon.io.OBOTag;

/**
 * Holds an ontology as an OBO data model, and provides methods for adding
 * data to it.
 *   <br/>
 * There is information about ontology term definition files that includes:
 * <ul>
 *   <li>File path</li>
 *   <li>File name</li>
 *   <li>BioPortal ID (if any) </li>
 *   <li>A hashmap of annotation names and vectors of annotations for that name</li>
 * </ul>
 *   <br/>
 * There are ontology terms.  They are stored in a hashmap indexed by 
 * OBO ID prefix.  Each prefix, in turn, maps to a hashmap of 
 * term stanzas indexed by the OBO ID suffix. 
 */
public class OBOModel {

    /**
     * Name of the field holding a term's name and all tag text, for whole-term search.
     */
    public final static String DOCUMENT_FIELD_ALL = "all";

    private Directory ramDirectory;
    private Analyzer analyzer;
    private Version luceneVersion;

    private HashMap<String, OBOFileInfo> fileMap;
    // the set of OBO IDs for each file name
    private HashMap<String,HashSet<OBOID>> fileIDMap;
    // a map of the stanzas, indexed by prefix and suffix.
    private HashMap<String, HashMap<String, OBOStanza>> idTermMap;

    private Vector<OBOModelListener> listeners;

    // field names for ontology term data
    private static final String FIELD_ID_PREFIX = "fieldPrefix";
    /**
     * Stored without analysis, so the exact ID suffix can be rebuilt from search hits.
     */
    public static final String FIELD_ID_SUFFIX = "fieldSuffix";
    public static final String FIELD_TERM_NAME = "fieldTermName";

    
    public OBOModel() throws OBOModelException {
        fileMap = new HashMap<String, OBOFileInfo>();
        fileIDMap = new HashMap<String,HashSet<OBOID>>();
        idTermMap = new HashMap<String, HashMap<String, OBOStanza>>();

        luceneVersion = org.apache.lucene.util.Version.LUCENE_CURRENT;
        analyzer = new StandardAnalyzer(luceneVersion);
        ramDirectory = new RAMDirectory();
        String msg = "Error initializing ontology search ram directory.  ";
        try {
            // The true flag creates an empty index so later writers opened with false, and
            // searchers, find an existing index.
            IndexWriter writer = new IndexWriter(ramDirectory, analyzer, true,
                    new IndexWriter.MaxFieldLength(5000));
            writer.close();
        } catch (CorruptIndexException ex) {
            ex.printStackTrace();
            throw new OBOModelException(msg + "CorruptIndexException: " +
                    ex.getMessage());
        } catch (LockObtainFailedException ex) {
            ex.printStackTrace();
            throw new OBOModelException(msg + "LockObtainFailedException: " +
                    ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new OBOModelException(msg + "IOException: " +
                    ex.getMessage());
        }

        listeners = new Vector<OBOModelListener>();
    }

    public void addOBOModelListener(OBOModelListener listener) {
        listeners.add(listener);
    }

    public Analyzer getAnalyzer() { return analyzer; }

    public Version getLuceneVersion() { return luceneVersion; }

    public Collection<OBOFileInfo> getFileInfo() { return fileMap.values(); }

    public Collection<String> getFileNameList() { return fileMap.keySet(); }

    public void clearModel() {
        fileMap.clear();
        fileIDMap.clear();
        idTermMap.clear();
        try {
            ramDirectory.close();
            ramDirectory = new RAMDirectory();
            new IndexWriter(ramDirectory, analyzer, true,
                    new IndexWriter.MaxFieldLength(5000)).close();
        } catch (IOException ex) {
            System.err.println("Error resetting ramDirectory: " + ex.getMessage());
        }

        fireModelDataChanged();
    }

    /**
     * Add a collection of ontology term stanzas to the data structures
     * and the search index.
     */
    public void addTermStanzas(Collection<OBOStanza> stanzaList)
            throws OBOModelException, IOException {
        // Stanzas enter the maps before indexing, so an exception from one stanza leaves the
        // earlier ones in the maps but unindexed.
        for (OBOStanza stanza : stanzaList) {
            addTermStanza(stanza);
        }
        // false appends to the existing index rather than recreating it.
        IndexWriter writer = new IndexWriter(ramDirectory, analyzer, false,
                new IndexWriter.MaxFieldLength(5000));
        indexTermStanzas(stanzaList, writer);
        // Merges segments after every batch; this is costly for many small batches.
        writer.optimize();
        writer.close();

        fireModelDataChanged();
    }

    /**
     * Add one stanza to the data model.  Each stanza for an ontology
     * provides one term in the ontology.
     */
    private void addTermStanza(OBOStanza stanza) throws OBOModelException {
        // Files are keyed by bare file name, so two paths with the same name conflict.
        OBOFileInfo fileInfo = fileMap.get(stanza.getFileName());
        if (fileInfo == null) {
            // This file hasn't been given yet.  Add a new OBOFileInfo item.
            fileInfo = new OBOFileInfo(stanza.getFile());
            fileMap.put(fileInfo.getFileName(), fileInfo);
        } else {
            // This file is already in our data structure.  Throw an exception
            // if this is a different file with the same name.
            if (!stanza.getFilePath().equals(fileInfo.getFilePath())) {
                String msg = "Attempting to add OBO stanza from file (\"" +
                        stanza.getFilePath() + "\"\n) with same file name" +
                        " as existing file (\"" + fileInfo.getFilePath() +
                        "\").";
                throw new OBOModelException(msg);
            }
        }

        String prefix = stanza.getOBOID().getPrefix();
        HashMap<String,OBOStanza> subMap = idTermMap.get(prefix);
        if (subMap == null) {
            subMap = new HashMap<String,OBOStanza>();
            idTermMap.put(prefix, subMap);
        }
        // The first stanza for an ID stays in the map, but the duplicate is still indexed, and its
        // ID is recorded for this file.
        if (subMap.containsKey(stanza.getOBOID().getID())) {
            System.err.println("Warning: duplicate stanzas for ID \"" +
                    stanza.getOBOID() + "\".  Ignoring duplicate.");
        } else {
            subMap.put(stanza.getOBOID().getID(), stanza);
        }

        HashSet<OBOID> idSet = fileIDMap.get(stanza.getFileName());
        if (idSet == null) {
            idSet = new HashSet<OBOID>();
            fileIDMap.put(stanza.getFileName(), idSet);
        }

        idSet.add(stanza.getOBOID());
    }

    /**
     * Add an annotation for the specified OBO file to that file's information.
     *
     * @param file			The path of the file from which the information was
    gathered.
     * @param annot			The annotation about that file.
     * @throws OBOModelException
     */
    public void addAnotation(File file, Annotation annot)
            throws OBOModelException {
        // The file must already be known through its stanzas before annotations can be added.
        OBOFileInfo fileInfo = fileMap.get(file.getName());
        if (fileInfo == null) {
            // This file hasn't been given yet.  Throw an exception.
            String msg = "Attempting to add annotation for file (\"" +
                    file.getName() + "\") with no term references in the model";
            throw new OBOModelException(msg);
        } else {
            // This file is already in our data structure.  Throw an exception
            // if this is a different file with the same name.
            if (!fileInfo.getFilePath().equals(file.getAbsolutePath())) {
                String msg = "Attempting to add annotation from file (\"" +
                        "\"\n) with same file name as existing file (\"" +
                        fileInfo.getFilePath() + "\").";
                throw new OBOModelException(msg);
            }
        }

        fileInfo.addAnnotation(annot);
    }

    /**
     * Add a collection of ontology term stanzas to the lucene search index.
     *
     * @param stanzaList	The stanzas to index.
     * @param writer		The index writer to add the documents to.
     * @return				The number of stanzas indexed.
     * @throws IOException
     */
    private int indexTermStanzas(Collection<OBOStanza> stanzaList,
            IndexWriter writer) throws IOException {
        int count = 0;
        for (OBOStanza stanza : stanzaList) {
            Document doc = new Document();
            StringBuffer allTextSB = new StringBuffer();
            String prefix = stanza.getOBOID().getPrefix();

            // Not indexed, only stored; prefixes cannot be searched, just read back from hits.
            doc.add(new Field(FIELD_ID_PREFIX, prefix, Field.Store.YES,
                    Field.Index.NO));
            doc.add(new Field(FIELD_ID_SUFFIX, stanza.getOBOID().getID(),
                    Field.Store.YES, Field.Index.NOT_ANALYZED));
            String dataStr = stanza.getName();
            doc.add( new Field(FIELD_TERM_NAME, dataStr,
                    Field.Store.YES, Field.Index.ANALYZED));
            allTextSB.append(dataStr);
            allTextSB.append(" ");

            // Add a field for each value of the current tag
            // and also append it to the all text
            for (String type : stanza.getTagTypeNames()) {
                Vector<OBOTag> tagList = stanza.getTaglist(type);
                // Tag values of one type are joined by spaces into a single field, e.g. two
                // synonyms "a", "b" give "a b ".
                dataStr = "";
                for (OBOTag tag : tagList) {
                    dataStr += tag.getStrData();
                    dataStr += " ";
                }

                doc.add( new Field(type, dataStr,
                            Field.Store.YES, Field.Index.ANALYZED));
                allTextSB.append(dataStr);
                allTextSB.append(" ");
            }

            // Finally, the All field
            doc.add(new Field(DOCUMENT_FIELD_ALL, allTextSB.toString(),
                    Field.Store.YES, Field.Index.ANALYZED));

            writer.addDocument(doc);
            ++count;
        }	// for each stanza


        return count;
    }

    public void removeFile(String fileName) throws OBOModelException {
        // An unknown file name gives null and the loop throws NullPointerException.
        Collection<OBOID> oboIDs = fileIDMap.get(fileName);

        for (OBOID oboID : oboIDs ) {
            HashMap<String, OBOStanza> prefixMap =
                    idTermMap.get(oboID.getPrefix());
            if (prefixMap != null) {
                // IDs shared with another file's stanzas are removed too, since the maps hold one
                // stanza per ID.
                prefixMap.remove(oboID.getID());
                if (prefixMap.size() == 0) {
                    idTermMap.remove(oboID.getPrefix());
                }
            }
        }

        fileIDMap.remove(fileName);

        fileMap.remove(fileName);
        String msg = "Error updating search index.  ";
        try {
            // Lucene cannot easily drop one file's documents here, so the whole index is rebuilt
            // from the remaining stanzas.
            IndexWriter writer = new IndexWriter(ramDirectory, analyzer, true,
                    new IndexWriter.MaxFieldLength(5000));
            Collection<String> prefixList = idTermMap.keySet();

            for (String prefix : prefixList) {
                HashMap<String, OBOStanza> subMap = idTermMap.get(prefix);
                indexTermStanzas(subMap.values(), writer);
            }
            writer.close();
        } catch (CorruptIndexException ex) {
            ex.printStackTrace();
            throw new OBOModelException(msg + "CorruptIndexException: " +
                    ex.getMessage());
        } catch (LockObtainFailedException ex) {
            ex.printStackTrace();
            throw new OBOModelException(msg + "LockObtainFailedException: " +
                    ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new OBOModelException(msg + "IOException: " +
                    ex.getMessage());
        }

        fireModelDataChanged();
    }

    public int getTermCount() {
        int count = 0;

        Collection<String> prefixList = idTermMap.keySet();
        for (String prefix : prefixList) {
            count += idTermMap.get(prefix).size();
        }

        return count;
    }

    /**
     * Search the ontology terms.
     *
     * @param query			A lucene Query for what to search for.
     * @throws OBOModelException
     */
    public Vector<OBOID> search(Query query) throws OBOModelException {
        try {
            IndexSearcher searcher = new IndexSearcher(ramDirectory, false);
            // Returns at most 1000 hits, best score first.
            ScoreDoc[] hits = searcher.search(query, null, 1000).scoreDocs;
            Vector<OBOID> docIDstrs = new Vector<OBOID>();
            for (ScoreDoc scoreDoc : hits) {
                Document doc = searcher.doc(scoreDoc.doc);
                String idStr = doc.getField(FIELD_ID_PREFIX).stringValue();
                // Rebuilt as "prefix:suffix" and reparsed by OBOID, so IDs containing extra colons
                // come back truncated.
                idStr += ":" + doc.getField(FIELD_ID_SUFFIX).stringValue();
                docIDstrs.add(new OBOID(idStr));
            }
            searcher.close();
            return docIDstrs;
        } catch (IOException ex) {
            ex.printStackTrace();
            String msg = "Ontology search I/O error: " + ex.getMessage();
            throw new OBOModelException(msg);
        }
    }

    /**
     * Get the ontology term Stanza for the given ID.
     *
     * @param id		The term's OBO ID.
     * @return			The term Stanza.
     */
    public OBOStanza getTerm(OBOID id) {
        // Returns null when the prefix or the ID is unknown.
        HashMap<String, OBOStanza> suffixMap = idTermMap.get(id.getPrefix());
        if (suffixMap != null) {
            return suffixMap.get(id.getID());
        } else {
            return null;
        }
    }

    private void fireModelDataChanged() {
        // Listeners get a plain AWT action event with this model as target and no detail of what
        // changed.
        Event event = new Event(this, Event.ACTION_EVENT, null);
        for (OBOModelListener listener : listeners) {
            listener.OBODataChanged(event);
        }
    }

}
