package net.belvetor.mbat.core.datatypes;

import java.util.Vector;

/**
 * An anatomical structure found by a search. A structure may be implied by its children:
 * such a structure is not a result of its own but groups the ones added with addImpliedChild.
 */
public class Structure extends mbAnnotatedObject
{
    private String name;
    private String id;
    private String abbrev;
    private String origName;
    /**
     * These three flags default to false until their setters are called.
     */
    private boolean displayed;
    private boolean filtered;
    private boolean implied;
    /**
     * Children are kept in the order added. addImpliedChild checks neither for duplicates nor for
     * null.
     */
    private Vector<Structure> impliedChildren = new Vector<Structure>();

    public String getName()
    {
        return name;
    }

    public String getTypeDescription()
    {
        return "Structure";
    }

    /**
     * There is no name setter, so a structure built here keeps a null name.
     */
    public Structure()
    {
    }

    public Structure(String name)
    {
        this.name = name;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setAbbrev(String abbrev)
    {
        this.abbrev = abbrev;
    }

    /** The name as the data source spells it, before any mapping to the common term. */
    public void setOrigName(String origName)
    {
        this.origName = origName;
    }

    public void setDisplayed(boolean displayed)
    {
        this.displayed = displayed;
    }

    public void setFiltered(boolean filtered)
    {
        this.filtered = filtered;
    }

    public void setImplied(boolean implied)
    {
        this.implied = implied;
    }

    public void addImpliedChild(Structure child)
    {
        // The child is not marked implied or linked back to this structure.
        impliedChildren.add(child);
    }
}
