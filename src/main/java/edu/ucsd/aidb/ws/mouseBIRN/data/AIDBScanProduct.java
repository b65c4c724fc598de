package edu.ucsd.aidb.ws.mouseBIRN.data;

import java.io.Serializable;

/**
 * Represents a < scan_product > as join of elements
 * < scan_product >, < instrument >, < scan_product_type >
 * < project >, < study >
 */
public class AIDBScanProduct implements Serializable
{
    /**
     * Zero is the default until setScan_product_id is called, so zero can mean both an unset id
     * and a real id of zero.
     */
    private int scan_product_id = 0;
	private String aidb_url = null;
	private String image_base_name = null;
	
	/**
	 * The two display URLs are separate fields, and the main method of the search client prints
	 * only the full-size one.
	 */
	private String preferred_display_thumbnail_image_URL = null;
	private String preferred_display_image_URL = null;
	
	/**
	 * The project id is held as a string, unlike the numeric scan product id.
	 */
	private String project_id = null;
	/**
	 * The spelling of this field, its getter and its setter must stay the same on both ends,
	 * because the object travels by Java serialization.
	 */
	private String study_indentifier = null;
	/**
	 * Capitalised field names such as this one, Species and Instrument are reached through
	 * lower-case accessor names, so renaming a field does not change the accessor names.
	 */
	private String Project_Description = null;
	private String investigator = null;
	private String collaborators = null;
	private String publications = null;
	
	private String experiment_purpose = null;
	private String Species = null;
	private String system = null;
	private String organ = null;
	private String region = null;
	private String structure = null;
	/**
	 * The three coordinates are doubles that default to zero, so zero cannot be told apart from an
	 * unset value.
	 */
	private double coordinate_medial_lateral = 0;
	private double coordinate_dorsal_ventral= 0;
	private double coordinate_anterior_posterior= 0;
	
	private String scan_product_Type = null;
	private String Instrument = null;
	/**
	 * The acquisition numbers tr, bandwidth, te and flipAngle default to zero and are stored as
	 * given, with no unit or range check.
	 */
	private double tr = 0;
	private double bandwidth = 0;
	private double te = 0;
	private double flipAngle = 0;
	private String recon_file_format = null;
	/**
	 * The dimensions and scales are kept per axis, x, y and z, with no check between them.
	 */
	private double volume_dimension_x = 0;
	private double volume_dimension_y = 0;
	private double volume_dimension_z = 0;
	private double volume_scale_x = 0;
	private double volume_scale_y = 0;
	private double volume_scale_z = 0;
	private String recon_datafile_URL = null;
	private String recon_animation_URL = null;
	/**
	 * The file size is an int, so it tops out at Integer.MAX_VALUE bytes, about 2 GiB.
	 */
	private int recon_datafile_file_size_bytes = 0;

	
	/**
	 * @return the aidb_url
	 */
	public String getAidb_url() 
	{
		return aidb_url;
	}

	/**
	 * @param aidb_url the aidb_url to set
	 */
	public void setAidb_url(String aidb_url)
	{
		this.aidb_url = aidb_url;
	}

	/**
	 * @return the image_base_name
	 */
	public String getImage_base_name()
	{
		return image_base_name;
	}

	/**
	 * @param image_base_name the image_base_name to set
	 */
	public void setImage_base_name(String image_base_name)
	{
		this.image_base_name = image_base_name;
	}

	/**
	 * @return the preferred_display_thumbnail_image_URL
	 */
	public String getPreferred_display_thumbnail_image_URL() 
	{
		return preferred_display_thumbnail_image_URL;
	}

	/**
	 * @param preferred_display_thumbnail_image_URL the preferred_display_thumbnail_image_URL to set
	 */
	public void setPreferred_display_thumbnail_image_URL(
			String preferred_display_thumbnail_image_URL) 
	{
		this.preferred_display_thumbnail_image_URL = preferred_display_thumbnail_image_URL;
	}

	/**
	 * @return the preferred_display_image_URL
	 */
	public String getPreferred_display_image_URL() 
	{
		return preferred_display_image_URL;
	}

	/**
	 * @param preferred_display_image_URL the preferred_display_image_URL to set
	 */
	public void setPreferred_display_image_URL(String preferred_display_image_URL)
	{
		this.preferred_display_image_URL = preferred_display_image_URL;
	}

	/**
	 * @return the project_id
	 */
	public String getProject_id() 
	{
		return project_id;
	}

	/**
	 * @param project_id the project_id to set
	 */
	public void setProject_id(String project_id)
	{
		this.project_id = project_id;
	}

	/**
	 * @return the study_indentifier
	 */
	public String getStudy_indentifier() 
	{
		return study_indentifier;
	}

