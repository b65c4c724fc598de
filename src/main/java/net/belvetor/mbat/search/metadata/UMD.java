/*
 * Loads search parameters, parameter groups and key terms from a metadata web service whose
 * replies are XML row sets, read here into WebRowSet objects. getSearchParamGroups loads once into
 * static maps: option rows are keyed by option ID, level-1 rows become parameters, group rows
 * become groups, each parameter is attached to the group whose ID it carries, and then the config
 * file's dependency rules link parameters and groups. The static metadataSource must be set before
 * loadRecords runs, because createParamGroupMap reads it. The key-term lookups open their own
 * service connection on each call and stand in a placeholder term when the service finds nothing.
 */
package net.belvetor.mbat.search.metadata;

import javax.sql.rowset.RowSetProvider;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.sql.rowset.WebRowSet;

import net.belvetor.mbat.search.metadata.metaDataServices_jws.MetadataSource;
import net.belvetor.mbat.search.metadata.metaDataServices_jws.MetadataSourceServiceLocator;

/**
 * This is the primary class for retrieving information from the UMD. It is used to
 * retrieve a list of all the SearchParamGroup objects from the UMD.
 */
public class UMD {

    /**
     * Element-type codes that both convertElType methods translate to and from the EL_STR strings;
     * EL_TYPE_NODE and EL_STR_NODE are matched by neither method, so they come out as the "other"
     * type.
     */
    public final static int EL_TYPE_OTHER = - 1;
    public final static int EL_TYPE_DATE = 1;
    public final static int EL_TYPE_STRING = 2;
    public final static int EL_TYPE_LIST = 3;
    public final static int EL_TYPE_HIERARCH = 4;
    public final static int EL_TYPE_LOOKUP_LIST = 5;
    public final static int EL_TYPE_NODE = 6;

    public final static String EL_STR_OTHER = "other";
    public final static String EL_STR_DATE = "date";
    public final static String EL_STR_STRING = "string";
    public final static String EL_STR_LIST = "string_list";
    public final static String EL_STR_HIERARCH = "hierarchical_string_list";
    public final static String EL_STR_LOOKUP_LIST = "lookup_list";
    public final static String EL_STR_NODE = "node";
    /**
     * Column names read from the service's row sets; changing a value here changes which column
     * getString or getInt looks up.
     */
    public final static String UMD_STR_EL_TYPE = "el_type";
    public final static String UMD_STR_SEARCH_OPTION_ID = "search_option_id";
    public final static String UMD_STR_SEARCH_OPTION_GROUP_ID = "search_option_group_id";
    public final static String UMD_STR_ID = "id";
    public final static String UMD_STR_NAME = "name";
    public final static String UMD_STR_DESC = "desc";
    public final static String UMD_STR_VALUE = "value";
    public final static String UMD_STR_LEVEL = "level";
    public final static String UMD_STR_ONTOLOGY = "ontology";
    public final static String UMD_STR_PROTOCOL = "protocol";
    public final static String UMD_STR_CONNECT = "connString";
    public final static String UMD_STR_ONTOLOGY_REFID = "ontology_refid";
    public final static String UMD_STR_POS = "seq_order";

    public final static String UMD_STR_PARAM = "parameters";
    public final static String UMD_STR_EXACT_PHASE = "phase";
    public final static String UMD_STR_WORDS = "words";
    public final static String UMD_STR_EXCLUDE_WORDS = "exclude_words";
    public final static String UMD_STR_WORD_LOCATION = "word_loc";
    public final static String UMD_STR_AUTHOR = "author";
    public final static String UMD_STR_PUBLISHER = "publisher";
    public final static String UMD_STR_START_YEAR = "year_start";
    public final static String UMD_STR_END_YEAR = "year_end";
    public final static String UMD_STR_SUBJECT = "subject";
    public final static String UMD_REPORT_TYPE = "report_type";
    public final static String UMD_MAX_REC = "max_rec";
    public final static String UMD_STR_IS_AVAILABLE = "isAvailable";
    public final static String TYPE_CODE_OTHER = "OTHER";
    public final static String TYPE_CODE_UNKNOWN = "UNKNOWN";
    public final static String TYPE_CODE_GENE_EXP_IMAGE = "Image based";
    public final static String TYPE_CODE_MICROARRAY = "Microarray";
    public final static String TYPE_CODE_2D_CELL_FILLS = "Cell Fills";
    public final static String TYPE_CODE_2D_ROI = "2DROI";
    public final static String TERM_EXPERIMENTAL_INFO = "experimental type";

