package net.belvetor.mbat.plugins.search.gensat;

/**
 * Service endpoint interface of the GENSAT JWS service: one search over thirteen string filters
 * (null for an unused one), answered by an XML document of genes, expressions and image series.
 */
public interface GensatFullSource extends java.rmi.Remote {
    /**
     * Arguments are positional: the stub sends them in this order under these names, so any
     * reordering must be mirrored in its PARAMETERS array.
     */
    public String getImage2D(String searchBySpecies, String searchByAnatomicalDetail, String searchByGender,
            String searchByAge, String searchByOrientation, String searchByStrain, String searchByCellType,
            String searchBySubType, String searchByGeneSymbol, String searchByGeneName, String searchByExpressionLevel,
            String searchByExpressionPattern, String searchByTechnique) throws java.rmi.RemoteException;
}
