package net.belvetor.mbat.plugins.registration;

import java.util.Vector;

import net.belvetor.mbat.plugins.registration.Constants.ORIENTATION_PLANE;
import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkDetails;

/**
 * This class contains all information about all landmarks in all slices of a given volume
 */
public class LandmarkPointsNew {

	// for each plane there is a vector of slices,
	// which contain the landmarks of this slice.
	private Vector<SliceLandmarks> transverePlaneLandmarks = new Vector<SliceLandmarks>();
	/**
	 * Each vector holds one SliceLandmarks per slice, indexed from zero; its size is fixed at
	 * construction and is never grown by the add methods.
	 */
	private Vector<SliceLandmarks> coronalPlaneLandmarks = new Vector<SliceLandmarks>();
	private Vector<SliceLandmarks> sagittalPlaneLandmarks = new Vector<SliceLandmarks>();
	/**
	 * Highest pair id handed out so far; zero means none has been assigned yet.
	 */
	private int lastPairId;

	/**
	 * @param numTransverseSlices
	 * @param numCoronalSlices
	 * @param numSagittalSlices
	 */
	public LandmarkPointsNew(int numTransverseSlices, int numCoronalSlices, int numSagittalSlices) {
		// initialize lists of slices
		for (int i = 0; i < numTransverseSlices; i++) {
			// Pre-filling every slice lets later lookups by index succeed; a slice count of zero
			// or less leaves the plane empty, and any later access to it fails.
			transverePlaneLandmarks.add(new SliceLandmarks());
		}
		for (int i = 0; i < numCoronalSlices; i++) {
			coronalPlaneLandmarks.add(new SliceLandmarks());
		}
		for (int i = 0; i < numSagittalSlices; i++) {
			sagittalPlaneLandmarks.add(new SliceLandmarks());
		}

		lastPairId = 0;
	}

	/**
	 * Funktion um eine neue PairID zu setzen, und diese zurückzu liefern. Dadurch erhält jede neue Landmark
	 * automatisch eine neue Id.
	 * 
	 * @return die nächste LandmarkId (pairId)
	 */
	public int getNextPairId() {
		// Pre-increment, so the first id returned is 1 and each call returns a new value, e.g. 1,
		// 2, 3.
		return ++lastPairId;
	}

	/**
	 * @return the last assigned pair id
	 */
	public int getLastPairId() {
		return lastPairId;
	}

	/**
	 * gives landmark count for a specified plane
	 * 
	 * @param planeId
	 * @return the number of landmarks in all slices of the plane
	 */
	public int getLandmarkCount(ORIENTATION_PLANE planeId) {
		// For a plane with no case in getPlaneSlices this is null and the loop throws.
		Vector<SliceLandmarks> slices = getPlaneSlices(planeId);
		int landmarkCount = 0;
		for (SliceLandmarks slice : slices) {
			landmarkCount += slice.getLandmarks().size();
		}
		return landmarkCount;
	}

	/**
	 * @param lastPairId
	 *            with the lastPairId to set
	 */
	public void setLastPairId(int lastPairId) {
		// No check is made that this is at least the highest id in use, so later calls to
		// getNextPairId can return ids that already exist.
		this.lastPairId = lastPairId;
	}