    public final static String TERM_ANATOMICAL_AREA = "tissue_structure";
    public final static String TERM_DEVELOPMENTAL_STAGE = "developmental stage_age";
    public final static String TERM_EXPRESSION_LEVEL = "expression level";
    public final static String TERM_GENDER = "gender";
    public final static String TERM_GENE_SYMBOL = "gene_symbol";
    public final static String TERM_GENE_NAME = "Gene Name";
    public final static String TERM_GENE_VALUE = "Gene Function";
    public final static String TERM_GENE_LEVEL = "Gene Expression Level";
    public final static String TERM_PROTEIN = "protein";
    public final static String TERM_PROJECT = "project";
    /**
     * Alias of TERM_GENDER, so both names hold the same string.
     */
    public final static String TERM_SEX = TERM_GENDER;
    public final static String TERM_SPECIES = "species";
    public final static String TERM_STRAIN = "strains";
    public final static String TERM_TREATMENT_GROUP = "Subject Group/Treatment";
    public final static String TERM_2D_IMAGE_PLANE = "Image 2D Gene Expression";
    public final static String TERM_KEYWORDS = "keywords";

    /**
     * Set only by getSearchParamGroups and read by createParamGroupMap, so groups can only be
     * loaded through that entry point.
     */
    private static MetadataSource metadataSource;
    /**
     * Keyed by group code; it stays null until a load yields at least one option and one group.
     */
    private static HashMap<String, SearchParamGroup> paramGroupMap;
    /**
     * Keyed by parameter code; setParamDependencies and setGroupDependencies look up config names
     * in it.
     */
    private static HashMap<String, SearchParam> paramMap;

    private UMD() {
    }

    /**
     *  Queries the UMD for parameters and parameter groups, which
     *  are returned allowing the user to set the constraints used via the UMD
     *  to retrieve their data files.
     *
     *  The server is queried for information, with the config file data used
     *  to supply dependencies between parameters and groups.
     *
     *  @return the sorted parameter groups, or null if none were found
     */
    public static SearchParamGroup[] getSearchParamGroups() throws Exception {
        // Lazy load: because paramGroupMap stays null when the service returns no options or no
        // groups, a later call tries the whole load again.
        if (paramGroupMap == null) {
            Config config = Config.getInstance();
            // The static field is assigned here, before loadRecords, since createParamGroupMap
            // calls getSearchOptionGroups on it.
            MetadataSourceServiceLocator metadataSvcLoc = new MetadataSourceServiceLocator(config.getUMDURLStr());
            metadataSource = metadataSvcLoc.getMetadataSource();
            loadRecords(config);
        }
        if (paramGroupMap == null) {
            return null;
        } else if (paramGroupMap.size() > 0) {
            SearchParamGroup[] groupArray = paramGroupMap.values().toArray(new SearchParamGroup[paramGroupMap.size()]);
            // Uses SearchParamGroup's natural ordering, so the array order is whatever its
            // compareTo defines.
            Arrays.sort(groupArray);    //Orders groups
            return groupArray;
        } else {
            // An empty map also gives null, so callers get the same answer for "no groups" however
            // it arose.
            return null;
        }
    }

