package edu.ucla.loni.ccb.shape.math;

public class VectorMeanDouble {
	
    /**
     * These fields are static, so the setters below change the values used by every instance in
     * the process.
     */
    public static int    ITERATIONS = 60;
    public static double TINY    = 1e-10;
    public static double EPSILON = 1e-05;

    /**
     * UINT_MAX is the value dgefa and idamax return for n == 0; it only needs to differ from any
     * valid index or rank.
     */
    public static int UINT_MAX = 10000;

    public VectorMeanDouble() {}

    public void setIterations(int iter) {
       ITERATIONS = iter;
    }
	public void setEpsilon(double eps) {
       EPSILON = eps;
    }
	public void setMax(int max) {
       UINT_MAX = max;
    }
    public int getMax() {
       return(UINT_MAX);
    }

    /** Computes the geodesic mean of 3D unit vectors.
    * @param vectors the vectors for which the mean is being computed
    * @exception MathException if a matrix is singular or the iteration does not converge
    */
	public double[] geodesicMean(double[][] vectors)
	throws MathException
	{
	  // Only components 0 to 2 are used, so every vector needs at least three entries and the set
	  // must not be empty.
	  double[] mean = new double[vectors[0].length];
	  int count  = vectors.length;
	  double[][] deviations = new double[count][2];

	  // INITIAL GUESS IS EUCLIDEAN MEAN OF THE ARCS
      // scale this by the norm
	  mean[0] = 0.0;
	  mean[1] = 0.0;
	  mean[2] = 0.0;
	  for(int j=0; j<count; j++) {
		  mean[0] = mean[0] + vectors[j][0];
		  mean[1] = mean[1] + vectors[j][1];
		  mean[2] = mean[2] + vectors[j][2];
      }
	  mean[0] = mean[0]/count;
	  mean[1] = mean[1]/count;
	  mean[2] = mean[2]/count;
	  double norm = dnorm3(mean);

      //  NORMALIZE MEAN TO LENGTH 1
	  if(norm < EPSILON) {
		  // When the vectors nearly cancel, for example two opposite unit vectors whose average is
		  // (0,0,0), there is no direction to normalize, so the first vector seeds the iteration.
		  mean[0] = vectors[0][0];
		  mean[1] = vectors[0][1];
		  mean[2] = vectors[0][2];
      } else {
		  mean[0] = mean[0]/norm;
		  mean[1] = mean[1]/norm;
		  mean[2] = mean[2]/norm;
	  }

	  // BEGIN MAIN LOOP
	  //  M DENOTES THE CURRENT 3-BY-3 MATRIX
	  double[] M_ITEMS = new double[9];
	  double[][] M = new double[3][];
      M = new double[3][3];

      boolean small_enough = false;
      double  old_norm = 0.0;
	  // Each pass maps the current mean to the north pole, takes the mean of the log-mapped points
	  // there, and maps that mean back to the sphere.
	  for(int iterations=0; iterations<ITERATIONS; iterations++)     {
		  //  TRANSFORM TO TANGENT SPACE
		  double[] NORTHPOLE={0.0, 0.0, 1.0};

          // map divides by |NORTHPOLE x mean|, so a mean of exactly (0,0,±1) gives a zero norm, for
          // which map takes the x axis as the zeropole.
          map(NORTHPOLE,mean,M);
		  // For each uncorrected slice vector, transform to the z-tangent plane.
		  // This represents the transformed vectors
		  for(int j=0; j<count; j++) {
			  for(int i=0; i<2; i++) {
				  // Only the first two columns of M are used: the coordinates of each vector in
				  // the tangent plane at the pole.
				  deviations[j][i] = M[0][i]*vectors[j][0] + M[1][i]*vectors[j][1] + M[2][i]*vectors[j][2];
			  }
		  }

		  double[] mean_M = new double[3];
          double[] mean_P = {0.0,0.0};
		  for(int j=0; j<count; j++) {
			  double norm1 = dnorm2(deviations[j]);
			  // A vector with almost no tangent component gives no usable direction; it adds
			  // nothing to the sum, but it is still counted in count.
			  if(norm1 < EPSILON ) {
				  // DO NOTHING: VECTOR CONTRIBUTES NO ROTATION
              } else {
				  double[] temp_point = new double[2];
				  // The tangent direction is scaled to the arc length acos(v·mean). Example: a
				  // vector 90° from the mean with direction (1,0) becomes (π/2, 0).
				  temp_point[0] = Math.acos(dot3(vectors[j], mean)) * deviations[j][0]/norm1;
				  temp_point[1] = Math.acos(dot3(vectors[j], mean)) * deviations[j][1]/norm1;
                  mean_P[0] = mean_P[0] + temp_point[0];
                  mean_P[1] = mean_P[1] + temp_point[1];
				  deviations[j][0] = temp_point[0];
				  deviations[j][1] = temp_point[1];
			  }
		  }

		  // Average of the tangent-plane points
          mean_P[0] = mean_P[0]/count;
          mean_P[1] = mean_P[1]/count;

          //  CONVERGENCE TEST
		  double norm1 = dnorm2(mean_P);
		  // Convergence is reached once the tangent-plane mean falls below TINY. After that,
		  // iteration continues only while its norm keeps shrinking, and the method returns at the
		  // first step with no improvement.
		  if (!small_enough) {
			  if (norm1 < TINY) {
				  small_enough =true;
                  old_norm = norm1;
			  }
          } else {
			  if (norm1 >= old_norm)
				  // Hit bottom return
				  return(mean);
			  else
                  old_norm = norm1;
		  }

		  //  TRANSFORM TO SPHERICAL COORDINATES
		  double scale = (norm1 == 0.0) ? 1.0 : Math.sin(norm1)/norm1;
     	  mean_M[0] = mean_P[0]*scale ;
		  mean_M[1] = mean_P[1]*scale ;
		  mean_M[2] = Math.cos(norm1) ;

          int[] ipvt = new int[3];

          // CALL LINPACK ROUTINES
		  if (dgefa(M, 3, ipvt) != 3) {
			  throw new MathException("Singular vector mean Error. ");
          }

		  mean[0] = mean_M[0];
		  mean[1] = mean_M[1];
		  mean[2] = mean_M[2];
		  // mean enters as the right-hand side and is overwritten with the solution of M*x =
		  // mean_M.
		  dgesl(M, 3, ipvt, mean, false /*no transpose*/);
	  }
      if (small_enough)
          return(mean);

	  // Reached only when ITERATIONS passes end without the tangent mean ever dropping below TINY.
	  throw new MathException("Convergence Error. ");
	}

