package talraRix.core;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Container class for handling serialization of dlLayerImage2D layers.
 * 
 */
public class dlLayerImage2DFeatures extends dlLayerFeatures {

	private Point2D.Float translation; ///< Translation
	private Point2D.Float scale; ///< Scale
	/**
	 * Boxed, so it stays null when built with the no-argument constructor.
	 */
	private Float rotation; ///< Rotation angle
	private boolean autoScale; ///< Automatic scale adjustment flag
	private Vector<Vector<Float>> textureBrightnessValues; ///< Brightness settings
	private Vector<Vector<Float>> textureContrastValues; ///< Contrast settings
	private boolean[] axisFlipValues; ///< Flip values
	private int[] planeActiveTextureIndex; ///< Active texture indices
	private int activeAxisIndex; ///< Active axis

	/**
	 * Standard constructor, initializes and sets some variables
	 */
	public dlLayerImage2DFeatures(){

		// Three entries, indexed 0 = x, 1 = y and 2 = z by setAxisFlipValues.
		this.axisFlipValues = new boolean[3];
		// Four entries: the x, y and z axis planes plus the free view, in that order.
		this.planeActiveTextureIndex = new int[4];
	}

	/**
	 * Constructor that initializes and sets some variables.
	 *
	 * param translation Translation
	 * param scale Scale
	 * param rotation Rotation angle
	 */
	public dlLayerImage2DFeatures(Point2D.Float translation, Point2D.Float scale, Float rotation){
		this.axisFlipValues = new boolean[3];
		this.planeActiveTextureIndex = new int[4];
		this.translation = translation;
		this.scale = scale;
		this.rotation = rotation;
	}

	/**
	 * Returns the translation offset.
	 *
	 * @return translation value
	 */
	public Point2D.Float getTranslation() {
		return translation;
	}

	/**
	 * Returns the scale value.
	 *
	 * @return scale value
	 */
	public Point2D.Float getScale() {
		return scale;
	}

	/**
	 * Returns the rotation value.
	 *
	 * @return rotation value
	 */
	public Float getRotation() {
		return rotation;
	}

	/**
	 * Returns the flag value of the autoscale option.
	 *
	 * @return autoscale flag value
	 */
	public boolean getAutoScaleFlag() {
		return autoScale;
	}

	/**
	 * Returns the brightness value.
	 *
	 * @return brightness value
	 */
	public Vector<Vector<Float>> getTextureBrightnessValues() {
		return textureBrightnessValues;
	}

	/**
	 * Returns the contrast value.
	 *
	 * @return contrast value
	 */
	public Vector<Vector<Float>> getTextureContrastValues() {
		return textureContrastValues;
	}

	/**
	 * Returns the array of applicable axis flip states.
	 * 
	 * @return axis flip states array
	 */
	public boolean[] getAxisFlipValues(){
		return this.axisFlipValues;
	}

	/**
	 * Returns the active texture indices.
	 * 
	 * @return Active texture indices (axis planes x,y,z and free view)
	 */
	public int[] getActiveTextureIndices(){
		return this.planeActiveTextureIndex;
	}

	/**
	 * Returns the active axis for scrolling the layer sections.
	 * 
	 * @return active axis: 0 (= x), 1 (= y), 2 (= z)
	 */
	public int getActiveAxisIndex(){
		return this.activeAxisIndex;
	}


	/**
	 * Sets the translation value of the layer.
	 *
	 * @param translation translation value
	 */
	public void setTranslation(Point2D.Float translation) {
		this.translation = translation;
	}

	/**
	 * Sets the scale value of the layer.
	 *
	 * @param scale scale value
	 */
	public void setScale(Point2D.Float scale) {
		this.scale = scale;
	}

	/**
	 * Sets the rotation value of the layer.
	 *
	 * @param angle rotation angle value
	 */
	public void setRotation(Float angle) {
		this.rotation = angle;
	}

	/**
	 * Sets the flag value of the autoscale option.
	 *
	 * @param value Autoscale flag [true: enabled, false: disabled]
	 */
	public void setAutoScaleFlag(Boolean value) {
		// An unboxing assignment, so a null Boolean throws NullPointerException.
		this.autoScale  = value;
	}

	/**
	 * Sets the per pixel contrast values for all the textures.
	 *
	 * @param textureContrastValues contrast values
	 */
	public void setTextureContrastValues(Vector<Vector<Float>> textureContrastValues) {
		// Copies only the outer vector; the inner per-texture vectors are still shared with the
		// caller. A null argument throws.
		this.textureContrastValues = new Vector<Vector<Float>>(textureContrastValues);
	}

	/**
	 * Sets the per pixel brightness values for all the textures.
	 *
	 * @param textureBrightnessValues brightness values
	 */
	public void setTextureBrightnessValues(Vector<Vector<Float>> textureBrightnessValues) {
		// Same shallow copy as the contrast values: inner vectors are shared with the caller, and
		// null throws.
		this.textureBrightnessValues = new Vector<Vector<Float>>(textureBrightnessValues);
	}

	/**
	 * Sets the flip values for the x, y, and z axes
	 * 
	 * @param xFlip      x axis flip state
	 * @param yFlip      y axis flip state
	 * @param zFlip      z axis flip state
	 * 
	 */
	public void setAxisFlipValues(boolean xFlip, boolean yFlip, boolean zFlip){
		this.axisFlipValues[0] = xFlip;
		this.axisFlipValues[1] = yFlip;
		this.axisFlipValues[2] = zFlip;	
	}

	/**
	 * Sets all active texture indices (axis planes x,y,z and free view)
	 * @param activeTextIndices array holding the four active texture indices
	 */
	public void setActiveTextureIndices(int[] activeTextIndices){
		// Copies exactly four entries; an array shorter than 4 throws
		// ArrayIndexOutOfBoundsException, and any extra entries are ignored.
		for(int index=0; index<4; index++){
			this.planeActiveTextureIndex[index] = activeTextIndices[index];
		}
	}

	/**
	 * Sets the active axis for scrolling the layer sections.
	 * 
	 * @param index axis: 0 (= x), 1 (= y), 2 (= z)
	 */
	public void setActiveAxisIndex(int index){
		this.activeAxisIndex = index;
	}
}