    /**
     *  Loads option records, parameters and parameter groups and sets interdependencies
     */
    private static void loadRecords(Config config) throws Exception {
        // An unreachable service throws; a service without options gives an empty map and
        // nothing is loaded.
        HashMap<Integer, UMDOptionRecord> recordMap = createSearchOptionMap(config.getUMDURLStr());
        // createSearchOptionMap is called outside this try, so its IllegalStateException reaches
        // the caller unwrapped, while failures while building params, groups or dependencies are
        // wrapped with the cause kept.
        try {
            if (recordMap.size() != 0) {
                paramMap = createSearchParamMap(recordMap);
                paramGroupMap = createParamGroupMap(paramMap);
                // Must run after both maps are filled, because dependency targets are resolved by
                // looking them up in paramMap and paramGroupMap.
                setDependencies(config);
            }
        } catch (Exception ex) {
            throw new Exception("Error reading UMD parameters", ex);
        }
    }

    /**
     * Parameter rules are applied before group rules, and either array may be null and is then
     * skipped.
     */
    private static void setDependencies(Config config) throws Exception {
        if (config.getDepParamArray() != null) {
            setParamDependencies(config.getDepParamArray());    //Sets params that are dependant on other params or groups
        }
        if (config.getDepGroupArray() != null) {
            setGroupDependencies(config.getDepGroupArray());    //Sets groups that are dependant on other params or groups
        }
    }

    /**
     * For each config entry, finds the dependent parameter by name in paramMap, then attaches one
     * UMDDependency for each target parameter and target group it lists, each carrying the entry's
     * action code; names missing on the server only print a warning, and the remaining entries are
     * still processed.
     */
    private static void setParamDependencies(ConfigDependencyObject[] paramArray) {
        for (ConfigDependencyObject depParamObject : paramArray) {
            SearchParam depParam = paramMap.get(depParamObject.getName());
            if (depParam != null) {
                for (ConfigDependencyObject targetParamObj : depParamObject.getParamDependencyArray()) {
                    SearchParam targetParam = paramMap.get(targetParamObj.getName());
                    if (targetParam == null) {
                        String msg = "Warning:  Config file target search parameter \"" + targetParamObj + "\" not found on UMD Server ";
                        System.out.println(msg);
                    } else {
                        UMDDependency dependency = new UMDDependency(targetParam, targetParamObj.getActionInt());
                        depParam.addDependency(dependency);
                    }
                }
                for (ConfigDependencyObject targetGroupObj : depParamObject.getGroupDependencyArray()) {
                    SearchParamGroup targetGroup = paramGroupMap.get(targetGroupObj.getName());
                    if (targetGroup == null) {
                        String msg = "Warning:  Config file target search group \"" +
                                targetGroupObj + "\" not found on UMD Server ";
                        System.out.println(msg);
                    } else {
                        UMDDependency dependency = new UMDDependency(targetGroup, targetGroupObj.getActionInt());
                        depParam.addDependency(dependency);
                    }
                }
            } else {
                String msg = "Warning: Config file dependant search parameter \"" + depParamObject + "\" not found on UMD Server ";
                System.out.println(msg);
            }
        }
    }

    /**
     * Same resolution as setParamDependencies, except that the dependent item is a group looked up
     * in paramGroupMap; its targets may still be parameters or groups.
     */
    private static void setGroupDependencies(ConfigDependencyObject[] groupArray) {
        for (ConfigDependencyObject depGroupObject : groupArray) {
            SearchParamGroup depGroup = paramGroupMap.get(depGroupObject.getName());
            if (depGroup != null) {
                for (ConfigDependencyObject targetParamObj : depGroupObject.getParamDependencyArray()) {
                    SearchParam targetParam = paramMap.get(targetParamObj.getName());
                    if (targetParam == null) {
                        String msg = "Warning:  Config file target search parameter \"" + targetParamObj + "\" not found on UMD Server ";
                        System.out.println(msg);
                    } else {
                        UMDDependency dependency = new UMDDependency(targetParam, targetParamObj.getActionInt());
                        depGroup.addDependency(dependency);
                    }
                }
                for (ConfigDependencyObject targetGroupObj : depGroupObject.getGroupDependencyArray()) {
                    SearchParamGroup targetGroup = paramGroupMap.get(targetGroupObj.getName());
                    if (targetGroup == null) {
                        String msg = "Warning:  Config file target search group \"" +
                                targetGroupObj + "\" not found on UMD Server ";
                        System.out.println(msg);
                    } else {
                        UMDDependency dependency = new UMDDependency(targetGroup, targetGroupObj.getActionInt());
                        depGroup.addDependency(dependency);
                    }
                }
            } else {
                String msg = "Warning:  Config file search group \"" + depGroupObject +
                        "\" not found on UMD Server ";
                System.out.println(msg);
            }
        }
    }

