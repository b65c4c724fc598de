package edu.ucla.bmap.air;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * AIRLinearTransformation stores the 4x4 affine matrix representing a linear transformation.
 * The matrix is in atlas space with the exception that it
 * is assumed that one voxel unit is equal to 1 mm (i.e., the origin in atlas space is in
 * the corner of the first voxel).  The class is designed to load the transformation from
 * an AIR linear transformation file (.air file).
 */
public class AIRLinearTransformation 
{
	/**
	 * Fields are named m<row><column> and start as the identity; after parsing they hold the
	 * inverted, rescaled matrix.
	 */
	public double m00 = 1.0;
	public double m01 = 0.0;
	public double m02 = 0.0;
	public double m03 = 0.0;
	public double m10 = 0.0;
	public double m11 = 1.0;
	public double m12 = 0.0;
	public double m13 = 0.0;
	public double m20 = 0.0;
	public double m21 = 0.0;
	public double m22 = 1.0;
	public double m23 = 0.0;
	public double m30 = 0.0;
	public double m31 = 0.0; 
	public double m32 = 0.0;
	public double m33 = 1.0;
	
	/**
	 * An input counts as a .air file only if it is exactly this many bytes long.
	 */
	private static int AIR_FILE_LENGTH = 720;
	/**
	 * One spare byte lets a stream longer than 720 bytes return a count other than 720 from the
	 * read below, so it is rejected.
	 */
	private final byte[] fullTransform = new byte[AIRLinearTransformation.AIR_FILE_LENGTH + 1];
	
	/**
	 * Closes the given stream on both the success and failure paths, because closing the buffered
	 * wrapper closes the stream it wraps.
	 */
	public AIRLinearTransformation ( InputStream inputStream )
		throws IOException
	{
		BufferedInputStream bis = new BufferedInputStream ( inputStream );
		// A single read call must deliver exactly 720 bytes; any other count throws.
		if ( bis.read(this.fullTransform) != AIR_FILE_LENGTH) {
			bis.close();
			throw new IOException ("input stream has wrong length for .air file");
		}
		bis.close();
		this.parseFullTransform ();
	}

	/**
	 * The path must name a regular file of exactly 720 bytes before anything is read.
	 */
	public AIRLinearTransformation ( String inputFilename )
		throws IOException, FileNotFoundException
	{
		File inputFile = new File ( inputFilename );
		if ( inputFile.isFile() == false ) {
			throw new IOException ( inputFilename + " is not a regular file" );
		}
		if ( inputFile.length() != AIR_FILE_LENGTH ) {
			throw new IOException ( inputFilename + " is not a .air file" );
		}
		BufferedInputStream bis = new BufferedInputStream ( new FileInputStream ( inputFile ) );
		bis.read( this.fullTransform );
		bis.close();
		this.parseFullTransform();
	}
	
