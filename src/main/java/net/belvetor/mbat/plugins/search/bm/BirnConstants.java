/*
 * Holds the query fragments, labels and XML element names used with a BIRN microarray source, and
 * maps its element names to annotation keys for display.
 */
package net.belvetor.mbat.plugins.search.bm;

public class BirnConstants
{
    public final static String NAME = "BIRN Microarray Database";
    /**
     * Joined around a probe ID, this and PROBE_CMD_SUFFIX give
     * "cmd=get_row_xml&probe_id=1415670_at&annotations=ALL".
     */
    public final static String PROBE_CMD_PREFIX = "cmd=get_row_xml&probe_id=";
    public final static String PROBE_CMD_SUFFIX = "&annotations=ALL";
    public final static String PROBE_ID_CMD_PREFIX = "cmd=get_my_probes&keyword=";
    public final static String PROBE_GEN_CMD_PREFIX = "cmd=get_probes&keyword=";
    /**
     * The slow and fast suffixes differ only in search_type, and both request all annotations.
     */
    public final static String PROBE_ID_CMD_SUFFIX_SLOW = "&search_type=slow&annotations=ALL";
    public final static String PROBE_ID_CMD_SUFFIX_FAST = "&search_type=fast&annotations=ALL";
    public final static String[] TEST_PROBE_LIST = {"1415670_at", "1415674_a_at", "1415690_at",
                                                    "1415696_at"};
    public final static int MIN_ANNOT_SIZE = 3;
    public final static String NO_DATA = "no data";
    public final static String UNKNOWN_USER = "Unknown user.";
    public final static String GUEST_ANNOT_USER = "guest_annot_user";
    public final static String SHORT_NAME = "BIRN Microarray Database";
    public final static String FULL_NAME = "Load expression data from my BIRN account";
    
    public final static String ANNOT_DESC_SEX = "gender";
    public final static String ANNOT_DESC_NORM_METHOD = "data_analysis";
    public final static String ANNOT_DESC_MFR = "probe_manufacturer";
    public final static String ANNOT_DESC_STRAIN = "strain";
    public final static String ANNOT_DESC_AGE_IN_ADULT = "age_in_days_adult";
    public final static String ANNOT_DESC_AGE = "age_in_days";
    /**
     * Region element names checked by BMProbe.getStructureInfo; both map to Area.
     */
    public final static String ANNOT_DESC_BRAIN_REGION = "brain_region";
    public final static String ANNOT_DESC_OTHER_REGION = "other_region";
    /**
     * Maps an element name to an annotation key by prefix, testing the branches in order and
     * returning the first match; names that match nothing come back unchanged. Because matching
     * uses startsWith, a longer prefix must be tested before any shorter one it extends:
     * age_in_days_embryo must come before age_in_days, which would otherwise turn it into Adult
     * Age.
     */
    protected static String getUMDAnnotTerm(String term)
    {
        if (term.startsWith(ANNOT_DESC_MFR))
        {
            return "Manufacturer";
        }
        else if (term.startsWith(ANNOT_DESC_NORM_METHOD))
        {
            return "Normalization";
        }
        else if (term.startsWith(ANNOT_DESC_SEX))
        {
            return "Sex";
        }
        else if (term.startsWith(ANNOT_DESC_STRAIN))
        {
            return "Strain";
        }
        else if (term.startsWith("brain_region"))
        {
            return "Area";
        }
        else if (term.startsWith("other_region"))
        {
            return "Area";
        }
        else if (term.startsWith("data_file_title"))
        {
            return "Project Name";
        }
        else if (term.startsWith("treatment_group"))
        {
            return "Group";
        }
        else if (term.startsWith("gene_symbol"))
        {
            return "Gene";
        }
        else if (term.startsWith("gene_title"))
        {
            return "Gene Name";
        }
        else if (term.startsWith("annot_source"))
        {
            return "Platform";
        }
        else if (term.startsWith(ANNOT_DESC_AGE_IN_ADULT))
        {
            return "Adult Age";
        }
          else if (term.startsWith(ANNOT_DESC_AGE_IN_ADULT))
        {
            return "Adult Age";
        }
        else if (term.startsWith("age_in_days_embryo"))
        {
            return "Embryo Age";
        }
          else if (term.startsWith(ANNOT_DESC_AGE))
        {
            return "Adult Age";
        }
        else if (term.startsWith("species"))
        {
            return "Species";
        }
        else if (term.startsWith("stage"))
        {
            return "Stage";
        }
        // For example, treatment_group_id gives Group, while tissue_type is returned as it is.
        return term;
    }
}