    /**
     * Loads records from the UMD
     * @param umdURLStr
     * @return discreet option records from database
     */
    private static HashMap<Integer, UMDOptionRecord> createSearchOptionMap(String umdURLStr) {
        // Keyed by search option ID, so when two rows share an ID the later row replaces the
        // earlier one after the warning.
        HashMap<Integer, UMDOptionRecord> recordMap = new HashMap<Integer, UMDOptionRecord>();
        try {
            MetadataSourceServiceLocator metadataSvcLoc = new MetadataSourceServiceLocator(umdURLStr);
            MetadataSource metadataSource = metadataSvcLoc.getMetadataSource();
            String resultStr = metadataSource.getSearchOptions(0, 0, 0);
            // getResult returns null for a null reply, and the call to next() then fails inside
            // the try and surfaces as the IllegalStateException below.
            WebRowSet result = getResult(resultStr);
            while (result.next()) {
                String name = result.getString(UMD.UMD_STR_NAME);
                String desc = result.getString(UMD.UMD_STR_DESC);
                String value = result.getString(UMD.UMD_STR_VALUE);
                // By JDBC rules getInt gives 0 for a SQL NULL, so rows without a level, group or
                // order read as 0; a level of 0 keeps a row from becoming a parameter.
                int seq_order = result.getInt(UMD.UMD_STR_POS);
                int groupID = result.getInt(UMD.UMD_STR_SEARCH_OPTION_GROUP_ID);
                int optionID = result.getInt(UMD.UMD_STR_SEARCH_OPTION_ID);
                int level = result.getInt(UMD.UMD_STR_LEVEL);
                String elStr = result.getString(UMD.UMD_STR_EL_TYPE);
                UMDOptionRecord optRecord = new UMDOptionRecord(name, desc, value,
                        groupID, optionID, level, convertElType(elStr), seq_order);
                if (recordMap.containsKey(optionID)) {
                    String msg = "Warning duplicate records for option ID: " + optionID;
                    System.out.println(msg);
                }
                recordMap.put(optionID, optRecord);
            }
        } catch (Exception e) {
            // Any failure here, whether in the locator, the service call, XML parsing or a column
            // read, becomes an unchecked exception that names the URL.
            throw new IllegalStateException("Cannot read the search options from " + umdURLStr, e);
        }
        return recordMap;
    }

    private static HashMap<String, SearchParam> createSearchParamMap(HashMap<Integer, UMDOptionRecord> recordMap) throws Exception {
        SearchParamBuilder builder;
        HashMap<String, SearchParam> paramMap = new HashMap<String, SearchParam>();

        // Only level-1 records become parameters; the list builder is handed the whole record map,
        // so records of other levels are still available to it.
        for (UMDOptionRecord option : recordMap.values()) {
            if (option.level != 1) {
                continue;
            }
            SearchParam param;
            int optionID = option.searchOptionId;
            // Lists and lookup lists share one builder, and hierarchical lists use another. Date,
            // other and node types print a warning, and the continue skips them, so no parameter
            // is made; for example, el_type "date" converts to 1 and falls to default.
            switch (option.elType) {
                case UMD.EL_TYPE_LIST :
                case UMD.EL_TYPE_LOOKUP_LIST :
                    builder = new SearchParamListBuilder(optionID, recordMap);
                    param = builder.build();
                    break;
                case UMD.EL_TYPE_STRING :
                    param = new SearchParam(option.searchOptionId, option.name, option.desc);
                    param.setSeqPos(option.seqOrder);
                    param.setSelectType(1);
                    break;
                case UMD.EL_TYPE_HIERARCH :
                    builder = new SearchParamHierarchBuilder(option, option.name, option.desc);
                    param = builder.build();
                    break;
                default :
                    String msg = "Warning:  unrecognized UMD elType enum:" + option.elType;
                    System.out.println(msg);
                    continue;
            }
            // A builder may return null; that option is then left out of the map.
            if (param != null) {
                // The string and tree params are built without their option's group.
                param.setGroupID(option.searchOptionGroupId);
                // Keyed by code, so two options that produce the same code leave only one of them,
                // the one met last in HashMap iteration order.
                paramMap.put(param.getCode(), param);
            }
        }
        // Returns null instead of an empty map when no level-1 option produced a parameter.
        if (paramMap.size() > 0) {
            return paramMap;
        }
        return null;
    }

