/*
 * Remote interface to the metadata web service; every query returns its whole result as one
 * String, and any call may throw RemoteException.
 */
package net.belvetor.mbat.search.metadata.metaDataServices_jws;

public interface MetadataSource extends java.rmi.Remote {
    public String getDataSource(String Permissions) throws java.rmi.RemoteException;
    public String getSearchOptionGroups() throws java.rmi.RemoteException;
    public String getSearchOptions(int groupID, int permission, int distribution) throws java.rmi.RemoteException;
    public String getAnatomicalTerms(int searchOptionId, String anatomyType, String anatomyIDs, String permission) throws java.rmi.RemoteException;
    public String getKeyTerms(int searchOptionId, String species, int permission) throws java.rmi.RemoteException;
    /**
     * Overloads the lookup above; a String third argument instead of an int permission selects
     * this variant.
     */
    public String getKeyTerms(int searchOptionId, String species, String term) throws java.rmi.RemoteException;
    public String getDataSourceBySearchOption(int regionID) throws java.rmi.RemoteException;
    public String getDataTypes(int distributed) throws java.rmi.RemoteException;
    /**
     * This is a remote instance method, not a static program entry point.
     */
    public void main(String[] args) throws java.rmi.RemoteException;
}
