package org.taltenor.mbat.plugins.viewer;

public class TransformMatrix implements Cloneable {
	public static final int NAXIS=0, XAXIS=1, YAXIS=2, ZAXIS=3; // index constants for use in various functions
	public double[][] xfmatrix = new double[4][4];

    /**
     * Only the upper triangle is written. The lower cells keep Java's default 0.0, so the result
     * is the identity.
     */
    public TransformMatrix() {
		for(int i=0; i<4; i++) {
			for(int j=i; j<4; j++) {
				xfmatrix[i][j] = (i==j?1.0:0.0);
			}
		}
    }

	/**
	 * The seed is read in row-major order. For example, seed[7] becomes xfmatrix[1][3], the y
	 * translation.
	 */
	public TransformMatrix(double[] seed) throws IndexOutOfBoundsException {
		if(seed.length==16) {
			for(int i=0; i<4; i++) {
				for(int j=0; j<4; j++) {
					xfmatrix[i][j] = seed[j+i*4];
				}
			}
		}  else {
			throw new IndexOutOfBoundsException("Wrong-sized array passed to TransformMatrix.TransformMatrix(double[])");
		}
	}

	public TransformMatrix(double[][] seed) throws IndexOutOfBoundsException {
		// Only the first row's length is checked. A shorter later row throws
		// ArrayIndexOutOfBoundsException while copying.
		if(seed.length==4 && seed[0].length==4) {
			for(int i=0; i<4; i++) {
				for(int j=0; j<4; j++) {
					xfmatrix[i][j] = seed[i][j];
				}
			}
		} else {
			throw new IndexOutOfBoundsException("Wrong-sized array passed to TransformMatrix.TransformMatrix(double[][])");
		}
    }

	public Object clone() { // utility to return a deep clone of this object
		TransformMatrix r = new TransformMatrix();

		for(int i=0; i<4; i++) {
			for(int j=0; j<4; j++) {
				r.xfmatrix[i][j] = xfmatrix[i][j];
			}
		}
		return r;
	}

	public void zeroMatrix() {  // utility to clear matrix values
		for(int i=0; i<4; i++) {
			for(int j=0; j<4; j++) {
				xfmatrix[i][j] = 0.0;
			}
		}
	}

	/**
	 * This returns this*m and leaves both inputs unchanged. Points are treated as column vectors,
	 * so in the result m acts first. For example, translate.premultiply(scale) scales a point and
	 * then translates it.
	 */
	public TransformMatrix premultiply(TransformMatrix m) {
		// r = this * m (4x4 matrix product)

		TransformMatrix r = new TransformMatrix();
		r.zeroMatrix();

		for (int row = 0; row < 4; row++)
		{
			for (int col = 0; col < 4; col++)
			{
				for (int k = 0; k < 4; k++)
				{
					r.xfmatrix[row][col] += m.xfmatrix[k][col] * this.xfmatrix[row][k];
				}
			}
		}

		return r;
	}

	/**
	 * Treats the point as (x,y,z,1) and uses rows 0 to 2 only. Row 3 is ignored, so there is no
	 * perspective divide.
	 */
	public NTPoint3D transform(NTPoint3D p) {
		/*---
		x' = a.x1*x + a.y1*y + a.z1*z + a.dx
		y' = a.x2*x + a.y2*y + a.z2*z + a.dy
		z' = a.x3*x + a.y3*y + a.z3*z + a.dz
		---*/

		double[] newC = new double[4];
		for (int i = 0; i < 4; i++) {
			newC[i] = p.x * this.xfmatrix[i][0] + p.y * this.xfmatrix[i][1] + p.z * this.xfmatrix[i][2] + this.xfmatrix[i][3];
		}
		return new NTPoint3D(newC[0],newC[1],newC[2]);
	}

	/**
	 * The translation column and bottom row stay as identity. A zero factor flattens that axis.
	 */
	public static TransformMatrix CreateScaleTransform(double x, double y, double z) {
		// x1 = x; y2 = y; z3 = z; all else = 0.0 except for identity diagonal; dx, dy, dz - leave alone
		TransformMatrix r = new TransformMatrix();

		r.xfmatrix[0][0] = x;
		r.xfmatrix[1][1] = y;
		r.xfmatrix[2][2] = z;

		return r;
	}

	public static TransformMatrix CreateScaleTransform(NTPoint3D p) {
		TransformMatrix r = new TransformMatrix();

		r.xfmatrix[0][0] = p.x;
		r.xfmatrix[1][1] = p.y;
		r.xfmatrix[2][2] = p.z;

		return r;
	}

	public static TransformMatrix CreateTranslateTransform(double x, double y, double z) {
		// dx = x, dy = y, dz = z, all else (other than the identity diagonal) are zero.
		TransformMatrix r = new TransformMatrix();

		r.xfmatrix[0][3] = x;
		r.xfmatrix[1][3] = y;
		r.xfmatrix[2][3] = z;

		return r;
	}

	public static TransformMatrix CreateTranslateTransform(NTPoint3D p) {
		TransformMatrix r = new TransformMatrix();

		r.xfmatrix[0][3] = p.x;
		r.xfmatrix[1][3] = p.y;
		r.xfmatrix[2][3] = p.z;

		return r;
	}

	// Rotation about an axis
	public static TransformMatrix CreateRotateTransform(int axis, double angle) {
		TransformMatrix r = new TransformMatrix();

		// cosθ -sinθ  0
		// sinθ  cosθ  0
		//   0    0    1

		switch (axis) {
			case TransformMatrix.XAXIS:
				r.xfmatrix[1][1] = Math.cos(angle);
				r.xfmatrix[1][2] = Math.sin(angle);
				r.xfmatrix[2][1] = -r.xfmatrix[1][2];
				r.xfmatrix[2][2] = r.xfmatrix[1][1];
				break;
			case TransformMatrix.YAXIS:
				r.xfmatrix[0][0] = Math.cos(angle);
				r.xfmatrix[2][0] = Math.sin(angle);
				r.xfmatrix[0][2] = -r.xfmatrix[2][0];
				r.xfmatrix[2][2] = r.xfmatrix[0][0];
				break;
			// Here sin sits at [0][1] and -sin at [1][0]. With angle π/2, the point (1,0,0) maps
			// to (0,-1,0).
			case TransformMatrix.ZAXIS:
				r.xfmatrix[0][0] = Math.cos(angle);
				r.xfmatrix[1][0] = -Math.sin(angle);
				r.xfmatrix[0][1] = -r.xfmatrix[1][0];
				r.xfmatrix[1][1] = r.xfmatrix[0][0];
				break;
		}

		return r;
	}

	public String toString() {
		String result = "";
		int i, j;

		for(i=0; i<4; i++) {
			for(j=0; j<4; j++) {
				// Every entry is printed with six decimals in a field of width 8, and each row
				// ends with a newline.
				result += String.format("%8.6f  ", xfmatrix[i][j]);
			}
			result += "\n";
		}

		return result;
	}
}