    /** Computes the matrix M relating the coordinate system at the mean
    * to the one at the north pole.
    * @exception MathException if the matrix division fails
    */
	public void map(double[] NORTHPOLE,
                    double[] mean,
                    double[][] M) throws MathException {
		int[] ipvt;
		double[][] RIGHT = new double[3][];
        double[] temp  = new double[3];
        double[] temp2 = new double[3];
        double[] temp3 = new double[3];
        double[] temp4 = new double[3];

        //  At this point, the mean is known and is the third axis.
		//    The NORTHPOLE is also known, but we do not yet have a second axis
		//    choice. The second choice will be the cross product of the first
		//    two vectors. This leaves the first choice. This can be the cross
		//    product of the NORTHPOLE and the mean different from 0.0, 0.0, 1.0.

		//  NORMALIZE THE ZEROPOLE FIRST BY FORMING Z = N x Y
		cross3(NORTHPOLE, mean, temp);
		// This norm is zero when mean is parallel to NORTHPOLE; the x axis, perpendicular to both,
		// is then used instead.
		double norm = dnorm3(temp);
		if (norm == 0.0) {
			temp[0] = 1.0;
			norm = 1.0;
		}
		temp[0] = temp[0]/norm;
		temp[1] = temp[1]/norm;
		temp[2] = temp[2]/norm;

		//  NORMALIZE THE PRIMEPOLE BY THE FORMULA X = Y x Z
		cross3(temp, mean, temp2);
		double norm1 = dnorm3(temp2) ;
        temp2[0] = temp2[0]/norm1;
        temp2[1] = temp2[1]/norm1;
        temp2[2] = temp2[2]/norm1;

		//  FORM THIRD AXIS OF THE RIGHT-HAND COORDINATE SYSTEM
		cross3(temp, NORTHPOLE, temp3);
		double norm2 = dnorm3(temp3) ;
        temp3[0] = temp3[0]/norm2;
        temp3[1] = temp3[1]/norm2;
        temp3[2] = temp3[2]/norm2;

		//  DEFINE THE RIGHT-HANDED COORDINATE SYSTEM
		//  TEMP4 = MEAN
		temp4[0] = mean[0];
		temp4[1] = mean[1];
		temp4[2] = mean[2];

        // Create RIGHT
        RIGHT[0] = temp2;
        RIGHT[1] = temp;
        RIGHT[2] = temp4;

        // Create M
        M[0][0] = temp3[0];
        M[0][1] = temp3[1];
        M[0][2] = temp3[2];
        M[1][0] = temp[0];
        M[1][1] = temp[1];
        M[1][2] = temp[2];
        M[2][0] = NORTHPOLE[0];
        M[2][1] = NORTHPOLE[1];
        M[2][2] = NORTHPOLE[2];

        // CALL LINPACK ROUTINES TO GET MATRIX M ( BY M = M*MA-INVERSE)
        double[] v = new double[3];
		ipvt = new int[3];
		// dvasb only returns 0 or throws, so this error check never triggers.
		int errcode = dvasb(3,3,M,RIGHT,v,ipvt);
        if (errcode != 0) {
          throw new MathException("Unable to derive matrix M. Error calling dvasb()");
        }
      // RETURN (M FOR M = M*MA-INVERSE)
	}