	/**
	 * Layout used here: 16 doubles at bytes 0-127, an int at byte 256 for the byte-order test,
	 * first-image voxel sizes at 272-295 and second-image voxel sizes at 440-463.
	 */
	private void parseFullTransform () 
		throws IOException
	{
		boolean isOtherEndian = false;
		// first skip into the header to test the endianness of the input
		DataInputStream dis = new DataInputStream ( new ByteArrayInputStream ( this.fullTransform ) );
		if ( dis.skipBytes ( 256 ) != 256 ) {
			dis.close();
			throw new IOException ( "could not determine endianness of input" );
		}
		// now read in to check endianness
		int bittest = dis.readInt();
		// A plausible header int read in big-endian lies in 0..32767; anything else means
		// little-endian, e.g. little-endian 256 (bytes 00 01 00 00) reads as 65536.
		if (bittest < 0 || bittest > 32767) isOtherEndian = true;
		dis.close();
		// Reopen from byte 0, since the test stream has already been advanced past the header int.
		dis = new DataInputStream ( new ByteArrayInputStream ( this.fullTransform ) );
		byte[] bytearray = new byte[AIR_FILE_LENGTH];
		if (dis.read(bytearray, 0, AIR_FILE_LENGTH) != AIR_FILE_LENGTH) {
			dis.close();
			throw new IOException ( "could not parse file " );
		}
		dis.close();
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytearray);
		// ByteBuffer defaults to big-endian, so the order only changes for the other case.
		if ( isOtherEndian ) { byteBuffer.order(ByteOrder.LITTLE_ENDIAN); }
		// now the transformation matrix
		// read in column by column
		this.m00 = byteBuffer.getDouble();
		this.m10 = byteBuffer.getDouble();
		this.m20 = byteBuffer.getDouble();
		this.m30 = byteBuffer.getDouble();
		this.m01 = byteBuffer.getDouble();
		this.m11 = byteBuffer.getDouble();
		this.m21 = byteBuffer.getDouble();
		this.m31 = byteBuffer.getDouble();
		this.m02 = byteBuffer.getDouble();
		this.m12 = byteBuffer.getDouble();
		this.m22 = byteBuffer.getDouble();
		this.m32 = byteBuffer.getDouble();
		this.m03 = byteBuffer.getDouble();
		this.m13 = byteBuffer.getDouble();
		this.m23 = byteBuffer.getDouble();
		this.m33 = byteBuffer.getDouble();

		// quick validation so we don't have matrices with crazy values
		verifyValidDouble(this.m00);
		verifyValidDouble(this.m10);
		verifyValidDouble(this.m20);
		verifyValidDouble(this.m30);
		verifyValidDouble(this.m01);
		verifyValidDouble(this.m11);
		verifyValidDouble(this.m21);
		verifyValidDouble(this.m31);
		verifyValidDouble(this.m02);
		verifyValidDouble(this.m12);
		verifyValidDouble(this.m22);
		verifyValidDouble(this.m32);
		verifyValidDouble(this.m03);
		verifyValidDouble(this.m13);
		verifyValidDouble(this.m23);
		verifyValidDouble(this.m33);
		
		// have to divide by the pixel size 
		// first skip down to that part of the struct
		// position is in bytes and there are 8 bytes in a double (144 = 8*18)
		byteBuffer.position(byteBuffer.position()+144);
		// now get the three directions' data (x,y,z)
		// the smallest of the three sizes is used for normalizing
		double x_size = byteBuffer.getDouble();
		// This is the plain minimum of the three first-image sizes, e.g. 0.9375, 0.9375 and 1.5
		// give 0.9375.
		double smallestNonzeroPixelSize = x_size;
		verifyValidDouble(x_size);
		double y_size = byteBuffer.getDouble();
		double z_size = byteBuffer.getDouble();
		verifyValidDouble(y_size);
		verifyValidDouble(z_size);
		if (y_size < smallestNonzeroPixelSize) { smallestNonzeroPixelSize = y_size; }
		if (z_size < smallestNonzeroPixelSize) { smallestNonzeroPixelSize = z_size; }
		// skip to the voxel sizes of the second image
		byteBuffer.position(byteBuffer.position()+144);
		x_size = byteBuffer.getDouble();
		y_size = byteBuffer.getDouble();
		z_size = byteBuffer.getDouble();
		verifyValidDouble(x_size);
		verifyValidDouble(y_size);
		verifyValidDouble(z_size);
		
		// Only columns 0-2 are divided; the translation column m03..m23 is left unscaled.
		this.m00 /= smallestNonzeroPixelSize;
		this.m10 /= smallestNonzeroPixelSize;
		this.m20 /= smallestNonzeroPixelSize;
		this.m30 /= smallestNonzeroPixelSize;
		this.m01 /= smallestNonzeroPixelSize;
		this.m11 /= smallestNonzeroPixelSize;
		this.m21 /= smallestNonzeroPixelSize;
		this.m31 /= smallestNonzeroPixelSize;
		this.m02 /= smallestNonzeroPixelSize;
		this.m12 /= smallestNonzeroPixelSize;
		this.m22 /= smallestNonzeroPixelSize;
		this.m32 /= smallestNonzeroPixelSize;

