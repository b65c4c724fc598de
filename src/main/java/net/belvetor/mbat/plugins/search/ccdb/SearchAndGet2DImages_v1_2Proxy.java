/*
 * Offers the two remote operations through a port obtained from a locator built with no arguments,
 * optionally redirected to an endpoint the caller gives. Initialization sets that endpoint on the
 * stub, or, with none given, reads the stub's current address into _endpoint. A ServiceException
 * during initialization is swallowed and leaves the port null. Each operation and
 * getSearchAndGet2DImages_v1_2 retry initialization while the port is null, then delegate.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import java.rmi.RemoteException;

public class SearchAndGet2DImages_v1_2Proxy implements SearchAndGet2DImages_v1_2 {
  private String _endpoint = null;
  private SearchAndGet2DImages_v1_2 searchAndGet2DImages_v1_2 = null;
  
  public SearchAndGet2DImages_v1_2Proxy() {
    _initSearchAndGet2DImages_v1_2Proxy();
  }
  
  public SearchAndGet2DImages_v1_2Proxy(String endpoint) {
    _endpoint = endpoint;
    _initSearchAndGet2DImages_v1_2Proxy();
  }
  
  private void _initSearchAndGet2DImages_v1_2Proxy() {
    try {
      // The locator is built without a URL, so the port starts at the locator's built-in address
      // until the endpoint property overrides it.
      searchAndGet2DImages_v1_2 = (new SearchAndGet2DImages_v1_2ServiceLocator()).getSearchAndGet2DImages_v1_2Port();
      if (searchAndGet2DImages_v1_2 != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)searchAndGet2DImages_v1_2)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)searchAndGet2DImages_v1_2)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * Changes the address of an existing port for later calls; if the port is still null, the value
   * is applied on the next successful initialization.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (searchAndGet2DImages_v1_2 != null)
      ((javax.xml.rpc.Stub)searchAndGet2DImages_v1_2)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public SearchAndGet2DImages_v1_2 getSearchAndGet2DImages_v1_2() {
    if (searchAndGet2DImages_v1_2 == null)
      _initSearchAndGet2DImages_v1_2Proxy();
    return searchAndGet2DImages_v1_2;
  }
  
  public CcdbMicroscopyProduct[] searchAndGetCCDB2DImages(String searchBySpecies, String searchByAnatomicalDetail, String searchByGender, String searchByMicroscopyType, String searchByProteinName, String searchByStrain, String searchByTreatment, String searchByProjectName, int searchByExperimentType, boolean isCellularLevel, boolean isSubCellularLevel) throws RemoteException,Exception_v1_2{
    if (searchAndGet2DImages_v1_2 == null)
      _initSearchAndGet2DImages_v1_2Proxy();
    return searchAndGet2DImages_v1_2.searchAndGetCCDB2DImages(searchBySpecies, searchByAnatomicalDetail, searchByGender, searchByMicroscopyType, searchByProteinName, searchByStrain, searchByTreatment, searchByProjectName, searchByExperimentType, isCellularLevel, isSubCellularLevel);
  }

  public CcdbMicroscopyProduct[] keywordSearch(String keywords) throws RemoteException,
          Exception_v1_2 {
    if (searchAndGet2DImages_v1_2 == null)
      _initSearchAndGet2DImages_v1_2Proxy();
    return searchAndGet2DImages_v1_2.keywordSearch(keywords);
  }
  
  
}
