/*
 * Holds what one data source returned for a search: the source reference, the parameters used, an
 * exception set by the caller, and the results grouped by data type. setQueryResults indexes each
 * result under every data type it reports, so one result can sit in several lists. getDataTypes
 * and getResultsByDataType then read that index. The grouping map is made by the no-argument
 * constructor and reused, and each call to setQueryResults with a non-null list clears it before
 * refilling.
 */
package net.belvetor.mbat.search.gui.search;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;

public class SourceResult
{
    /******************************************************************
     ************************* <Member Data> **************************
     ******************************************************************/
    private DataSourceRef m_DataSourceRef;
    /**
     * Stored as the given reference; the setter assigns it without copying the vector.
     */
    private Vector<SearchParam> m_vSearchParams;
    private HashMap<DATATYPE, Vector<mbQueryResult>> m_mapResultsByDataType;
    private Exception m_exception;
    /******************************************************************
     *************************</Member Data> **************************
     ******************************************************************/
    
    /******************************************************************
     ************************* <Constructors> *************************
     ******************************************************************/
    
    public
    SourceResult()
    {
        m_mapResultsByDataType =
            new HashMap<DATATYPE, Vector<mbQueryResult>>();
    }
    
    public
    SourceResult(DataSourceRef DataSource,
                 Vector<SearchParam> vSearchParams,
                 Vector<mbQueryResult> vResults)
    {
        // Must run first, because setQueryResults adds to the map this constructor creates.
        this();
        setDataSource(DataSource);
        setSearchParams(vSearchParams);
        setQueryResults(vResults);
    }
    /******************************************************************
     ************************* </Constructors> ************************
     ******************************************************************/
    
    
    /******************************************************************
     ************************** <Accessors> ***************************
     ******************************************************************/
    public void
    setDataSource(DataSourceRef DataSource)
    {
        m_DataSourceRef = DataSource;
    }
    
    
    public DataSourceRef
    getDataSourceRef()
    {
        return m_DataSourceRef;
    }
    
    
    public void
    setSearchParams(Vector<SearchParam> vSearchParams)
    {
        m_vSearchParams = vSearchParams;
    }
    
    
    public Vector<SearchParam>
    getSearchParams()
    {
        return m_vSearchParams;
    }
    
    
    public void
    setQueryResults(Vector<mbQueryResult> vQueryResults)
    {
        // A null list returns early and leaves any earlier grouping in place instead of clearing
        // it.
        if (vQueryResults == null) {
            System.err.println("SourceResult::setQueryResults(): " +
            "vQueryResults = null");
            return;
        }
        
        // Sort results into container by datatype
        // Remove old contents, if necessary.
        if (m_mapResultsByDataType != null)
            m_mapResultsByDataType.clear();
        
        for (mbQueryResult result : vQueryResults) {
            Set<DATATYPE> setDataTypes = result.getDataTypes();
            
            // A result whose getDataTypes gives {A, B} is added to both the A list and the B list,
            // so the lists together can hold more entries than vQueryResults.
            for (DATATYPE dataType : setDataTypes) {
                Vector<mbQueryResult> vResults =
                    m_mapResultsByDataType.get(dataType);
                
                // Lists are made on first use, so a data type becomes a key only if some result
                // carries it, and getResultsByDataType returns null for any other type.
                if (vResults == null) {
                    vResults = new Vector<mbQueryResult>();
                    m_mapResultsByDataType.put(dataType, vResults);
                }
                vResults.add(result);
            }
        }
    }
    
    
    public Set<DATATYPE>
    getDataTypes()
    {
        // This is the map's live key view, so it changes with later calls to setQueryResults.
        return m_mapResultsByDataType.keySet();
    }
    
    
    public Vector<mbQueryResult>
    getResultsByDataType(DATATYPE dataType)
    {
        return m_mapResultsByDataType.get(dataType);
    }
    
    
    public void
    setException(Exception ex)
    {
        m_exception = ex;
    }
    
    
    public Exception
    getException()
    {
        return m_exception;
    }
    /******************************************************************
     ************************** </Accessors> **************************
     ******************************************************************/
}