		// now the voxel size factors
		this.m00 *= x_size;
		this.m01 *= x_size;
		this.m02 *= x_size;
		this.m03 *= x_size;

		this.m10 *= y_size;
		this.m11 *= y_size;
		this.m12 *= y_size;
		this.m13 *= y_size;

		this.m20 *= z_size;
		this.m21 *= z_size;
		this.m22 *= z_size;
		this.m23 *= z_size;
		
		// now invert it for world space to image space
		double[][] matrix = new double[4][4];
		matrix[0][0] = this.m00;
		matrix[1][0] = this.m01;
		matrix[2][0] = this.m02;
		matrix[3][0] = this.m03;
		
		matrix[0][1] = this.m10;
		matrix[1][1] = this.m11;
		matrix[2][1] = this.m12;
		matrix[3][1] = this.m13;
		
		matrix[0][2] = this.m20;
		matrix[1][2] = this.m21;
		matrix[2][2] = this.m22;
		matrix[3][2] = this.m23;
		
		matrix[0][3] = this.m30;
		matrix[1][3] = this.m31;
		matrix[2][3] = this.m32;
		matrix[3][3] = this.m33;

		// A singular matrix throws here, so the constructor fails instead of keeping a partly
		// processed matrix.
		invertMatrix(matrix);

		// Copy back with the same [column][row] mapping.
		this.m00 = matrix[0][0];
		this.m01 = matrix[1][0];
		this.m02 = matrix[2][0];
		this.m03 = matrix[3][0];
		
		this.m10 = matrix[0][1];
		this.m11 = matrix[1][1];
		this.m12 = matrix[2][1];
		this.m13 = matrix[3][1];
		
		this.m20 = matrix[0][2];
		this.m21 = matrix[1][2];
		this.m22 = matrix[2][2];
		this.m23 = matrix[3][2];
		
