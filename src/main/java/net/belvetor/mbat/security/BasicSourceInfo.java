package net.belvetor.mbat.security;

/**
 * Describes a source that may ask for a login: its id (the alias its credential is kept under),
 * its name and description, and its access type ("private" sources allow no anonymous login).
 */
public class BasicSourceInfo
{
    private String _id;
    private String _sourceName;
    private String _sourceDesc;
    private String _accessType;
    private String _workspace;
    private String _pluginName;

    /**
     * The fields start null and are filled in through the setters.
     */
    public BasicSourceInfo()
    {
    }

    /**
     * This id is the alias the credential is kept under and the name of the source's row in the
     * login panel.
     */
    public String get_id()
    {
        return _id;
    }

    public void set_id(String id)
    {
        _id = id;
    }

    public void set_sourceName(String sourceName)
    {
        _sourceName = sourceName;
    }

    public String get_sourceDesc()
    {
        return _sourceDesc;
    }

    public void set_sourceDesc(String sourceDesc)
    {
        _sourceDesc = sourceDesc;
    }

    /**
     * Compared case-sensitively with "private"; a null access type counts as not private.
     */
    public String get_accessType()
    {
        return _accessType;
    }

    public void set_accessType(String accessType)
    {
        _accessType = accessType;
    }

    public void set_workspace(String workspace)
    {
        _workspace = workspace;
    }

    public void set_pluginName(String pluginName)
    {
        _pluginName = pluginName;
    }
}