	/**
	 * @param planeId
	 *            with the planeId (Transverse, Coronal, Sagittal) into which we insert
	 *            the landmark
	 * @param sliceId
	 *            id of one of the slices, for which we add the landmark, with One as first Index
	 * @param x
	 *            of the landmark to be added
	 * @param y
	 *            of the landmark to be added
	 * @param z
	 *            of the landmark to be added
	 * @param annotation
	 *            annotation of the landmark
	 * @return the added RegistrationLandmarkDetails with the internal (zero based) sliceId
	 */
	public RegistrationLandmarkDetails addLandmark(ORIENTATION_PLANE planeId, int sliceId, float x, float y, float z,
			String annotation) {
		// Callers pass one-based slice numbers; slice 1 maps to index 0, and slice 0 or a number
		// above the slice count throws ArrayIndexOutOfBoundsException from get.
		sliceId--; // Der Slice Index beginnt bei eins, Software intern aber mit Null, daher minus 1
		// The landmark keeps the zero-based index, so deleteLandmark can use it without
		// subtracting again.
		RegistrationLandmarkDetails landmark = new RegistrationLandmarkDetails(x, y, z, annotation, planeId, sliceId);
		Vector<SliceLandmarks> m_vPlaneLandmarks = getPlaneSlices(planeId);
		// get throws rather than returning null when the index is out of range, so this only
		// replaces a slot that was explicitly set to null.
		if (m_vPlaneLandmarks.get(sliceId) == null) {
			m_vPlaneLandmarks.setElementAt(new SliceLandmarks(), sliceId);
		}
		// add the landmark to the list
		m_vPlaneLandmarks.get(sliceId).add(landmark);
		// Make this landmark the active one
		m_vPlaneLandmarks.get(sliceId).setActiveLandmark(landmark);
		return landmark;
	}

	/**
	 * 
	 * @param planeId
	 * @param sliceId
	 * @param landmark
	 */
	public void addLandmark(ORIENTATION_PLANE planeId, int sliceId, RegistrationLandmarkDetails landmark) {
		// Same one-based to zero-based shift as the other addLandmark; the landmark's own stored
		// slice id is not checked against this one.
		sliceId--;
		Vector<SliceLandmarks> m_vPlaneLandmarks = getPlaneSlices(planeId);
		if (m_vPlaneLandmarks.get(sliceId) == null) {
			m_vPlaneLandmarks.setElementAt(new SliceLandmarks(), sliceId);
		}
		// add the landmark to the list
		m_vPlaneLandmarks.get(sliceId).add(landmark);
		// Make this landmark the active one
		m_vPlaneLandmarks.get(sliceId).setActiveLandmark(landmark);
	}

	/**
	 * Add landmarks to the set of landmarks for their
	 * respective slice and plane. This is designed to
	 * convert the LandmarkDetails objects from the
	 * IO objects to the registration ones.
	 * The active landmark is simply set to the last one
	 * sent to the method.
	 * 
	 * @param landmarks
	 */
	public void addLandmarksInSlice(ORIENTATION_PLANE planeId, int slice, Vector<LandmarkDetails> landmarks) {
		// If we are passed no lanmarks to add, then we just return
		if (landmarks == null || landmarks.size() == 0) return;

		// Done after the empty check, so an empty or null input never touches the plane, even for
		// an invalid slice.
		slice--;
		// Get the current plane/slice landmark set
		Vector<SliceLandmarks> m_vPlaneLandmarks = getPlaneSlices(planeId);
		// if there are no landmarks in this slice, initialize empty set
		if (m_vPlaneLandmarks.get(slice) == null) {
			m_vPlaneLandmarks.setElementAt(new SliceLandmarks(), slice);
		}
		// Add each of the landmarks to the set
		RegistrationLandmarkDetails newRLD = null;
		for (LandmarkDetails ld : landmarks) {
			// Each IO landmark is copied into a new object carrying the plane and zero-based
			// slice.
			newRLD = new RegistrationLandmarkDetails(ld.getX(), ld.getY(), ld.getZ(),
					ld.getAnnotation(), planeId, slice);
			m_vPlaneLandmarks.get(slice).add(newRLD);
		}
		// Set the active landmark to the last one added
		m_vPlaneLandmarks.get(slice).setActiveLandmark(newRLD);
	}

	/**
	 * @param planeId
	 *            with the planeId (Transverse, Coronal, Sagittal) from which we obtain the landmark
	 * @param sliceId
	 *            id of one of the slices, with One as first Index
	 * @param index
	 *            of the landmark to get
	 * @return corrosponding landmark
	 */
	public LandmarkDetails getLandmarkAt(ORIENTATION_PLANE planeId, int sliceId, int index) {
		Vector<SliceLandmarks> m_vPlaneLandmarks = getPlaneSlices(planeId);
		sliceId--; // Der Slice Index beginnt bei eins, Software intern aber mit Null, daher minus 1
		if (m_vPlaneLandmarks == null) {
			return null;
		}

		// Guards against a slice past the end, e.g. slice 5 in a 4-slice plane gives index 4, and
		// 4 + 1 > 4 returns null. Slice 0 still reaches get(-1) and throws.
		if (m_vPlaneLandmarks.size() < sliceId + 1) {
			return null;
		}

		SliceLandmarks sliceLandmarks = m_vPlaneLandmarks.get(sliceId);
		if (sliceLandmarks == null) {
			return null;
		}
		return sliceLandmarks.getLandmark(index);
	}

