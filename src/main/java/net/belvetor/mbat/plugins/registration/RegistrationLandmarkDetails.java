package net.belvetor.mbat.plugins.registration;

import net.belvetor.mbat.plugins.registration.Constants.ORIENTATION_PLANE;
import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkDetails;

/**
 * Extends net.belvetor.mbat.plugins.registration.landmark.io.LandmarkDetails The
 * RegistrationLandmarkDetails combines the LandMarkDetails with further
 * information about the related active, selected, plane and slice related stuff
 */
public class RegistrationLandmarkDetails extends LandmarkDetails {

	/** holds the information wheter the landmark is set as active or not */
	private boolean isActive = false;
	/** holds the information wheter the landmark is selected or not */
	private boolean isSelected = false;
	/** the coupled landmark, or null if there is none */
	private RegistrationLandmarkDetails coupledLandmark = null;
	/** the planeId (Transverse, Coronal, Sagittal) */
	private ORIENTATION_PLANE planeId;
	/** the sliceID */
	private int sliceId;

	/** String representation of the pair id */
	private String sPairID;

	/**
	 * @param x
	 *            coordinate
	 * @param y
	 *            coordinate
	 * @param z
	 *            coordinate
	 * @param annotation
	 *            annotation of the landmark
	 * @param planeId
	 *            to identify plane to which the landmark belongs
	 * @param sliceId
	 *            to identify the slice to which the landmark belongs
	 */
	public RegistrationLandmarkDetails(float x, float y, float z, String annotation, ORIENTATION_PLANE planeId, int sliceId) {
		// Slice id is stored as given; LandmarkPointsNew passes the zero-based index.
		super(x, y, z, annotation);
		this.planeId = planeId;
		this.sliceId = sliceId;
		sPairID = null;
	}

	/**
	 * @return the isActive
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * @param isActive
	 *            the isActive to set
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * @param isSelected
	 *            the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * @return the coupledLandmark
	 */
	public RegistrationLandmarkDetails getCoupledLandmark() {
		return coupledLandmark;
	}

	/**
	 * @param landmark
	 *            to be coupled to this RegistrationLandmarkDetails
	 */
	public void setCoupledLandmark(LandmarkDetails landmark) {
		// Unchecked cast: any LandmarkDetails that is not a RegistrationLandmarkDetails throws
		// ClassCastException; null is accepted. The partner is not coupled back.
		this.coupledLandmark = (RegistrationLandmarkDetails) landmark;
	}

	/**
	 * @return the planeId either (Transverse, Coronal, Sagittal)
	 */
	public ORIENTATION_PLANE getPlaneId() {
		return planeId;
	}

	/**
	 * @return the sliceId to identify a slice
	 */
	public int getSliceId() {
		return sliceId;
	}

	/**
	 * another function to setthe PairId, but this time as an String
	 * 
	 * @param sPairId
	 *            the string representing the pair id
	 */
	public void setPairID(String sPairId) {
		// Pair ids are read with Integer.parseInt during unlinking, so any non-null value set here
		// must be an integer string.
		this.sPairID = sPairId;
	}

	/**
	 * another function to setthe PairId, but this time as an (int) value
	 * 
	 * @param pairId
	 *            the int representing the pair id
	 */
	public void setPairID(int pairId) {
		// Example: 7 is stored as "7".
		this.sPairID = Integer.toString(pairId);
	}

	/**
	 * @return the pair id as a String
	 */
	public String getPairID() {
		return sPairID;
	}

}