		this.m30 = matrix[0][3];
		this.m31 = matrix[1][3];
		this.m32 = matrix[2][3];
		this.m33 = matrix[3][3];
		
	}
	
	/**
	 * Lists the 16 values in row order, one row a line.
	 */
	@Override
	public String toString ()
	{
		StringBuffer s = new StringBuffer();
		s.append(this.m00 + " " + this.m01 + " " + this.m02 + " " + this.m03 + "\n");
		s.append(this.m10 + " " + this.m11 + " " + this.m12 + " " + this.m13 + "\n");
		s.append(this.m20 + " " + this.m21 + " " + this.m22 + " " + this.m23 + "\n");
		s.append(this.m30 + " " + this.m31 + " " + this.m32 + " " + this.m33 + "\n");
		return s.toString();
	}
	
	public void print() 
	{
		System.out.println(this.m00 + " " + this.m01 + " " + this.m02 + " " + this.m03);
		System.out.println(this.m10 + " " + this.m11 + " " + this.m12 + " " + this.m13);
		System.out.println(this.m20 + " " + this.m21 + " " + this.m22 + " " + this.m23);
		System.out.println(this.m30 + " " + this.m31 + " " + this.m32 + " " + this.m33);
	}

	/**
	 * Any finite value passes, including zero and negatives; only NaN and the two infinities
	 * throw.
	 */
	private void verifyValidDouble ( double x ) 
		throws IOException
	{
		if ( Double.isNaN(x) ) {
			throw new IOException ( "NaN in air file" );
		}
		if ( Double.isInfinite(x)) {
			throw new IOException ( "Infinity in air file" );
		}
	}
	
	/**
	 * Invert the matrix M in place so that $$ M
	 * \rightarrow M^{-1} $$  This is done with LU decomposition with partial
	 * pivoting followed by inversion of the factors.
	 *
	 * @param M The matrix to be inverted.
	 */
	private void invertMatrix ( double[][] M) 
		throws IOException
	{
			
		// perform LU decomposition

		int[] ipvt = new int[4];
		// 4 means no zero pivot so far; otherwise it holds the index of the last column whose
		// pivot was zero.
		int info=4;

		// k is the column we're working on
		// the last column needs no elimination, only its pivot is checked afterwards
		int k = 0;
		for (; k<3; k++) {
			// we need to put the highest value in each column on the diagonal,
			// so we first check the column we are working on to see which row has the highest
			// value, and switch it with our row.
			int l = -1;
			// Starting below any absolute value guarantees a pivot row l >= k is always chosen.
			double temp = -1.0;
			for (int i=k; i<4; i++) {
				double temp2 = Math.abs ( M[k][i] );
				if (temp2 > temp) { temp = temp2; l = i; }
			}
			// The recorded swaps are undone in reverse order at the end to restore the column
			// order of the inverse.
			ipvt[k] = l;
			if (M[k][l] != 0) {
				if (l != k) {
					// switch row l with row k to put that element in the diagonal
					// here we're switching columns, and transposing later
					temp = M[k][l]; M[k][l] = M[k][k]; M[k][k] = temp;
				}
				// Multipliers are stored negated, so the update below adds instead of subtracting.
				temp = -1.0/M[k][k];
				for (int i=k+1; i<4; i++) {M[k][i] *= temp;}
				for (int j=k+1; j<4; j++) {
					temp = M[j][l];
					// The row swap is carried into each remaining column as that column is
					// updated.
					if (l != k) {M[j][l] = M[j][k] ; M[j][k] = temp; }
					for (int i=k+1; i<4; i++) {
						M[j][i] += M[k][i] * temp;
					}
				}
			} else { info = k; }
		}
		// The last column has nothing below its diagonal, so it pivots on itself.
		ipvt[k] = k;
		if (M[k][k] == 0) {info = k;}
		if (info != 4) {throw new IOException ("singular matrix in file");}

		double[] work = new double[4];

		// Inverts the upper triangular factor in place.
		for (k = 0;k<4;k++) {
			M[k][k] = 1.0/M[k][k];
			for (int i=0; i<k; i++) {M[k][i] *= -M[k][k];}
			for (int j=k+1; j<4; j++) {
				double temp = M[j][k];
				M[j][k] = 0.0;
				for (int i=0; i<k+1; i++) {M[j][i] += M[k][i]*temp;}
			}

		}

		// swap the columns (switches columns in forward direction)
		for (k=3;k>=0;k--) {
			for (int i=k+1; i<4; i++) {
				work[i] = M[k][i];
				M[k][i] = 0.0;
			}
			for (int j=k+1; j<4; j++)
				for (int i=0; i<4; i++) {
					M[k][i] += M[j][i]*work[j];
				}
			// Undo the pivot swaps from the last one back to the first.
			int l = ipvt[k];
			if (l != k) {
				for (int i=0;i<4;i++) {
				    double temp = M[k][i];
				    M[k][i] = M[l][i];
				    M[l][i] = temp;
				}
			}
		}

	}
	
	/**
	 * Row-major order: array[4*r + c] holds m<r><c>.
	 */
	public double[] getMatrixAsDoubleArray ()
	{
		double[] array = new double[16];
		array[0] = this.m00;
		array[1] = this.m01;
		array[2] = this.m02;
		array[3] = this.m03;
		array[4] = this.m10;
		array[5] = this.m11;
		array[6] = this.m12;
		array[7] = this.m13;
		array[8] = this.m20;
		array[9] = this.m21;
		array[10] = this.m22;
		array[11] = this.m23;
		array[12] = this.m30;
		array[13] = this.m31;
		array[14] = this.m32;
		array[15] = this.m33;
		return array;
	}
	
	/**
	 * args[0] is the path of a .air file; the resulting matrix is printed to standard output.
	 */
	public static void main ( String[] args )
		throws IOException, FileNotFoundException
	{
		AIRLinearTransformation airLinearTransformation = new AIRLinearTransformation ( args[0] );
		airLinearTransformation.print();
	}
	
}
