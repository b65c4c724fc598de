/*
 * Builds an HTTP GET query from search parameters, fetches an XML probe listing and turns it into
 * probe objects wrapped in one query result. searchByQueryTerms resolves each SearchParam's code
 * and value to vocabulary terms through UMD, using m_sID as the source ID. It then walks the
 * shared URL parameter list from loadParams in order: fixed "key=value" entries are always
 * appended, and bare names are appended only when a resolved term matches them. setCredential
 * edits that same list, loading it first if needed, and parseResult converts the returned
 * document. Keyword and semantic searches return empty vectors.
 */
package net.belvetor.mbat.plugins.search.bm;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Structure;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.UMD;
import net.belvetor.mbat.search.metadata.UMDKeyTerm;
import net.belvetor.mbat.security.BasicAuthentication;
import net.belvetor.mbat.security.BasicLoginCredential;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DataSourceBM extends mbDataSourceHTTP
{

    // actual data source reference
    private DataSourceRef sourceRef = null;

    private BasicLoginCredential m_userCredential;
    /**
     * Source identifier passed as the first argument to every UMD lookup in searchByQueryTerms.
     */
    private int m_sID = 2;

    /**
     * Sets only the display name and code; sourceRef stays null with this constructor.
     */
    public DataSourceBM() throws mbDataSourceException
    {
        setDisplayName("Birn Microarray Database");
        setCode("BMDB");
    }

    public DataSourceBM(DataSourceRef ref) throws mbDataSourceException
    {
        this();
        sourceRef = ref;
    }

    /**
     * Only query-term search is reported as available, matching the empty vectors returned by
     * searchByKeyword and searchBySemantic.
     */
    public boolean hasQueryTermSearch()
    {
        return true;
    }

    public boolean hasKeywordSearch()
    {
        return false;
    }

    public boolean hasSemanticSearch()
    {
        return false;
    }

    /**
     * Has no body, so the calls to it in searchByQueryTerms leave the URL as it already is.
     */
    public void loadConnectStr()
    {
    }

    /**
     * Entries containing "=" are fixed pairs copied into every request; bare names are slots
     * filled only when a search parameter resolves to a term with exactly that text.
     */
    public void loadParams()
    {
        Vector<String> paramList = new Vector<String>();
        paramList.add("cmd=get_my_probes");
        paramList.add("annotations=ALL");
        paramList.add("user=anonymous");
        paramList.add("dset=all");
        paramList.add("search_type=slow");
        paramList.add("strain"); //This is the parameter name Term.
        paramList.add("keyword");
        paramList.add("species");
        paramList.add("sex");
        paramList.add("stage");
        paramList.add("subject_group");
        paramList.add("anatomy");
        paramList.add("probe_id");
        setUrlParams(paramList);

    }
    /**
     * A null credential changes nothing; any exception is printed and swallowed, possibly leaving
     * the list partly edited.
     */
    public void setCredential(BasicLoginCredential userCredential)
    {
        try
        {
            if (userCredential != null)
            {
                BasicAuthentication authentication = BasicAuthentication.getInstance();
                String pwd = authentication.getPassword(userCredential);
                String userName = userCredential.get_username();
                // the parameter list is loaded first, so the credential is not lost before a search
                if (getUrlParams() == null)
                {
                    loadParams();
                }
                Vector<String> paramList = this.getUrlParams();
                String param;
                // Matches are collected first and removed in a second pass, because removing from
                // the Vector while its iterator walks it makes the fail-fast iterator throw
                // ConcurrentModificationException.
                Vector<String> removeList = new Vector<String>();
                Iterator<String> iterator = paramList.iterator();
                while (iterator.hasNext())
                {
                    param = iterator.next();
                    // Substring matching catches the default "user=anonymous" entry, so it is
                    // replaced rather than duplicated.
                    if (param.contains("user="))
                    {
                        removeList.add(param);
                    }
                    else if (param.contains("pw="))
                    {
                        removeList.add(param);
                    }
                }
                iterator = removeList.iterator();
                while (iterator.hasNext())
                {
                   param = iterator.next();
                   paramList.remove(param);
                }
                // With a username, both user= and pw= are added, pw= being empty when there is no
                // password; without a username it falls back to user=anonymous with no pw entry.
                if (userName != null)
                {
                    // URLEncoder uses form encoding, so a name such as "a b" is sent as "a+b".
                    paramList.add("user=" + URLEncoder.encode(userName, "UTF-8"));
                    if (pwd != null)
                    {
                        paramList.add("pw=" + URLEncoder.encode(pwd, "UTF-8"));
                    }
                    else
                        paramList.add("pw=");
                }
                else
                {
                    paramList.add("user=anonymous");
                }

            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }

    }

    /**
     * Lazily loads the URL and parameters, then resolves the parameters, assembles the query
     * string, fetches the DOM and hands it to parseResult.
     */
    public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams)
        throws mbDataSourceException
    {
        if (getURL() == null)
        {
            loadConnectStr();
        }
        else if (getURL().equalsIgnoreCase(""))
        {
            loadConnectStr();
        }

        if (getUrlParams() == null)
        {
            loadParams();
        }
        String url = getURL();
        if (url != null)
            url = url.replaceAll("url=", "");

        Vector<String> urlParams = getUrlParams();
        String name, value, paramTerm;
        UMDKeyTerm[] paramTerms, valTerms;
        SearchParam param;
        boolean done;
        SearchParam currParam;
        HashMap<String, UMDKeyTerm[]> paramTermsList = new HashMap<String, UMDKeyTerm[]>();
        Iterator<SearchParam> iterator = vSearchParams.iterator();
        while (iterator.hasNext())
        {
            param = iterator.next();
            name = param.getCode();
            value = (String) param.getValue();
            // A parameter without its own code takes the code of its topmost ancestor, found by
            // following getParent until it returns null.
            if (name == null)
            {
                done = false;
                currParam = param;
                while (!done)
                {
                    if (currParam.getParent() == null)
                    {
                        name = currParam.getCode();
                        done = true;
                    }
                    else
                        currParam = (SearchParam)currParam.getParent();
                }
            }
            paramTerms = UMD.getKeyTerms(m_sID, name, param.getID());
            // Values under these three anatomy codes go through the anatomical lookup with two
            // empty extra arguments; all other values go through the plain key-term lookup.
            if (name.equalsIgnoreCase("tissue_structure") || name.equalsIgnoreCase("CNS") ||
                name.equalsIgnoreCase("other_body_part"))
                valTerms = UMD.getAnatomicalTerms(m_sID, value, param.getID(), "", "");
            else
                valTerms = UMD.getKeyTerms(m_sID, value, param.getID());

            // Only the first key term is used as the map key; parameters with no key term are
            // dropped, and a later parameter resolving to the same term replaces an earlier one.
            if (paramTerms != null && paramTerms.length > 0)
            {
                paramTerm = paramTerms[0].getTerm();
                paramTermsList.put(paramTerm, valTerms);
            }
        }

        try
        {
            // The query string follows the order of urlParams, not of vSearchParams, so loadParams
            // fixes the parameter order.
            Iterator<String> stramIter = urlParams.iterator();
            while (stramIter.hasNext())
            {
                paramTerm = stramIter.next();
                if (url != null)
                {
                    if (paramTermsList.containsKey(paramTerm))
                    {
                        valTerms = paramTermsList.get(paramTerm);
                        // Only the first value term is sent, and one with empty text leaves that
                        // slot out.
                        if (!valTerms[0].getTerm().equals(""))
                        {
                            if (url.charAt(url.length() - 1) != '?')
                                url += '&' + paramTerm + '=' +
                                    URLEncoder.encode(valTerms[0].getTerm().toString(), "UTF-8");
                            else
                                url += paramTerm + '=' +
                                    URLEncoder.encode(valTerms[0].getTerm().toString(), "UTF-8");
                        }
                    }
                    else
                    {
                        
                        // Bare names with no resolved term, such as "keyword" when no parameter
                        // maps to it, are left out.
                        if (paramTerm.contains("="))
                        {
                            if (url.charAt(url.length() - 1) != '?')
                                url += '&' + paramTerm ;
                            else
                                url += paramTerm ;
                        }
                    }
                }
            }

            Document jdomDoc = null;
            // A null document raises "Invalid url.", which the catch below also receives and
            // rewraps.
            jdomDoc = getDOM(url);
            if (jdomDoc != null)
            {
                return parseResult(jdomDoc);
            }
            else
                throw new mbDataSourceException("Invalid url.");
        }
        catch (Exception ex)
        {
            // Every failure here, including a bad probe_cnt from parseResult, is printed and
            // rethrown as mbDataSourceException with the connection message prefix.
            ex.printStackTrace();
            throw new mbDataSourceException(
                "Error occurs when connecting to Birn Microarray database: " +
                ex.getLocalizedMessage());
        }
    }
    /**
     * Returns null when there is no "probes" element or its probe_cnt is missing or zero;
     * otherwise each child of the first "probes" element is read as one probe record.
     */
    private Vector<mbQueryResult> parseResult(Document jdomDoc)
    {
        // Declared outside the loops, so a probe without gene_symbol or gene_title reuses the
        // values of the previous probe.
        String geneSymbol = "";
        String geneName = "";
        NodeList nodeList = null;
        NodeList rootNode = XMLHelper.search(jdomDoc, "probes");
        if (rootNode == null)
            return null;
        // A non-numeric count makes parseInt throw NumberFormatException, which reaches the
        // caller's catch.
        String nodeVal = XMLHelper.searchElement(rootNode.item(0), "probe_cnt");
        int probeCount = 0;
        if ( nodeVal != null)
            probeCount = Integer.parseInt(XMLHelper.searchElement(rootNode.item(0), "probe_cnt"));
        if (probeCount == 0)
            return null;

        if (rootNode.getLength() > 0)
        {
            if (rootNode.item(0).hasChildNodes())
                nodeList = rootNode.item(0).getChildNodes();
        }
        Vector<mbAnnotatedObject> probeList = new Vector<mbAnnotatedObject>();
        // The loop also visits probe_cnt and text nodes; children that contain only text add
        // nothing, because "#text" names are skipped below.
        for (int j = 0; j < nodeList.getLength(); j++)
        {
            BMProbe probe = null;
            NodeList probeNodes = null;
            String probeID = "";
            Vector<Annotation> annotList = new Vector<Annotation>();
            if (nodeList.item(j).hasChildNodes())
            {
                probeNodes = nodeList.item(j).getChildNodes();
                for (int n = 0; n < probeNodes.getLength(); n++)
                {
                    String nodeName = probeNodes.item(n).getNodeName();
                    if (nodeName.equalsIgnoreCase("probe_id"))
                    {
                        // Reaching probe_id clears the annotation list, so only annotations that
                        // appear between probe_id and data_rows are attached.
                        probeID = XMLHelper.searchElement(probeNodes.item(n), nodeName);
                        annotList = new Vector<Annotation>();
                    }
                    else if (nodeName.equalsIgnoreCase("data_rows"))
                    {
                        if (probeNodes.item(n).hasChildNodes())
                        {
                            NodeList dataSetNodes = probeNodes.item(n).getChildNodes();
                            for (int d = 0; d < dataSetNodes.getLength(); d++)
                            {
                                if (dataSetNodes.item(d).hasChildNodes())
                                {
                                    // One BMProbe is made per data row that has children, each
                                    // sharing the probe ID and annotations gathered so far; a
                                    // probe with three rows yields three objects.
                                    probe = new BMProbe(probeID, "");
                                    probe.setDataSource(this);
                                    probe.addDataRows(geneSymbol, geneName, dataSetNodes.item(d).getChildNodes());
                                    if (annotList.size() > 0)
                                    {
                                        probe.addAnnotation(annotList);
                                    }
                                    probeList.add(probe);
                                }
                            }
                        }
                    }
                    else
                    {
                        if (nodeName.equalsIgnoreCase("#text"))
                        {
                            continue;
                        }
                        String val = XMLHelper.searchElement(probeNodes.item(n), nodeName);
                        if (nodeName.equalsIgnoreCase("gene_symbol"))
                        {
                            geneSymbol = val;
                        }
                        else if(nodeName.equalsIgnoreCase("gene_title"))
                        {
                            geneName = val;
                        }
                        // Every other element becomes an annotation under the UMD term mapped from
                        // its name; gene_symbol and gene_title also feed the values later passed
                        // to addDataRows.
                        Annotation annot = new Annotation(BirnConstants.getUMDAnnotTerm(nodeName), val);
                        annotList.add(annot);
                    }
                }
            }
        }

        // All probes go into a single result under the PROBE datatype, so the returned vector
        // holds one element.
        mbQueryResult result = new mbQueryResult();
        result.addAnnotatedObjects(mbQueryResult.DATATYPE.PROBE, probeList);
        Vector<mbQueryResult> resultList = new Vector<mbQueryResult>();
        resultList.add((mbQueryResult)result);
        return resultList;
    }

    public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws
        mbDataSourceException
    {
        return new Vector<mbQueryResult>(0);
    }

    public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams)
        throws mbDataSourceException
    {
        return new Vector<mbQueryResult>(0);
    }

    /**
     * Lowercases the word and then uppercases its first character, so "hIPPO" becomes "Hippo";
     * null is returned as is, and an empty string makes substring(0, 1) throw.
     */
    protected String toCapWord(String word)
    {
        if (word != null)
        {
            word = word.toLowerCase();
            return (word.substring(0, 1)).toUpperCase().concat(word.substring(1));
        }
        return word;

    }

    /**
     * Runs a sample query with four parameters on a source built without a DataSourceRef, then
     * walks every result, casting each object to BMProbe and each structure to
     * BMStructureGeneExpression.
     */
    public static void main(String args[])
    {
        DataSourceBM dsBM = null;
        try
        {
            Vector<SearchParam> searchParams = new Vector<SearchParam>();
            SearchParam param = new SearchParam(30, "gene_symbol" , "Gene Symbol", -1);
            param.setValue("calb1", false);
            searchParams.add(param);

            param = new SearchParam(2, "species" , "Species", -1);
            param.setValue("mouse", true);
            searchParams.add(param);

            param = new SearchParam(13, "gender" , "Gender", -1);
            param.setValue("male", false);
            searchParams.add(param);

            param = new SearchParam(4, "tissue_structure" , "Anatomy", -1);
            param.setValue("hippocampus", false);
            searchParams.add(param);

            dsBM = new DataSourceBM();

            Vector<mbQueryResult> resultsetList = dsBM.searchByQueryTerms(searchParams);
            // A null result comes from parseResult finding no "probes" element or a zero count.
            if (resultsetList == null)
            {
                System.out.println("no result");
                return;
            }
            mbQueryResult resultSet;
            Iterator<mbQueryResult> iterator = resultsetList.iterator();
            BMProbe probe;
            Vector<mbAnnotatedObject> results;
            int i;
            while (iterator.hasNext())
            {
                resultSet = iterator.next();
                Iterator<Vector<mbAnnotatedObject>> iterator1 = resultSet.getValues().iterator();
                while (iterator1.hasNext())
                {
                    results = iterator1.next();
                    for (i = 0; i < results.size(); i++)
                    {
                        probe = (BMProbe)results.get(i);
                        Vector<Structure> structureList = probe.getStructureExpression();
                        BMStructureGeneExpression expression;
                        for (int k=0; k < structureList.size(); k++)
                        {
                            expression = (BMStructureGeneExpression)structureList.get(k);

                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
