package net.belvetor.mbat.plugins.registration;

import java.util.Vector;

import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkDetails;

public class SliceLandmarks {

	private Vector<LandmarkDetails> landmarks = new Vector<LandmarkDetails>();
	/**
	 * Null until a landmark is activated, and again after the active one is cleared.
	 */
	private LandmarkDetails activeLandmark;
	private Vector<LandmarkDetails> selectedLandmarks = new Vector<LandmarkDetails>();

	/**
	 * Sets the active landmark to null
	 */
	public SliceLandmarks() {
		// No active landmark as we have nothing in the set
		this.activeLandmark = null;
	}

	/**
	 * @return all landmarks for this plane + slice
	 */
	public Vector<LandmarkDetails> getLandmarks() {
		// Returns the internal vector, not a copy; callers that clear or add to it bypass the
		// active and selected bookkeeping.
		return landmarks;
	}

	/**
	 * For marking the active landmark
	 * 
	 * @param landmark
	 */
	public void setActiveLandmark(LandmarkDetails landmark) {
		// If there is an active landmark already, we deactivate it
		if (this.activeLandmark != null && this.activeLandmark instanceof RegistrationLandmarkDetails) {
			((RegistrationLandmarkDetails) this.activeLandmark).setActive(false);
		}
		// Set the new landmark to the active landmark
		this.activeLandmark = landmark;
		// Enable the new landmark
		if (this.activeLandmark != null && this.activeLandmark instanceof RegistrationLandmarkDetails) {
			((RegistrationLandmarkDetails) this.activeLandmark).setActive(true);
		}
	}

	/**
	 * Adds landmark to the list of landmarks in this plane and slice
	 * 
	 * @param landmark
	 */
	public void add(RegistrationLandmarkDetails landmark) {
		// Duplicates are not rejected; adding the same object twice keeps two entries, and remove
		// deletes only the first.
		landmarks.add(landmark);
	}

	/**
	 * @return number of landmarks in this plane and slice
	 */
	public int size() {
		return landmarks.size();
	}

	/** 
	 * @param index
	 * @return the landmark at the specified index
	 */
	public LandmarkDetails getLandmark(int index) {
		// Returns null past the end; a negative index still throws from get.
		if (landmarks.size() < index + 1) return null;
		return landmarks.get(index);
	}

	/**
	 * @return activeLandmark in this plane + slice
	 */
	public LandmarkDetails getActiveLandmark() {
		return activeLandmark;
	}

	/**
	 * @param deleteLandmark
	 * @return true if the landmark is successfuly deleted
	 */
	public boolean removeLandmark(LandmarkDetails deleteLandmark) {
		// Selection and active state are not touched here; callers handle them.
		return landmarks.remove(deleteLandmark);
	}

	/**
	 * clears whole landmark set for this plane and slice
	 */
	public void removeAllLandmarks() {
		landmarks.clear();
	}

	/**
	 * Add the specified landmark to the vector of selected landmarks
	 * 
	 * @param landmark
	 *            the landmark to be selected
	 */
	public void addToSelectedLandmarks(LandmarkDetails landmark) {
		if (landmark instanceof RegistrationLandmarkDetails) {
			((RegistrationLandmarkDetails) landmark).setSelected(true);
		}
		// Duplicates are allowed, so selecting a landmark twice lists it twice.
		selectedLandmarks.add(landmark);
	}

	/**
	 * @return a vector of the selected landmarks, empty if none were selected
	 */
	public Vector<LandmarkDetails> getSelectedLandmarks() {
		return selectedLandmarks;
	}

	/**
	 * Clear the vector containing the selected landmarks
	 */
	public void deleteSelectedLandmarks() {
		for (LandmarkDetails sl : selectedLandmarks) {
			if (sl instanceof RegistrationLandmarkDetails) {
				((RegistrationLandmarkDetails) sl).setSelected(false);
			}
		}
		selectedLandmarks.clear();
	}

	/**
	 * Clear the list of all selected landmarks and add
	 * the specified one to it
	 * 
	 * @param landmark
	 */
	public void setSelectedLandmarks(LandmarkDetails landmark) {
		// Clears first so that the flags of previously selected landmarks are reset before the new
		// one is added.
		deleteSelectedLandmarks();
		addToSelectedLandmarks(landmark);
	}

	/**
	 * Delete the specified landmark from the array of all selected landmarks
	 * 
	 * @param landmark
	 */
	public void removeFromSelectedLandmarks(LandmarkDetails landmark) {
		if (landmark instanceof RegistrationLandmarkDetails) {
			((RegistrationLandmarkDetails) landmark).setSelected(false);
		}
		// Removes only the first occurrence, although the selected flag is already cleared.
		this.selectedLandmarks.remove(landmark);
	}

}
