/*
 * Wraps a GensatFullSource SOAP stub obtained from GensatFullSourceServiceLocator, so callers can
 * make calls without doing the service lookup themselves. Both constructors run the same lookup.
 * The endpoint string and the stub's endpoint address property are kept in step in both
 * directions. Each call that needs the stub first repeats the lookup if the stub is still null,
 * then forwards its arguments unchanged.
 */
package net.belvetor.mbat.plugins.search.gensat;

public class GensatFullSourceProxy implements net.belvetor.mbat.plugins.search.gensat.GensatFullSource {
  /**
   * Null means no address was chosen. After a successful lookup it holds the address the stub
   * actually uses.
   */
  private String _endpoint = null;
  private net.belvetor.mbat.plugins.search.gensat.GensatFullSource gensatFullSource = null;
  
  public GensatFullSourceProxy() {
    _initGensatFullSourceProxy();
  }
  
  public GensatFullSourceProxy(String endpoint) {
    _endpoint = endpoint;
    _initGensatFullSourceProxy();
  }
  
  private void _initGensatFullSourceProxy() {
    try {
      // An explicit endpoint overrides the stub's default address. Without one, the stub's default
      // is copied back so getEndpoint reports the real target. If the locator throws
      // ServiceException, the field stays null and the next access runs this method again.
      gensatFullSource = (new net.belvetor.mbat.plugins.search.gensat.GensatFullSourceServiceLocator()).getGensatFullSource();
      if (gensatFullSource != null) {
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)gensatFullSource)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)gensatFullSource)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    // If there is no stub yet, the value is only stored, and _initGensatFullSourceProxy applies it
    // when the stub is created later.
    if (gensatFullSource != null)
      ((javax.xml.rpc.Stub)gensatFullSource)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
  }
  
  public net.belvetor.mbat.plugins.search.gensat.GensatFullSource getGensatFullSource() {
    if (gensatFullSource == null)
      _initGensatFullSourceProxy();
    return gensatFullSource;
  }
  
  public String getImage2D(String searchBySpecies, String searchByAnatomicalDetail, String searchByGender, String searchByAge, String searchByOrientation, String searchByStrain, String searchByCellType, String searchBySubType, String searchByGeneSymbol, String searchByGeneName, String searchByExpressionLevel, String searchByExpressionPattern, String searchByTechnique) throws java.rmi.RemoteException{
    if (gensatFullSource == null)
      _initGensatFullSourceProxy();
    // All thirteen filters pass through in the same order, and the String reply comes back as is.
    return gensatFullSource.getImage2D(searchBySpecies, searchByAnatomicalDetail, searchByGender, searchByAge, searchByOrientation, searchByStrain, searchByCellType, searchBySubType, searchByGeneSymbol, searchByGeneName, searchByExpressionLevel, searchByExpressionPattern, searchByTechnique);
  }
  
  
}
