package talraRix.core;

import java.util.Vector;

/**
 * Container class for handling serialization of layer features.<br>
 * Descendent classes provide additional fields for serializing the data.<br>
 *
 * 
 * @see dlLayerImage2DFeatures
 */
public class dlLayerFeatures{

	/**
	 * Blend opacity [range: 0.0-1.0]
	 */
	private float m_fOpacity;
	/**
	 * Linked objects
	 */
	private Vector<dlCLinkedObject> linkedObjects;
	
	/**
	 * Standard constructor, initializes variables
	 */
	public dlLayerFeatures(){
		// Defaults to fully opaque, matching the layer default.
		this.m_fOpacity = 1.0f;
		this.linkedObjects = new Vector<dlCLinkedObject>();
	}

	/**
	 * Returns the opacity for blending layers.
	 *
	 * @return opacity
	 */
	public float getOpacity() {
		return m_fOpacity;
	}

	/**
	 * Sets the opacity for blending.
	 *
	 * @param opacity
	 */
	public void setOpacity(final float opacity) {
		this.m_fOpacity = opacity;
	}

	/**
	 * Returns linked objects.
	 *
	 * @return linked objects.
	 */
	public Vector<dlCLinkedObject> getLinkedObjects() {
		return linkedObjects;
	}

	/**
	 * Sets the linked objects.
	 *
	 * @param linkedObjects linked objects.
	 */
	public void setLinkedObjects(final Vector<dlCLinkedObject> linkedObjects) {
		// Appends to the existing vector instead of replacing it, so calling this twice
		// accumulates the entries of both calls.
		this.linkedObjects.addAll(linkedObjects);
	}	
}
