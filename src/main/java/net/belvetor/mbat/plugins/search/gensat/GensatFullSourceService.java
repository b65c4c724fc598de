/*
 * Declares the lookup contract for the service: the configured port address, plus two stub
 * factories, one using that address and one taking an explicit URL.
 */
package net.belvetor.mbat.plugins.search.gensat;

public interface GensatFullSourceService extends javax.xml.rpc.Service {
    public String getGensatFullSourceAddress();

    public net.belvetor.mbat.plugins.search.gensat.GensatFullSource getGensatFullSource() throws javax.xml.rpc.ServiceException;

    public net.belvetor.mbat.plugins.search.gensat.GensatFullSource getGensatFullSource(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