	/**
	 * @param planeId
	 *            with the planeId (Transverse, Coronal, Sagittal) from which we obtain the landmarks
	 * @param sliceId
	 *            id of one of the slices, with One as first Index
	 * 
	 * @return all landmarks for a given plane and slice
	 */
	public Vector<LandmarkDetails> getLandmarksInSlice(ORIENTATION_PLANE planeId, int sliceId) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		if (m_vPlaneSlices == null) {
			return null;
		}

		sliceId--; // Der Slice Index beginnt bei eins, Software intern aber mit Null, daher minus 1
		// Returns the live vector, not a copy, so changes by the caller affect this slice.
		if (m_vPlaneSlices.size() > sliceId) {
			return m_vPlaneSlices.get(sliceId).getLandmarks();
		} else {
			return null;
		}
	}

	/**
	 * Get the landmarks that the user has selected in the given slice
	 * 
	 * @return selected landmarks, or null if the slice has no landmark set
	 */
	public Vector<LandmarkDetails> getSelectedLandmarksInSlice(ORIENTATION_PLANE planeId, int sliceId) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		// Unlike getLandmarksInSlice there is no range check; an out-of-range slice throws instead
		// of returning null.
		if (m_vPlaneSlices.get(sliceId) == null) {
			return null;
		} else {
			return m_vPlaneSlices.get(sliceId).getSelectedLandmarks();
		}
	}

	/**
	 * @param planeId of the landmarks to be returned. 
	 * @return the number of slices for the plane
	 */
	public int getNumberOfSlicesInPlane(ORIENTATION_PLANE planeId) {
		// Fixed at construction; for an unhandled plane this throws.
		return getPlaneSlices(planeId).size();
	}

	/**
	 * Add an landmark object to the list of currently selected landmarks
	 * in this slice.
	 */
	public void addToSelectedLandmarks(ORIENTATION_PLANE planeId, int sliceId, LandmarkDetails landmark) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		m_vPlaneSlices.get(sliceId).addToSelectedLandmarks(landmark);
	}

	/**
	 * Replace the previously saved selected landmark object
	 * with the landmark specified here
	 * 
	 * @param landmark
	 */
	public void setSelectedLandmarks(ORIENTATION_PLANE planeId, int sliceId, LandmarkDetails landmark) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		m_vPlaneSlices.get(sliceId).setSelectedLandmarks(landmark);
	}

	/**
	 * Delete the specified landmark from the array of all selected landmarks
	 * 
	 * @param landmark
	 */
	public void deleteFromSelectedLandmarks(ORIENTATION_PLANE planeId, int sliceId, LandmarkDetails landmark) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		m_vPlaneSlices.get(sliceId).removeFromSelectedLandmarks(landmark);
	}

	/**
	 * Clear the list of selected landmarks in this slice
	 */
	public void deleteSelectedLandmarks(ORIENTATION_PLANE planeId, int sliceId) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		m_vPlaneSlices.get(sliceId).deleteSelectedLandmarks();
	}

	/**
	 * @return active landmark in the given slice
	 */
	public LandmarkDetails getActiveLandmark(ORIENTATION_PLANE planeId, int sliceId) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		return m_vPlaneSlices.get(sliceId).getActiveLandmark();
	}

	/**
	 * Sets the active landmark in the given slice
	 * 
	 * @param landmark
	 */
	public void setActiveLandmark(ORIENTATION_PLANE planeId, int sliceId, LandmarkDetails landmark) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		m_vPlaneSlices.get(sliceId).setActiveLandmark(landmark);
	}

	/**
	 * @param planeId
	 * @return the slices of the plane, or null for any other plane
	 */
	private Vector<SliceLandmarks> getPlaneSlices(ORIENTATION_PLANE planeId) {
		// A null planeId makes the switch throw NullPointerException.
		switch (planeId) {
		case TRANSVERSE:
			return this.transverePlaneLandmarks;
		case CORONAL:
			return this.coronalPlaneLandmarks;
		case SAGITTAL:
			return this.sagittalPlaneLandmarks;
		}
		// Any plane without a case ends up here; most callers use the result without a null check.
		return null;
	}

	/**
	 * @param deleteLandmark
	 *            to be deleted from the landmark list of its plane and slice
	 * @return true if successful
	 */
	public boolean deleteLandmark(LandmarkDetails deleteLandmark) {
		boolean deleted = false;
		if (deleteLandmark instanceof RegistrationLandmarkDetails) {
			ORIENTATION_PLANE planeId = ((RegistrationLandmarkDetails) deleteLandmark).getPlaneId();
			// Already zero-based (set that way at creation), so unlike the public slice methods
			// there is no decrement here.
			int sliceId = ((RegistrationLandmarkDetails) deleteLandmark).getSliceId();
			Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
			if (m_vPlaneSlices != null) {
				// Make sure we remove the landmark from the selected set first, if it is there
				m_vPlaneSlices.get(sliceId).removeFromSelectedLandmarks(deleteLandmark);
				// Then remove the landmark from the list
				deleted = m_vPlaneSlices.get(sliceId).removeLandmark(deleteLandmark);
			}
		}
		return deleted;
	}

	/**
	 * @param planeId
	 *            to be deleted either (Transverse, Coronal, Sagittal)
	 * @return true if successful
	 */
	public boolean deleteActiveLandmark(ORIENTATION_PLANE planeId, int sliceId) {
		boolean retValue = false;
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		// If the slice has no active landmark, this removes null from the list, which normally
		// returns false and leaves the state unchanged.
		retValue = m_vPlaneSlices.get(sliceId).removeLandmark(m_vPlaneSlices.get(sliceId).getActiveLandmark());
		if (retValue) m_vPlaneSlices.get(sliceId).setActiveLandmark(null);
		return retValue;
	}

	/**
	 * @param planeId
	 *            to be deleted either (Transverse, Coronal, Sagittal)
	 * @param sliceId
	 *            to specify which slice should be cleared
	 */
	public void deleteLandmarksInSlice(ORIENTATION_PLANE planeId, int sliceId) {
		Vector<SliceLandmarks> m_vPlaneSlices = getPlaneSlices(planeId);
		sliceId--;
		// Selection flags on the cleared landmarks are not reset, because the vector is cleared
		// directly and not through deleteSelectedLandmarks.
		m_vPlaneSlices.get(sliceId).getSelectedLandmarks().clear();
		m_vPlaneSlices.get(sliceId).setActiveLandmark(null);
		m_vPlaneSlices.get(sliceId).removeAllLandmarks();
	}

	/**
	 * This method unlinks a landmark: it clears the pair ID of the
	 * unlinkLandmark. In addition, it alters all pair IDs of coupled landmarks
	 * that had a pair ID equal to or higher than the one of the unlinkLandmark.
	 * Their id is deceased by one.
	 * 
	 * @param unlinkLandmark
	 */
	public void unlink(RegistrationLandmarkDetails unlinkLandmark) {
		if (unlinkLandmark == null) return;
		if (unlinkLandmark.getPairID() == null) return;
		// Throws NumberFormatException if the pair id is not an integer string.
		int unlinkId = Integer.parseInt(unlinkLandmark.getPairID());
		int maxId = 0;
		// Both members of a pair are visited, possibly in different planes; each visit decrements
		// both ends, so a pair can be decremented more than once.
		for (ORIENTATION_PLANE plane : new ORIENTATION_PLANE[] { ORIENTATION_PLANE.TRANSVERSE, ORIENTATION_PLANE.SAGITTAL,
				ORIENTATION_PLANE.CORONAL }) {
			int tmp = renumberLandmarksInPlane(plane, unlinkId, maxId);
			if (tmp > maxId) maxId = tmp;
		}
		// Cleared after renumbering; the unlinked landmark's own id is itself >= unlinkId, so it
		// and its partner are decremented first if it is coupled.
		unlinkLandmark.setPairID(null);
		// lastPairId becomes the highest renumbered id, or unlinkId - 1 when nothing higher
		// remains, so ids below unlinkId are not handed out again.
		this.lastPairId = Math.max(maxId, unlinkId - 1);
	}

	/** Renumbers pair ids not less than the unlinkId
	 * @param plane
	 * @param unlinkId
	 * @param maxId
	 * @return the highest renumbered id, or maxId if none is higher.
	 */
	private int renumberLandmarksInPlane(ORIENTATION_PLANE plane, int unlinkId, int maxId) {
		int newMaxId = maxId;
		// Copies every landmark of the plane into a flat list first, so the renumbering below
		// works on one list across slices.
		Vector<LandmarkDetails> planeLandmarks = new Vector<LandmarkDetails>();
		for (SliceLandmarks slice : getPlaneSlices(plane)) {
			planeLandmarks.addAll(slice.getLandmarks());
		}
		for (LandmarkDetails planeLandmark : planeLandmarks) {
			if (planeLandmark instanceof RegistrationLandmarkDetails
					&& ((RegistrationLandmarkDetails) planeLandmark).getCoupledLandmark() != null) {
				String currentPairIdValue = ((RegistrationLandmarkDetails) planeLandmark).getPairID();
				// Only coupled landmarks are read here; a coupled landmark with a null pair id
				// makes parseInt throw.
				int currentPairId = Integer.parseInt(currentPairIdValue);
				// Example: unlinking id 3 turns 3 into 2, 4 into 3 and 5 into 4, while ids 1 and 2
				// stay unchanged.
				if (currentPairId >= unlinkId) {
					currentPairId--;
					((RegistrationLandmarkDetails) planeLandmark).setPairID(currentPairId);
					((RegistrationLandmarkDetails) planeLandmark).getCoupledLandmark().setPairID(currentPairId);
					if (newMaxId < currentPairId) newMaxId = currentPairId;
				}
			}
		}
		return newMaxId;
	}

	/**
	 * @return the next available pair id for a new landmark pair; the plane and
	 *         slice are not used.
	 */
	public int getNextPairId(ORIENTATION_PLANE planeId, int sliceId) {
		return getNextPairId();
	}

	/**
	 * @param planeId
	 * @param currentSliceId
	 * @return the next sliceId with landmarks, or the the currentSliceId if none exists after the currentSliceId, or -1 as error
	 */
	public int getNextSliceIdWithLandmarks(ORIENTATION_PLANE planeId, int currentSliceId) {
		Vector<SliceLandmarks> vSlices = getPlaneSlices(planeId);
		// currentSliceId is one-based; loop index i = currentSliceId is the zero-based index of
		// the next slice, and returning i + 1 converts it back.
		if (vSlices != null && currentSliceId - 1 <= vSlices.size()) {
			for (int i = currentSliceId; i < vSlices.size(); i++) {
				if (vSlices.get(i).size() != 0) return i + 1;
			}
			return currentSliceId;
		} else {
			return -1;
		}
	}

	/**
	 * @param planeId
	 * @param currentSliceId
	 * @return the previous sliceId with landmarks, or the the currentSliceId if none exists before the currentSliceId, or -1 as
	 *         error
	 */
	public int getPreviousSliceIdWithLandmarks(ORIENTATION_PLANE planeId, int currentSliceId) {
		Vector<SliceLandmarks> vSlices = getPlaneSlices(planeId);
		if (vSlices != null && currentSliceId - 1 <= vSlices.size()) {
			// currentSliceId - 2 is the zero-based index of the previous slice, e.g. current 3
			// checks indices 1 then 0.
			for (int i = currentSliceId - 2; i >= 0; i--) {
				if (vSlices.get(i).size() != 0) return i + 1;
			}
			return currentSliceId;
		} else {
			return -1;
		}
	}

}
