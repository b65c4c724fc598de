/*
 * Holds the fields of one microscopy product as a serializable bean that a SOAP reply fills, with
 * an Axis TypeDesc built once in the static block below. Each of the nineteen rows of the field
 * table becomes an unqualified element description naming both the bean property and its XML
 * Schema type. The stub in this package registers bean serializer factories for this class under
 * the same XML type name, and Axis reaches the description through the static getTypeDesc. The
 * getters and setters only read and write the fields, with no checks.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * One microscopy product of the CCDB 2D image service, as the service's reply carries it (type
 * ccdbMicroscopyProduct, one element per field, named as the field). Axis fills it through the
 * setters and the type description below.
 */
public class CcdbMicroscopyProduct implements java.io.Serializable {
    /**
     * Primitive, so a reply that leaves this element out (min occurs 0 below) yields 0 rather than
     * null; the same holds for the long size field.
     */
    private int microscopy_product_id;
    /**
     * By the JavaBeans rule, a getter name whose first two letters after "get" are capitals keeps
     * its case, so getCCDB_URL gives the property CCDB_URL, which matches its table row exactly.
     */
    private String CCDB_URL;
    private String image_base_name;
    private String preferred_display_thumbnail_image;
    private String preferred_display_image;
    private long image2D_datafile_file_size_bytes;
    private String product_Type;
    private String project_Description;
    private String experiment_purpose;
    private String leader;
    private String collaborators;
    private String publications;
    private String instrument;
    private String species;
    private String system;
    private String organ;
    private String region;
    private String structure;
    private String cell_type;

    /**
     * Filled by the static block during class initialization, so getTypeDesc does not hand out a
     * partly built description.
     */
    private static final TypeDesc typeDesc = new TypeDesc(CcdbMicroscopyProduct.class, true);

    static {
        // NS is a compile-time constant, so reading it here does not initialize the stub class.
        // This QName must stay equal to the stub's PRODUCT_TYPE, under which the bean factories
        // are registered.
        typeDesc.setXmlType(new QName(SearchAndGet2DImages_v1_2PortBindingStub.NS, "ccdbMicroscopyProduct"));
        // Each row is {field and element name, XML Schema type local name}. The first entry must
        // equal the bean property name exactly as derived from the getter, e.g. product_Type with
        // its capital T.
        String[][] fields = {
            {"microscopy_product_id", "int"},
            {"CCDB_URL", "string"},
            {"image_base_name", "string"},
            {"preferred_display_thumbnail_image", "string"},
            {"preferred_display_image", "string"},
            {"image2D_datafile_file_size_bytes", "long"},
            {"product_Type", "string"},
            {"project_Description", "string"},
            {"experiment_purpose", "string"},
            {"leader", "string"},
            {"collaborators", "string"},
            {"publications", "string"},
            {"instrument", "string"},
            {"species", "string"},
            {"system", "string"},
            {"organ", "string"},
            {"region", "string"},
            {"structure", "string"},
            {"cell_type", "string"}
        };
        for (String[] field : fields) {
            ElementDesc element = new ElementDesc();
            element.setFieldName(field[0]);
            // Empty namespace: the child elements are unqualified even though their parent type
            // sits in the service namespace.
            element.setXmlName(new QName("", field[0]));
            element.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", field[1]));
            // Every element may be absent; an absent string field stays null and a numeric one
            // keeps its default 0.
            element.setMinOccurs(0);
            element.setNillable(false);
            typeDesc.addFieldDesc(element);
        }
    }

    /**
     * Static accessor for the description built above, shared by all instances.
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

    public int getMicroscopy_product_id() {
        return microscopy_product_id;
    }

    public void setMicroscopy_product_id(int microscopy_product_id) {
        this.microscopy_product_id = microscopy_product_id;
    }

    public String getCCDB_URL() {
        return CCDB_URL;
    }

    public void setCCDB_URL(String CCDB_URL) {
        this.CCDB_URL = CCDB_URL;
    }

    public String getImage_base_name() {
        return image_base_name;
    }

    public void setImage_base_name(String image_base_name) {
        this.image_base_name = image_base_name;
    }

    public String getPreferred_display_thumbnail_image() {
        return preferred_display_thumbnail_image;
    }

    public void setPreferred_display_thumbnail_image(String preferred_display_thumbnail_image) {
        this.preferred_display_thumbnail_image = preferred_display_thumbnail_image;
    }

    public String getPreferred_display_image() {
        return preferred_display_image;
    }

    public void setPreferred_display_image(String preferred_display_image) {
        this.preferred_display_image = preferred_display_image;
    }

    public long getImage2D_datafile_file_size_bytes() {
        return image2D_datafile_file_size_bytes;
    }

    public void setImage2D_datafile_file_size_bytes(long image2D_datafile_file_size_bytes) {
        this.image2D_datafile_file_size_bytes = image2D_datafile_file_size_bytes;
    }

    public String getProduct_Type() {
        return product_Type;
    }

    public void setProduct_Type(String product_Type) {
        this.product_Type = product_Type;
    }

    public String getProject_Description() {
        return project_Description;
    }

    public void setProject_Description(String project_Description) {
        this.project_Description = project_Description;
    }

    public String getExperiment_purpose() {
        return experiment_purpose;
    }

    public void setExperiment_purpose(String experiment_purpose) {
        this.experiment_purpose = experiment_purpose;
    }

    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public String getCollaborators() {
        return collaborators;
    }

    public void setCollaborators(String collaborators) {
        this.collaborators = collaborators;
    }

    public String getPublications() {
        return publications;
    }

    public void setPublications(String publications) {
        this.publications = publications;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getCell_type() {
        return cell_type;
    }

    /**
     * Last of the nineteen properties. Adding a reply field takes a field, a getter and setter
     * pair, and a matching row in the static table.
     */
    public void setCell_type(String cell_type) {
        this.cell_type = cell_type;
    }
}
