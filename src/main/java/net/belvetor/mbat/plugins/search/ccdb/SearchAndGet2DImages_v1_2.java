/*
 * Remote contract with two operations, each returning an array of CcdbMicroscopyProduct: one
 * filters by separate text fields plus an experiment code and two level flags, the other by
 * free-text keywords.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SearchAndGet2DImages_v1_2 extends Remote  {
    public CcdbMicroscopyProduct[] searchAndGetCCDB2DImages (String searchBySpecies, String searchByAnatomicalDetail,
            String searchByGender, String searchByMicroscopyType, String searchByProteinName, String searchByStrain,
            String searchByTreatment, String searchByProjectName, int searchByExperimentType, boolean isCellularLevel,
            boolean isSubCellularLevel) throws  RemoteException,Exception_v1_2;
    public CcdbMicroscopyProduct[] keywordSearch (String keywords) throws  RemoteException,
            Exception_v1_2;
}
