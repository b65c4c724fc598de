/*
 * JAX-RPC service contract for the 2D-image port: report the stored port address, and create a
 * port stub either at that address or at a given URL.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface SearchAndGet2DImages_v1_2Service extends Service {
    public java.lang.String getSearchAndGet2DImages_v1_2PortAddress();

    public net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2 getSearchAndGet2DImages_v1_2Port() throws ServiceException;

    public net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2 getSearchAndGet2DImages_v1_2Port(java.net.URL portAddress) throws ServiceException;
}