    private static HashMap<String, SearchParamGroup> createParamGroupMap(
            HashMap<String, SearchParam> localParamMap) throws Exception {
        HashMap<Integer, SearchParamGroup> idGroupMap = new HashMap<Integer, SearchParamGroup>();
        HashMap<String, SearchParamGroup> codeGroupMap = new HashMap<String, SearchParamGroup>();
        // Reads the static metadataSource set by getSearchParamGroups, not a local connection.
        WebRowSet result = getResult(metadataSource.getSearchOptionGroups());
        while (result.next()) {
            SearchParamGroup group = new SearchParamGroup(result.getInt(UMD.UMD_STR_ID),
                    result.getString(UMD.UMD_STR_NAME),
                    result.getString(UMD.UMD_STR_DESC));
            // Every group starts enabled; dependency actions applied later may change that.
            group.setEnabled(true);
            group.setSeqPos(result.getInt(UMD.UMD_STR_POS));
            // Two indexes of the same groups: by code for the map that is returned, and by ID for
            // linking parameters through getGroupID.
            codeGroupMap.put(group.getCode(), group);
            idGroupMap.put(group.getID(), group);
        }
        // With no groups, no parameter is attached, and loadRecords stores null, so the next
        // getSearchParamGroups call reloads.
        if (codeGroupMap.size() == 0) {
            return null;
        }
        /* Each param is associated with an option group */
        SearchParam[] paramArray = localParamMap.values().toArray(new SearchParam[localParamMap.size()]);
        // Sorting first means each group receives its parameters in SearchParam's natural order.
        Arrays.sort(paramArray);    //Orders params
        for (SearchParam param : paramArray) {
            SearchParamGroup group = idGroupMap.get(param.getGroupID());
            // A parameter whose group ID matches no group is dropped from the groups but stays in
            // paramMap, so dependencies can still target it.
            if (group == null) {
                System.out.println("Warning.  No group found for param: " + param +
                        "(param ID " + param.getID() + ")");
            } else {
                group.addSearchParam(param);
            }
        }
        return codeGroupMap;
    }