    /* <BLOCKQUOTE> Divide matrix ar by  matrix br, solution returned in
    ar.<BR>
    * error -> MathException on a singular br,  bad matrix division<BR></BLOCKQUOTE>
    */
	public int dvasb(int n, int m, double[][] ar, double[][] br, double[] vr,
                 int[] ipvt) throws MathException {

		//  COMPUTE THE L-U FACTORIZATION OF BR

      if (dgefa(br, n, ipvt) != n) {
        // This prints to stdout before throwing, on every singular divisor.
        System.out.println("singular matrix error in attempted matrix division by dvasb\n");
        throw new MathException("SINGULAR_DVASB_ERROR");
      }
      for (int j=0; j<m; j++) {

        //  SOLVE THE JTH COLUMN
        for (int i=0; i < n; i++)
          vr[i] = ar[i][j];
        // Solving with the transpose against each column of ar gives ar * br^-1, one column at a
        // time.
        dgesl(br, n, ipvt, vr, true);
        for (int i=0; i < n; i++)
          ar[i][j] = vr[i];
      }
      // END, J STEP
      return 0;
	}

    /* <BLOCKQUOTE> Factor a matrix by Gaussian elimination, modeled on
     * LINPACK dgefa. Returns n when every pivot is nonzero, otherwise
     * the index of the last zero pivot; returns UINT_MAX when n is 0.
     */
	public int dgefa(double[][] a, int n, int[] ipvt) {
      // Gaussian elimination with partial pivoting
      int l;
      int info;
      int j;
      int k;
      int kp1;
      int nm1;
      double t;

      if (n == 0) {
        return UINT_MAX;
      }

      //  set the last row as the no-pivot and alter when otherwise found
      info = n;

      //  GAUSSIAN ELIMINATION
      nm1 = n -1  ;
      // Rows and columns are swapped relative to LINPACK here: a[k] is treated as the column being
      // pivoted. dgesl relies on the same layout.
      for (k=0; k < nm1 ; k++) {
        kp1 = k+1;

        //  FIND L = PIVOT INDEX
        l = idamax(n-k, java.util.Arrays.copyOfRange(a[k], k, n))+k;
        ipvt[k] = l;

        // ZERO PIVOT IMPLIES THIS COLUMN ALREADY TRIANGULARIZED
        if (a[k][l] != 0.0) {

          //  INTERCHANGE IF NECESSARY
          if (l != k) {
            t = a[k][l];
            a[k][l] = a[k][k];
            a[k][k] = t;
          }

          //  COMPUTE MULTIPLIERS
          t = -1.0 / a[k][k];
          // This stores the negated multipliers below the pivot so that dgesl can reuse the
          // factorization.
          dscal(n-k-1, t, a, k, kp1);

          // ROW ELIMINATION WITH COLUMN INDEXING
          for (j=kp1; j<n; j++) {
            t = a[j][l];
            if (l != k) {
              a[j][l] = a[j][k];
              a[j][k] = t;
            }
            daxpy(n-kp1, t, a[k], kp1, a[j], kp1);
          }
          // END J STEP
        } else {
          info = k;
        } // end A1!=0 IF
        // END K STEP
      }
      // LAST PIVOT IS ITS OWN ROW
      ipvt[k] = k;
      //  RESET TO THE ZERO-PIVOT ROW
      if (a[k][k] == 0.0)
        info = k;

      return info;
	}

    /** <BLOCKQUOTE> Find largest absolute component among the first n
     * entries of the vector x and return its index.
     */

	public int idamax(int n, double[] x) {
      int idamax = 0;

      if (n == 0) {
        return UINT_MAX;
      }

      idamax = 0;
      // The start value -1 ensures that a vector of all zeros still returns index 0.
      double temp = -1.0;
      for (int i=0; i<n; i++)     {
		  double temp2 = Math.abs(x[i]);
        if (temp2 > temp) {
          temp = temp2;
          idamax = i;
        }      // END STEP
      }
      return idamax;
	}

