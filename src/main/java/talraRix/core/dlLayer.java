package talraRix.core;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.media.opengl.GL;

/**
 * Abstract class for graphics layers. 
 * 
 */
public abstract class dlLayer extends dlCLinkedObject {

	private String m_nName; ///< Name of the layer
	private String m_nPluginName; ///< Name of the plugin that created the layer
	private float m_fOpacity; ///< Opacity for blending layers [0.0-1.0]
	private boolean m_bIsVisible; ///< True if the layer is visible, draw it
	/**
	 * Not assigned in the constructor, so it stays 0 until setObjectID is called.
	 */
	private int m_nObjectID; ///< ID for identifying the object when ray-casted
	/**
	 * Starts at 1 rather than 0, so the first ID handed out by getObjectIDNext is 1.
	 */
	private static int m_nObjectCount=1; ///< Used for automatically initializing new layers with unique IDs
	/**
	 * Static, so a change through setPixelsPerMillimeter applies to every layer at once. At the
	 * default of 10, a 5 mm extent is 50 pixels.
	 */
	private static int m_nPixelsPerMillimeter = 10; ///< Number of pixels per millimeter, can be used to calculate scale values similar to the image resolution in res tags 
	private Vector<dlCLinkedObject> m_vLinkedObjectsCached; ///< Cached vector of linked objects used for rendering optimization purposes
	private boolean m_bEnableCrossHair; ///< If true, a crosshair will be displayed in the viewport screen center when the layer is rendered.

	/**
	 * Called when the layer is to be drawn.
	 * 
	 * @param gl GL context.
	 * @param width Width of the viewport the layer is part of.
	 * @param height Height of the viewport the layer is part of.
	 */
	public abstract void display(GL gl, int width, int height);

	/**
	 * Called for drawing the layer ID output used for ray-pick selections. <br>
	 *
	 * NOTE: This can be ignored if the layer doesn't provide pickable objects.
	 *
	 * @param gl GL context.
	 * @param width Width of the viewport that will display the selection layer.
	 * @param height Height of the viewport that will display the selection layer.
	 */
	public abstract void drawObjectID(GL gl, int width, int height);

	/**
	 * Called for drawing the overlay graphics of the layer.
	 * Can be used for drawing the layer boundaries, status indicators etc. <br>
	 *
	 * NOTE: This can be ignored if the layer doesn't provide overlays.
	 *
	 * @param gl GL context.
	 * @param width Width of the viewport that will display the overlay.
	 * @param height Height of the viewport that will display the overlay.
	 */
	public abstract void drawOverlay(GL gl, int width, int height);

	/**
	 * Called for drawing the status bar of the layer.
	 * Status bars indicate for example if movies are playing or are paused etc. <br>
	 *
	 * NOTE: This can be ignored if the layer doesn't provide a status bar.
	 *
	 * @param gl GL context.
	 * @param width Width of the viewport that will display the statusbar.
	 * @param height Height of the viewport that will display the statusbar.
	 */
	public abstract void drawStatusBar(GL gl, int width, int height);

	/**
	 * Called when the viewport size has been changed.
	 * Can be used to update things like projection matrix or to resize text overlays.<br>
	 *
	 * NOTE: This can be ignored if the layer doesn't handle view resizes.
	 * @param gl GL context.
	 * @param width Width of the viewport that was resized.
	 * @param height Height of the viewport that was resized.
	 */
	public void reshape(GL gl, int width, int height){
		
	}

	/**
	 * Disposes any resources associated with the layer.
	 *
	 * @param gl GL context.
	 */
	public abstract void dispose(GL gl);

	/**
	 * Standard constructor, initializes variables with default values.
	 */
	protected dlLayer() {
		
		this.m_nName = "Layer";
		this.m_nPluginName = "Parent Plugin";
		this.m_fOpacity = 1.0f;
		this.m_bIsVisible = true;
		this.m_vLinkedObjectsCached = new Vector<dlCLinkedObject>();
		this.m_bEnableCrossHair = false;
	}

	/**
	 * Sets the name of the layer.
	 *
	 * param sName Name of the layer.
	 */
	public void setName(String sName){
		this.m_nName = sName;
	}

	/**
	 * Returns the name of the layer.
	 * 
	 * @return Name of the layer.
	 */
	public String getName(){
		return this.m_nName;
	}

	/**
	 * Useful for graphics layers that support hiding.
	 *
	 * param bIsVisible Visibility state. True is visible, false is hidden.
	 */
	public void setIsVisible(boolean bIsVisible){
		this.m_bIsVisible = bIsVisible;
	}

	/**
	 * Returns true if the layer is visible.
	 *
	 * @return True is visible, false is hidden.
	 */
	public boolean getIsVisible(){
		return this.m_bIsVisible;
	}