    /**
     * Return MBAT Tool search term rows from UMD Database
     * @param dataSourceID
     * @param queryTerm
     * @param umdSearchOptionID
     * @return terms found from the UMD for the specific key term
     */
    public static UMDKeyTerm[] getKeyTerms(int dataSourceID, String queryTerm, int umdSearchOptionID) {
        // A null query returns null without contacting the service.
        if (queryTerm == null) {
            return null;
        }
        Vector<UMDKeyTerm> keyTermList = new Vector<UMDKeyTerm>();
        // Doubles each single quote before the term is sent, for example mouse's becomes mouse''s.
        queryTerm = queryTerm.replaceAll("\\'", "''");
        try {
            Config config = Config.getInstance();
            MetadataSourceServiceLocator metadataSvcLoc = new MetadataSourceServiceLocator(config.getUMDURLStr());
            MetadataSource metadataSource = metadataSvcLoc.getMetadataSource();
            WebRowSet rsKeyTerm = getResult(metadataSource.getKeyTerms(dataSourceID, queryTerm, umdSearchOptionID));
            // An empty row set produces one placeholder term, not an empty array; a null row set
            // fails on size() and ends in the catch, so the method returns null.
            if (rsKeyTerm.size() != 0) {
                while (rsKeyTerm.next()) {

                    UMDKeyTerm keyTerm = new UMDKeyTerm();
                    keyTerm.termID = rsKeyTerm.getInt("term_id");
                    keyTerm.key = rsKeyTerm.getString("term_key");
                    keyTerm.searchOptionID = rsKeyTerm.getInt("search_option_id");
                    String term = rsKeyTerm.getString("term");
                    keyTerm.term = term;

                    if (term != null) {
                        try {
                            // Requires at least one character on each side of a colon. "age:10-20"
                            // gives term "age", min "10" and max "20"; "age:5" gives term "age"
                            // and val "5"; for "a:b:c" only "a" and "b" are used.
                            Pattern pattern = Pattern.compile(".+\\:.+");
                            Matcher matcher = pattern.matcher(term);
                            boolean b = matcher.matches();
                            if (b) {
                                String[] vals = term.split("\\:");
                                keyTerm.term = vals[0];

                                //now check if we have min-max or a value in vals[1]
                                if (vals[1].matches(".+\\-.+")) {
                                    String[] range = vals[1].split("\\-");
                                    keyTerm.min = range[0];
                                    keyTerm.max = range[1];
                                } else {
                                    keyTerm.val = vals[1];
                                }
                            }
                        } catch (PatternSyntaxException ex) {
                            // The row is still added after this, with term left as the full
                            // unsplit string.
                            ex.printStackTrace();
                        }
                    }
                    keyTerm.ontology = rsKeyTerm.getString("ontology");
                    keyTerm.ontologyRefID = rsKeyTerm.getString("ontology_refid");
                    keyTerm.dataSourceID = rsKeyTerm.getInt("data_source_id");

                    keyTermList.add(keyTerm);
                }
            } else {
                // Placeholder echoing the escaped query as both key and term, with termID -1 and
                // no ontology, so callers can tell that the server found no match.
                UMDKeyTerm keyTerm = new UMDKeyTerm();
                keyTerm.termID = -1;
                keyTerm.key = queryTerm;
                keyTerm.searchOptionID = umdSearchOptionID;
                keyTerm.term = queryTerm;
                keyTerm.dataSourceID = dataSourceID;
                keyTermList.add(keyTerm);
            }
            // A null return means a null query or a failure, while a one-element array with termID
            // -1 means that nothing matched.
            return keyTermList.toArray(new UMDKeyTerm[keyTermList.size()]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }



    /**
     * Find anatomical key terms in the UMD.
     * @param dataSourceID
     * @param queryTerm
     * @param umdSearchOptionID
     * @param sourceTerm
     * @param mdaAbbrev
     * @return anatomical terms found for the query term
     */
    public static UMDKeyTerm[] getAnatomicalTerms(int dataSourceID, String queryTerm, int umdSearchOptionID, String sourceTerm, String mdaAbbrev) {

        if (queryTerm == null) {
            return null;
        }

        Vector<UMDKeyTerm> keyTermList = new Vector<UMDKeyTerm>();
        queryTerm = queryTerm.replaceAll("\\'", "''");
        try {
            // Like getKeyTerms, this opens a new service connection on every call.
            MetadataSourceServiceLocator metadataSvcLoc = new MetadataSourceServiceLocator(Config.getInstance().getUMDURLStr());
            MetadataSource metadataSource = metadataSvcLoc.getMetadataSource();
            // umdSearchOptionID is not sent to the service; it is only copied onto each result
            // below.
            WebRowSet rsKeyTerm = getResult(metadataSource.getAnatomicalTerms(dataSourceID, queryTerm, sourceTerm, mdaAbbrev));

            if (rsKeyTerm.size() != 0) {
                while (rsKeyTerm.next()) {
                    UMDKeyTerm keyTerm = new UMDKeyTerm();
                    // Column name used exactly as the service's row set spells it.
                    keyTerm.termID = rsKeyTerm.getInt("antomical_term_id");
                    keyTerm.key = rsKeyTerm.getString("mda_key");
                    keyTerm.searchOptionID = umdSearchOptionID;
                    // Unlike getKeyTerms, the term is stored as returned, with no colon or range
                    // splitting.
                    keyTerm.term = rsKeyTerm.getString("term");
                    keyTerm.ontology = rsKeyTerm.getString("term_ontology");
                    keyTerm.ontologyRefID = rsKeyTerm.getString("term_ontology_refid");
                    keyTerm.dataSourceID = rsKeyTerm.getInt("data_source_id");
                    keyTermList.add(keyTerm);
                }
            } else {
                // Same placeholder rule as getKeyTerms: no rows yield a single term with termID -1
                // built from the escaped query.
                UMDKeyTerm keyTerm = new UMDKeyTerm();
                keyTerm.termID = -1;
                keyTerm.key = queryTerm;
                keyTerm.searchOptionID = umdSearchOptionID;
                keyTerm.term = queryTerm;
                keyTerm.dataSourceID = dataSourceID;
                keyTermList.add(keyTerm);
            }
            return keyTermList.toArray(new UMDKeyTerm[keyTermList.size()]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Converts integer element type to String type
     * @param elType
     * @return element type string
     */
    public static String convertElType(int elType) {

        // Starts at "other", so any code not listed below, EL_TYPE_NODE included, yields "other".
        String elStr = UMD.EL_STR_OTHER;

        switch (elType) {
            case UMD.EL_TYPE_STRING:
                elStr = UMD.EL_STR_STRING;
                break;
            case UMD.EL_TYPE_HIERARCH:
                elStr = UMD.EL_STR_HIERARCH;
                break;
            case UMD.EL_TYPE_LIST:
                elStr = UMD.EL_STR_LIST;
                break;
            case UMD.EL_TYPE_DATE:
                elStr = UMD.EL_STR_DATE;
                break;
            case UMD.EL_TYPE_LOOKUP_LIST:
                elStr = UMD.EL_STR_LOOKUP_LIST;
                break;
            case UMD.EL_TYPE_OTHER:
                elStr = UMD.EL_STR_OTHER;
                break;
        }
        return elStr;
    }

    /**
     * Returns null for a null string; otherwise it parses the whole XML reply into a WebRowSet
     * made by the default RowSetProvider factory, and malformed XML throws SQLException.
     */
    private static WebRowSet getResult(String resultXML) throws SQLException {
        if (resultXML != null) {
            StringReader sr = new StringReader(resultXML);
            WebRowSet result = RowSetProvider.newFactory().createWebRowSet();
            result.readXml(sr);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Converts String element type to corresponding integer value
     * @param elStr
     * @return element integer value
     */
    public static int convertElType(String elStr) {
        // Matching is exact and case-sensitive, so "String" or "node" returns EL_TYPE_OTHER; known
        // strings round-trip with convertElType(int), for example "string_list" gives 3 and 3
        // gives "string_list".
        if (elStr == null) {
            return UMD.EL_TYPE_OTHER;
        } else {
            if (elStr.equals(EL_STR_STRING)) {
                return EL_TYPE_STRING;
            } else if (elStr.equals(EL_STR_LIST)) {
                return EL_TYPE_LIST;
            } else if (elStr.equals(EL_STR_HIERARCH)) {
                return EL_TYPE_HIERARCH;
            } else if (elStr.equals(EL_STR_DATE)) {
                return EL_TYPE_DATE;
            } else if (elStr.equals(EL_STR_LOOKUP_LIST)) {
                return EL_TYPE_LOOKUP_LIST;
            } else {
                return EL_TYPE_OTHER;
            }
        }
    }
}
