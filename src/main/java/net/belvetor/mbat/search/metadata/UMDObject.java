package net.belvetor.mbat.search.metadata;

/**
 * Interface for all possible UI items used by the UMD (parameter, parameter groups, selection items).
 */
public interface UMDObject {
    /**
     * Returns the code associated with the object.
      * @return  the code associated with the object.
     */
    public String getCode();
    /**
     * Returns the server description associated with the object.
     * @return  the server description of the object.
     */
    public String getDesc();
    /**
     * Unlike the methods above, these let dependencies show, hide, disable and select objects of
     * any kind.
     */
    public String getAccessType();
    public void setSelected(boolean selected);
    public boolean isSelected();
    public void setDisplayed(boolean displayed);
    public boolean isDisplayed();
    public void setEnabled(boolean enabled);
    public boolean isEnabled();
    /**
     * These are the actions this object applies to other objects, not the ones applied to it.
     */
    public UMDDependency[] getDependencyArray();
    public int getID();
    public int getSeqPos();
}
