/*
 * JAX-RPC service that reports the metadata endpoint address and returns MetadataSource proxies
 * for it or for a given URL.
 */
package net.belvetor.mbat.search.metadata.metaDataServices_jws;

public interface MetadataSourceService extends javax.xml.rpc.Service {
    public java.lang.String getMetadataSourceAddress();

    public MetadataSource getMetadataSource() throws javax.xml.rpc.ServiceException;

    public MetadataSource getMetadataSource(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