	/**
	 * @param study_indentifier the study_indentifier to set
	 */
	public void setStudy_indentifier(String study_indentifier) 
	{
		this.study_indentifier = study_indentifier;
	}

	/**
	 * @return the project_Description
	 */
	public String getProject_Description() 
	{
		return Project_Description;
	}

	/**
	 * @param project_Description the project_Description to set
	 */
	public void setProject_Description(String project_Description)
	{
		Project_Description = project_Description;
	}

	/**
	 * @return the investigator
	 */
	public String getInvestigator() 
	{
		return investigator;
	}

	/**
	 * @param investigator the investigator to set
	 */
	public void setInvestigator(String investigator) 
	{
		this.investigator = investigator;
	}

	/**
	 * @return the collaborators
	 */
	public String getCollaborators()
	{
		return collaborators;
	}

	/**
	 * @param collaborators the collaborators to set
	 */
	public void setCollaborators(String collaborators)
	{
		this.collaborators = collaborators;
	}

	/**
	 * @return the publications
	 */
	public String getPublications() 
	{
		return publications;
	}

	/**
	 * @param publications the publications to set
	 */
	public void setPublications(String publications) 
	{
		this.publications = publications;
	}

	/**
	 * @return the experiment_purpose
	 */
	public String getExperiment_purpose()
	{
		return experiment_purpose;
	}

	/**
	 * @param experiment_purpose the experiment_purpose to set
	 */
	public void setExperiment_purpose(String experiment_purpose) 
	{
		this.experiment_purpose = experiment_purpose;
	}

	/**
	 * @return the species
	 */
	public String getSpecies() 
	{
		return Species;
	}

	/**
	 * @param species the species to set
	 */
	public void setSpecies(String species) 
	{
		Species = species;
	}

	/**
	 * @return the system
	 */
	public String getSystem()
	{
		return system;
	}

	/**
	 * @param system the system to set
	 */
	public void setSystem(String system)
	{
		this.system = system;
	}

	/**
	 * @return the organ
	 */
	public String getOrgan()
	{
		return organ;
	}

	/**
	 * @param organ the organ to set
	 */
	public void setOrgan(String organ) 
	{
		this.organ = organ;
	}

	/**
	 * @return the region
	 */
	public String getRegion()
	{
		return region;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region)
	{
		this.region = region;
	}

	/**
	 * @return the structure
	 */
	public String getStructure() 
	{
		return structure;
	}

	/**
	 * @param structure the structure to set
	 */
	public void setStructure(String structure)
	{
		this.structure = structure;
	}

	/**
	 * @return the coordinate_medial_lateral
	 */
	public double getCoordinate_medial_lateral()
	{
		return coordinate_medial_lateral;
	}

	/**
	 * @param coordinate_medial_lateral the coordinate_medial_lateral to set
	 */
	public void setCoordinate_medial_lateral(double coordinate_medial_lateral)
	{
		this.coordinate_medial_lateral = coordinate_medial_lateral;
	}

	/**
	 * @return the coordinate_dorsal_ventral
	 */
	public double getCoordinate_dorsal_ventral() 
	{
		return coordinate_dorsal_ventral;
	}

	/**
	 * @param coordinate_dorsal_ventral the coordinate_dorsal_ventral to set
	 */
	public void setCoordinate_dorsal_ventral(double coordinate_dorsal_ventral)
	{
		this.coordinate_dorsal_ventral = coordinate_dorsal_ventral;
	}

	/**
	 * @return the coordinate_anterior_posterior
	 */
	public double getCoordinate_anterior_posterior() 
	{
		return coordinate_anterior_posterior;
	}

	/**
	 * @param coordinate_anterior_posterior the coordinate_anterior_posterior to set
	 */
	public void setCoordinate_anterior_posterior(
			double coordinate_anterior_posterior)
	{
		this.coordinate_anterior_posterior = coordinate_anterior_posterior;
	}

	/**
	 * @return the scan_product_Type
	 */
	public String getScan_product_Type()
	{
		return scan_product_Type;
	}

	/**
	 * @param scan_product_Type the scan_product_Type to set
	 */
	public void setScan_product_Type(String scan_product_Type) 
	{
		this.scan_product_Type = scan_product_Type;
	}

	/**
	 * @return the instrument
	 */
	public String getInstrument() 
	{
		return Instrument;
	}

	/**
	 * @param instrument the instrument to set
	 */
	public void setInstrument(String instrument) 
	{
		Instrument = instrument;
	}

	/**
	 * @return the tr
	 */
	public double getTr() 
	{
		return tr;
	}

	/**
	 * @param tr the tr to set
	 */
	public void setTr(double tr) 
	{
		this.tr = tr;
	}

