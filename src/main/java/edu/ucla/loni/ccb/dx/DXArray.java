package edu.ucla.loni.ccb.dx;

/**
 * An OpenDX array object. Its data holds one value per item (a 1-D array of double, float, int
 * or String) when the rank is 0 or the shape is 1, else one row of "shape" values per item
 * (double[][], float[][], int[][]). A single string item of rank 0 is held as a String.
 */
public class DXArray extends DXObject {
	/**
	 * The type is a single-bit code from DXFile.
	 */
	private int _type;
	private int _rank;
	private int _shape;
	private int _items;
	private Object _data;

	/**
	 * @param type a type code of DXFile, such as DXFile.getDXType("float")
	 */
	public DXArray(int type, int rank, int shape, int items, Object data) {
		// The data is kept as given, not copied. Its layout is not checked against rank, shape or
		// items.
		_type = type;
		_rank = rank;
		_shape = shape;
		_items = items;
		_data = data;
	}

	public Object getData() {
		return _data;
	}

	public int getType() {
		return _type;
	}

	public int getRank() {
		return _rank;
	}

	public int getShape() {
		return _shape;
	}

	public int getItems() {
		return _items;
	}
}