	/**
	 * Controls the opacity of the semi-transparent layers.
	 *
	 * param fOpacity Blend opacity [range: 0.0-1.0].
	 */
	public void setOpacity(float fOpacity){
		// The value is stored first and clamped afterwards, so 1.5 becomes 1.0 and -0.2 becomes
		// 0.0. A NaN passes both comparisons and is kept unchanged.
		this.m_fOpacity = fOpacity;

		// Clamp the opacity
		if(this.m_fOpacity > 1.0f)
			this.m_fOpacity = 1.0f;
		else if(this.m_fOpacity < 0.0f)
			this.m_fOpacity = 0.0f;
	}

	/**
	 * Returns the current blend opacity.
	 * @return Opacity [0.0 - 1.0] 
	 */
	public float getOpacity(){
		return this.m_fOpacity;
	}

	/**
	 * Sets a new ID for the layer. Usually it's a unique ID used for ray-pick selections. 
	 *
	 * @param nObjectID Layer ID
	 */
	public void setObjectID(int nObjectID){
		this.m_nObjectID = nObjectID;
	}

	/**
	 * Returns the layer ID.
	 * @return Layer ID
	 */
	public int getObjectID(){
		return this.m_nObjectID;
	}

	/**
	 * Returns the next valid ID and increases the ID count. Helpful if you want to generate new IDs for new objects.
	 * @return Next unique ID
	 */
	public int getObjectIDNext(){
		// The counter is static, so every layer and every caller draws from one shared sequence;
		// the value is returned before the increment, so the first call yields 1 and the next
		// yields 2.
		return m_nObjectCount++;
	}

	/**
	 * Returns the number of pixels per millimeter. Can be used to handle px values in a similar way to res tags.
	 * @return Pixels per millimeter. Default: 10
	 */
	public static int getPixelsPerMillimeter(){
		return m_nPixelsPerMillimeter;
	}

	/**
	 * Sets the number of pixels per millimeter. Can be used to handle px values in a similar way to res tags.
	 * @param nPixelsPerMillimeter Pixels per millimeter. Default: 10
	 */
	public static void setPixelsPerMillimeter(int nPixelsPerMillimeter) {
		m_nPixelsPerMillimeter = nPixelsPerMillimeter;
	}

	/**
	 * Returns a cached list of objects that are linked to this layer.
	 * @return List of linked object pointers.
	 */
	public Vector<dlCLinkedObject> getLinkedObjectList(){
		// Returns the live cached vector rather than a copy; it reflects only the state at the
		// last clearAndUpdateLinkedObjects call.
		return this.m_vLinkedObjectsCached;
	}

	/**
	 * Updates the cached list of linked objects.
	 */
	public void clearAndUpdateLinkedObjects(){
		// Update the cached linked objects vector
		this.m_vLinkedObjectsCached.clear();
		// The cache is cleared first so that repeated updates do not pile up duplicates from
		// earlier calls.
		getLinkedObjectsAll(this.m_vLinkedObjectsCached);
	}

	/**
	 * Assigns the plugin name.
	 * @param parentPluginName Plugin name
	 */
	public void setParentPluginName(String parentPluginName) {
		this.m_nPluginName = parentPluginName;
	}

	/**
	 * Returns the parent plugin name.
	 * @return Parent/source plugin name
	 */
	public String getParentPluginName() {
		return this.m_nPluginName;
	}

	/**
	 * Enables/disables the crosshair.
	 * @param bEnable true to show the crosshair, false to hide.
	 */
	public void setIsCrosshairEnabled(boolean bEnable) {
		this.m_bEnableCrossHair = bEnable;
	}

	/**
	 * Returns the state of the crosshair. If true, a crosshair shall be shown when the layer is displayed.
	 * @return true if crosshair is enabled.
	 */
	public boolean getIsCrosshairEnabled() {
		return m_bEnableCrossHair;
	}

	/**
	 * Serializes some generic layer features.
	 *
	 * @param layerFeatures dlLayerFeatures instance with serialized data.
	 */
	public void serialize(dlLayerFeatures layerFeatures){

		// Only opacity is written here; name, visibility, ID and crosshair state are not carried
		// in the features object.
		layerFeatures.setOpacity(getOpacity());
	}

	/**
	 * Deserializes some generic layer features.
	 *
	 * @param layerFeatures dlLayerFeatures instance with serialized data.
	 */
	public void deserialize(dlLayerFeatures layerFeatures){

		// Goes through setOpacity, so a stored value outside [0, 1] is clamped on load.
		setOpacity(layerFeatures.getOpacity());
	}

	/**
	 * Returns buffered image data of the layer by reading pixels.
	 * Used only for exporting content.
	 *
	 * @param gl GL context.
	 * 
	 * @return buffered image data of the layer.
	 */
	public abstract BufferedImage getBufferedData(GL gl);
}