	/**
	 * @return the bandwidth
	 */
	public double getBandwidth() 
	{
		return bandwidth;
	}

	/**
	 * @param bandwidth the bandwidth to set
	 */
	public void setBandwidth(double bandwidth) 
	{
		this.bandwidth = bandwidth;
	}

	/**
	 * @return the te
	 */
	public double getTe() 
	{
		return te;
	}

	/**
	 * @param te the te to set
	 */
	public void setTe(double te) 
	{
		this.te = te;
	}

	/**
	 * @return the flipAngle
	 */
	public double getFlipAngle() 
	{
		return flipAngle;
	}

	/**
	 * @param flipAngle the flipAngle to set
	 */
	public void setFlipAngle(double flipAngle) 
	{
		this.flipAngle = flipAngle;
	}

	/**
	 * @return the recon_file_format
	 */
	public String getRecon_file_format() 
	{
		return recon_file_format;
	}

	/**
	 * @param recon_file_format the recon_file_format to set
	 */
	public void setRecon_file_format(String recon_file_format) 
	{
		this.recon_file_format = recon_file_format;
	}

	/**
	 * @return the volume_dimension_x
	 */
	public double getVolume_dimension_x() 
	{
		return volume_dimension_x;
	}

	/**
	 * @param volume_dimension_x the volume_dimension_x to set
	 */
	public void setVolume_dimension_x(double volume_dimension_x) 
	{
		this.volume_dimension_x = volume_dimension_x;
	}

	/**
	 * @return the volume_dimension_y
	 */
	public double getVolume_dimension_y()
	{
		return volume_dimension_y;
	}

	/**
	 * @param volume_dimension_y the volume_dimension_y to set
	 */
	public void setVolume_dimension_y(double volume_dimension_y)
	{
		this.volume_dimension_y = volume_dimension_y;
	}

	/**
	 * @return the volume_dimension_z
	 */
	public double getVolume_dimension_z() 
	{
		return volume_dimension_z;
	}

	/**
	 * @param volume_dimension_z the volume_dimension_z to set
	 */
	public void setVolume_dimension_z(double volume_dimension_z)
	{
		this.volume_dimension_z = volume_dimension_z;
	}

	/**
	 * @return the volume_scale_x
	 */
	public double getVolume_scale_x() 
	{
		return volume_scale_x;
	}

	/**
	 * @param volume_scale_x the volume_scale_x to set
	 */
	public void setVolume_scale_x(double volume_scale_x) 
	{
		this.volume_scale_x = volume_scale_x;
	}

	/**
	 * @return the volume_scale_y
	 */
	public double getVolume_scale_y() 
	{
		return volume_scale_y;
	}

	/**
	 * @param volume_scale_y the volume_scale_y to set
	 */
	public void setVolume_scale_y(double volume_scale_y) 
	{
		this.volume_scale_y = volume_scale_y;
	}

	/**
	 * @return the volume_scale_z
	 */
	public double getVolume_scale_z()
	{
		return volume_scale_z;
	}

	/**
	 * @param volume_scale_z the volume_scale_z to set
	 */
	public void setVolume_scale_z(double volume_scale_z) 
	{
		this.volume_scale_z = volume_scale_z;
	}

	/**
	 * @return the recon_datafile_URL
	 */
	public String getRecon_datafile_URL()
	{
		return recon_datafile_URL;
	}

	/**
	 * @param recon_datafile_URL the recon_datafile_URL to set
	 */
	public void setRecon_datafile_URL(String recon_datafile_URL) 
	{
		this.recon_datafile_URL = recon_datafile_URL;
	}

	/**
	 * @return the recon_animation_URL
	 */
	public String getRecon_animation_URL() 
	{
		return recon_animation_URL;
	}

	/**
	 * @param recon_animation_URL the recon_animation_URL to set
	 */
	public void setRecon_animation_URL(String recon_animation_URL) 
	{
		this.recon_animation_URL = recon_animation_URL;
	}

	/**
	 * @return the recon_datafile_file_size_bytes
	 */
	public int getRecon_datafile_file_size_bytes()
	{
		return recon_datafile_file_size_bytes;
	}

	/**
	 * @param recon_datafile_file_size_bytes the recon_datafile_file_size_bytes to set
	 */
	public void setRecon_datafile_file_size_bytes(int recon_datafile_file_size_bytes)
	{
		this.recon_datafile_file_size_bytes = recon_datafile_file_size_bytes;
	}
	
	public void setScan_product_id(int scan_product_id) {
		this.scan_product_id = scan_product_id;
	}
	
	public int getScan_product_id() {
		return this.scan_product_id;
	}

}
