package net.belvetor.mbat.search.gui.search;

import net.belvetor.mbat.search.metadata.UMDObject;

/* container for the search parameter data which supplies the UMDObject
 * object to search
 *
 * it's intended to be implemented by cellrenderers
 * as well as any other mediators capable
 * of containing a UMDObject
 *
 */
public
interface UMDDataContainer
{

    /**
     * Returns the UMDObject this container supplies to the search.
     */
    public UMDObject
    getDataObject();
    
    public String
    getName();
    
}