    /** <BLOCKQUOTE> Solve the linear system of equations A*X=B
     * or TRANS(A)*X=B
     * Here, a is the matrix, ipvt is the factorization returned from
     * dgefa(), the right-hand side is given in b and the result is returned in b.
     * transpose - true: solve TRANS(A)*X=B
     * false: solve A*X=B
     */
	public void dgesl(double[][] a, int n, int[] ipvt, double[] b,
                  boolean transpose) {
      double t;
      int nm1;

      if (n == 0)
        return ;

      if (!transpose) {
        //  SOLVE  A*X=B -- solve L system first
        nm1 = n-1;
        for (int k=0; k<nm1; k++) {

          // interchange matrix rows
          t=b[(int)ipvt[k]];
          if (ipvt[k] != k) {
            b[(int)ipvt[k]] = b[k];
            b[k] = t;
          }

          // eliminate the entries after row k
          daxpy(n-k-1, t, a[k], k+1, b, k+1);
        }                   // END K-STEP
        // now solve U * X = Y
        for (int k=( n-1); k != 0; k--)   {
          b[k] = b[k]/a[k][k];
          t=-b[k];

          daxpy(k,t,a[k],0,b,0);
        }                  // END K-STEP
        b[0] =  b[0] / a[0][0];
      } else { // compute TRANSPOSE(A) * X = B
        b[0] = b[0]/a[0][0];
        for (int k=1; k < n; k++) {
          t = ddot_subset(k, a[k], 0, b, 0);
          b[k] =  (b[k] - t) / a[k][k];
        }

        if (n > 1) {
          // The post-decrement test visits k = n-2 down to 0, undoing the pivots in reverse order.
          for (int k = n-1 ; k-- != 0 ; ) {
            // UPPER DIAGONAL ELEMENT
            b[k] += ddot_subset( n - k - 1 , a[k], k+1 , b, k+1 );
            // ZERO COLUMN ELEMENT
            int ell = ipvt[k];
            if (ell != k) {
              t=b[ell];
              b[ell] = b[k];
              b[k] = t;
            }
          } //  FOR K STEP
        }

      }               // END : LSOLVE,LLTSOLVE
	} // END DGESL

    /** <BLOCKQUOTE> daxpy adds a multiple k of one array x[xOffset,n]
     * to another array: y[yOffset,n] = y[yOffset,n]+k*x[xOffset,n];
	 * n:		# of iterations
	 * k:		constant
	 * x:		first array
	 * xOffset:	starting position in x
	 * y:		second array
	 * yOffset:	starting position in y */

	public void daxpy(int n, double k, double[] x, int xOffset, double[] y,
	int yOffset) {
      for (int i=0; i<n; i++) {
        // y+kx
        y[yOffset + i] = y[yOffset + i] + k * x[xOffset + i];
      }
    }

    /** <BLOCKQUOTE> ddot calculates the dot product between n entries of 2 arrays
	 * of type double. */
	public double ddot_subset(int n, double[] x, int xOffset, double[] y,
                 int yOffset) {
      double temp = 0;
      for (int i=0; i<n; i++)
        temp += x[i + xOffset] * y[i + yOffset];
      return temp;
	}

    /** <BLOCKQUOTE> Scale n entries of row "row", starting at column "col",
     * by a constant.</BLOCKQUOTE> */
	public void dscal(int n, double k, double[][] x, int row, int col) {
		for (int i=0; i<n; i++)
			x[row][col + i] *= k;
	}

    /** Computes prod = u cross v.*/
	public void cross3(double[] u, double[] v, double[] prod) {
      prod[0] = u[1]*v[2]- v[1]*u[2];
      prod[1] =-u[0]*v[2]+ v[0]*u[2];
      prod[2] = u[0]*v[1]- v[0]*u[1];
	}

    /** Returns the l2 norm of a triple */
	public double dnorm3(double[] u) {
      return Math.sqrt( u[0]*u[0]+u[1]*u[1]+u[2]*u[2] );
	}

    /** Returns the l2 norm of a pair */
	public double dnorm2(double[] u) {
      return Math.sqrt( u[0]*u[0]+u[1]*u[1]);
	}

    /** Returns dot product of two triples */
	public double dot3(double[] u, double[] v) {
		return u[0]*v[0]+u[1]*v[1]+u[2]*v[2];
	}
}
