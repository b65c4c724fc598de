package edu.ucla.loni.ccb.dx;

/**
 * Names and codes of the OpenDX data types. The codes are distinct bits; DxIO compares
 * against them directly (512 string, 256 double, 128 float, 32 int, 16 unsigned int).
 */
public class DXFile {
	/**
	 * A type's code is 1 shifted left by its position here, so reordering this list changes every
	 * code.
	 */
	private static final String[] NAMES = { "unsigned byte", "byte", "unsigned short", "short",
			"unsigned int", "int", "hyper", "float", "double", "string" };

	/**
	 * @return the code of a type name as it is written after "type" in a DX file, or -1 if the
	 * name is not a DX type.
	 */
	public static int getDXType(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name))
				return 1 << i;
		}
		return -1;
	}

	/**
	 * @return the name of a type code, or null if the code is not a DX type.
	 */
	public static String getDXType(int type) {
		for (int i = 0; i < NAMES.length; i++) {
			if ((1 << i) == type)
				return NAMES[i];
		}
		return null;
	}
}
