package net.belvetor.mbat.serializer;

/**
 * Holds layer data for serialization. Every field can be null, and viewportId is 0 until it is
 * set.
 */
public class mbSerializedLayer {

	// The name of the plugin the layer belongs to
	private String parentPluginName;
	// The actual layer
	private Object layerObject;
	// ID of the viewport the layer belongs to
	private int viewportId; 
	// The layer features
	private Object layerFeatures;
	
	/**
	 * The no-arg constructor is kept for the serializer, which fills fields through setters.
	 */
	public mbSerializedLayer(){}
	
	/**
	 * layerObject and viewportId are left unset here.
	 */
	public mbSerializedLayer(String parentPluginName, Object layerFeatures) {
		this.parentPluginName = parentPluginName;
		this.layerFeatures = layerFeatures;
	}

	public String getParentPluginName() {
		return parentPluginName;
	}

	public void setParentPluginName(String parentPluginName) {
		this.parentPluginName = parentPluginName;
	}

	public Object getLayerObject() {
		return layerObject;
	}

	public void setLayerObject(Object object) {
		this.layerObject = object;
	}

	public int getViewportId() {
		return viewportId;
	}

	public void setViewportId(int viewportId) {
		this.viewportId = viewportId;
	}

	public Object getLayerFeatures() {
		return layerFeatures;
	}

	public void setLayerFeatures(Object layerFeatures) {
		this.layerFeatures = layerFeatures;
	}

}
