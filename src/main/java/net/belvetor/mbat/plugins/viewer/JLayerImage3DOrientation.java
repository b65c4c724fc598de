/*
 * Tracks a 3D view orientation as a 4x4 OpenGL-style matrix and converts signed axis codes (±1,
 * ±2, ±3 for x, y, z) from model to world directions. orientationRotate and orientationMirror fold
 * a rotation or axis flip into the inverse matrix through the GL modelview stack, and
 * orientationReset copies the base matrix back in; all three mark every axis dirty.
 * convertModelToWorldAxis transforms a unit axis by the inverse matrix, snaps it to a signed world
 * axis and caches it per unsigned axis until the next change. Per-plane horizontal/vertical axis
 * pairs, set from presets or directly, are mapped to world axes through that same conversion.
 */
package net.belvetor.mbat.plugins.viewer;

import talraRix.util.dlUtils;
import talraRix.util.dluVector3f;

import java.util.HashMap;

import javax.media.opengl.GL;

public
class
	JLayerImage3DOrientation
{
	/**
	 * Column-major 16-value array read and written through glLoadMatrixf and glGetFloatv; every
	 * rotate, mirror or reset rewrites it in place.
	 */
	private float[] m_pMatrixOrientationInverse = new float[16]; //format is the transpose of  roation matrices used in openGL => UNDO rotations.
    private HashMap<Integer, PlaneAxes> m_hashmapPlaneAxes = new HashMap<Integer, PlaneAxes>(); //<AXIS_orthogonal, axes>
    /**
     * For each unsigned model axis, holds the world axis its positive direction maps to; a
     * negative query flips the sign. An entry is used only while the matching dirty flag is false.
     */
    private HashMap<Integer, Integer> m_hashmapModelAxisCache = new HashMap<Integer, Integer>(); //<AXIS_model, AXIS_world>
    /**
     * A true flag makes convertModelToWorldAxis recompute that axis; index 0 is reached only by a
     * model axis of 0.
     */
    private boolean [] m_pIsDirty = new boolean [4]; //indexed by unsigned axis 0..3
    private float[] m_pMatrixOrientationBase = new float[16]; //defines starting orientation; copied into the inverse matrix by orientationReset

	public static enum ORIENTATION_EVENT
	{
		ROTATE_LEFT,
		ROTATE_RIGHT,
		PITCH_UP,
		PITCH_DOWN,
		ROLL_RIGHT,
		ROLL_LEFT,
		RESET
	}
	
    public static enum ORIENTATION_VIEWS
    {
        CORONAL_FROM_FRONT,
    	CORONAL_FROM_BACK,
    	SAGITTAL_FROM_RIGHT,
    	SAGITTAL_FROM_LEFT,
    	TRANSVERSE_FROM_TOP_ANTERIOR_DOWN,
    	TRANSVERSE_FROM_TOP_ANTERIOR_UP,
    	TRANSVERSE_FROM_BOTTOM_ANTERIOR_UP
    }

	public
	JLayerImage3DOrientation() 
	{
        //initialize PlaneAxes (0: coronal, 1: sagittal, 2: transverse)
		setOrthogonalPlaneAxesPreset(0, ORIENTATION_VIEWS.CORONAL_FROM_BACK);
		setOrthogonalPlaneAxesPreset(1, ORIENTATION_VIEWS.SAGITTAL_FROM_LEFT);
		setOrthogonalPlaneAxesPreset(2, ORIENTATION_VIEWS.TRANSVERSE_FROM_TOP_ANTERIOR_UP);
	
		//initialize base orientation matrix (identity) used by orientationReset
        for (int i=0;i<4;i++)
        {
   			for (int j=0;j<4;j++)
   			{
    			// Index i+4*j is column-major, matching OpenGL; for the identity the layout makes
    			// no difference.
    			m_pMatrixOrientationBase[i+4*j]=(i==j)?(float) 1.0:(float) 0.0;
   			}
        }
		// Must follow the loop above: reset copies the base, which would otherwise still be all
		// zeros.
		orientationReset();        
	}
	
	
//get/set
    
    /**
     * set ensure that ALL axes will be re-computed when needed
     * @param bIsDirty
     */
    public void setIsDirty(boolean bIsDirty)
    {
        for (int i=0;i<4;i++)
        {
            m_pIsDirty[i] = bIsDirty;
        }
    }

    /**
     * Indices outside 0..3 are ignored. Clearing a flag before that axis has a cache entry makes
     * the next conversion unbox null and throw NullPointerException.
     */
    public void setIsDirty(int nAxis, boolean bIsDirty)
    {
        if (nAxis<0 || nAxis>3) { return; }
        m_pIsDirty[nAxis] = bIsDirty;
    }
    
    public boolean getIsDirty(int nAxis)
    {
        // Out-of-range axes report dirty, so the conversion never reads the cache for them.
        if (nAxis<0 || nAxis>3) { return true; }
        return m_pIsDirty[nAxis];
    }

	/**
	 * Returns the live array, not a copy; writing into it bypasses the dirty flags, so cached axes
	 * stay stale until setIsDirty(true).
	 */
	public float[]
	getMatrixOrientationInverse()
	{
		return m_pMatrixOrientationInverse;
	}

    public float[]
	getMatrixOrientationBase()
	{
		return m_pMatrixOrientationBase;
	}

    public void
	setMatrixOrientationBase(float pMatrix[])
	{
		// Keeps the caller's array by reference without resetting; it needs at least 16 values,
		// and the orientation changes only at the next orientationReset.
		m_pMatrixOrientationBase = pMatrix;
	}

    /**
     *
     * @param nAxis must be one of AXIS_CORONAL, AXIS_SAGTTIAL, AXIS_TRANSVERSE
     * @return can return null if not set
     */
    public PlaneAxes getOrthogonalPlaneAxes(int nAxis)
    {      
        return  m_hashmapPlaneAxes.get(nAxis);
    }
    
    /**
     * Unlike the preset setter, accepts any plane key and axis codes without checking.
     */
    public void setOrthogonalPlaneAxes(int nPlane, int nAxisHorizontal, int nAxisVertical)
    {
        PlaneAxes planeAxes = m_hashmapPlaneAxes.get(nPlane);
        if (planeAxes == null)
        {
            planeAxes = new PlaneAxes();
            m_hashmapPlaneAxes.put(nPlane, planeAxes);
        }
        planeAxes.setAxisHorizontal(nAxisHorizontal);
        planeAxes.setAxisVertical(nAxisVertical);
    }
    
    /**
     *
     * @param nPlane must be one of AXIS_CORONAL, AXIS_SAGTTIAL, AXIS_TRANSVERSE
     * @throws IllegalArgumentException
     */
    public void
	setOrthogonalPlaneAxesPreset(int nPlane, ORIENTATION_VIEWS view) throws IllegalArgumentException
    {
        // Validation comes before the lookup, so a bad plane index never creates a map entry.
        if (!(nPlane==0 ||
            nPlane==1 ||
            nPlane==2)) { throw new IllegalArgumentException("Expecting one of AXIS_CORONAL, AXIS_SAGITTAL, AXIS_TRANSVERSE; got nPlane= " + nPlane); }

        PlaneAxes planeAxes = m_hashmapPlaneAxes.get(nPlane);
        if (planeAxes == null)
        {
            planeAxes = new PlaneAxes();
            m_hashmapPlaneAxes.put(nPlane, planeAxes);
        }
        // A null view throws NullPointerException from the enum switch. Codes are signed: 1 is x,
        // 2 is y, 3 is z, and a minus sign reverses direction; SAGITTAL_FROM_LEFT gives horizontal
        // -2, vertical 3.
        switch (view)
        {
            case CORONAL_FROM_FRONT: //front
            {  
                planeAxes.setAxisHorizontal(-1);
                planeAxes.setAxisVertical(3);
            }
            break;
            case CORONAL_FROM_BACK: //back
            {    
                planeAxes.setAxisHorizontal(1);
                planeAxes.setAxisVertical(3);
             }
            break;

            case SAGITTAL_FROM_RIGHT: //from right
            {
                planeAxes.setAxisHorizontal(2);
                planeAxes.setAxisVertical(3);
            }
            break;
            case SAGITTAL_FROM_LEFT: //from left
            {      
                planeAxes.setAxisHorizontal(-2);
                planeAxes.setAxisVertical(3);
            }
            break;
            case TRANSVERSE_FROM_TOP_ANTERIOR_DOWN: //from top: anterior points down
            {
                planeAxes.setAxisHorizontal(-1);
                planeAxes.setAxisVertical(-2);
            }
            break;
            case TRANSVERSE_FROM_TOP_ANTERIOR_UP: //from top: anterior points up; commonly called neuro radiological
            {  
                planeAxes.setAxisHorizontal(1);
                planeAxes.setAxisVertical(2);
            }
            break;
            case TRANSVERSE_FROM_BOTTOM_ANTERIOR_UP: //from bottom: anterior points up
            {
                planeAxes.setAxisHorizontal(-1);
                planeAxes.setAxisVertical(2);
            }
            break;
        } 
    }
/**
 * Converts nAxis (must be one of AXIS_CORONAL, AXIS_SAGTTIAL, AXIS_TRANSVERSE) into world planes
 * @param planeAxesOut return parameter, must be allocated
 * @param nAxis
 */
    public void
    convertOrthogonalPlaneToWorldPlaneAxes(PlaneAxes planeAxesOut, int nAxis) throws IllegalArgumentException
    {
        PlaneAxes planeAxes = getOrthogonalPlaneAxes(nAxis);
        if (planeAxes==null)
        { throw new IllegalArgumentException("Expecting one of AXIS_CORONAL, AXIS_SAGTTIAL, AXIS_TRANSVERSE or PlaneAxes not defined for axis; got nAxis= " + nAxis);}
        planeAxesOut.setAxisHorizontal(
                this.convertModelToWorldAxis(planeAxes.getAxisHorizontal()));
        planeAxesOut.setAxisVertical(
                this.convertModelToWorldAxis(planeAxes.getAxisVertical()));
    }

/**
 * Converts nAxisModel (one of +/-1, +/-2, +/-3) into the signed world axis; returns 0 if the result is not an axis
 * @param nAxisModel
 */
    public int
    convertModelToWorldAxis(int nAxisModel)
    {
        // Positive and negative queries share one slot: -1 and 1 both use key 1.
        int nAxisModelCache = Math.abs(nAxisModel); //cache entries have unsigned keys
        if (!this.getIsDirty(nAxisModelCache))
        {
            int nSign = (nAxisModel>0)?+1:-1;
            // If the slot for 1 holds -2, model 1 returns -2 and model -1 returns 2.
            return  nSign * m_hashmapModelAxisCache.get(nAxisModelCache);
        }
    
        // For codes outside ±1..±3 no branch sets a component, so the vector stays zero.
        dluVector3f vAxis = new dluVector3f(0,0,0);
        if (nAxisModel==1) vAxis.x =+1;
        else if (nAxisModel==-1) vAxis.x =-1;
        else if (nAxisModel==2) vAxis.y =+1;
        else if (nAxisModel==-2) vAxis.y =-1;
        else if (nAxisModel==3) vAxis.z =+1;
        else if (nAxisModel==-3) vAxis.z =-1;
        dlUtils.dluTransformVector3f(vAxis, vAxis, m_pMatrixOrientationInverse);
        vAxis.normalize();
        //for now round rotation matrix to 1 or 0 ONLY
        vAxis.x = java.lang.Math.round(vAxis.x);
        vAxis.y = java.lang.Math.round(vAxis.y);
        vAxis.z = java.lang.Math.round(vAxis.z);
        int nAxisOut = 0;

        if (Math.abs(vAxis.x)==1 && vAxis.y==0 && vAxis.z ==0)
            nAxisOut = (int) (vAxis.x * 1);
        else if (Math.abs(vAxis.y)==1 && vAxis.x==0 && vAxis.z ==0)
            nAxisOut = (int) (vAxis.y * 2);
        else if (Math.abs(vAxis.z)==1 && vAxis.x==0 && vAxis.y ==0)
            nAxisOut = (int) (vAxis.z * 3);

        if (nAxisOut!=0)
        {
            // The cache keeps the result for the positive direction: model -1 mapping to world 2
            // stores -2 under key 1.
            int nFlip = (nAxisModel>0)?+1:-1;
            m_hashmapModelAxisCache.put(nAxisModelCache, nAxisOut * nFlip);
            setIsDirty(nAxisModelCache,false);
            return nAxisOut;
        }

        // On failure nothing is cached and the flag stays dirty, so the next call recomputes.
        System.err.println("convertModelToWorldAxis:: nAxis= " + nAxisModel + " uknown axis= " + vAxis.x + "," + vAxis.y + "," + vAxis.z);
        new Exception().printStackTrace();
        return 0;
    }

//methods used by paintGL

	/**
	 * compute the inverse matrix from matrix rotation angles...
	 */
	public void orientationRotate(GL gl, float fAngle, float x, float y, float z)
	{
        // Works on a pushed copy of the modelview matrix so glPopMatrix restores the caller's
        // transform; needs a current GL context.
        gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();
				gl.glLoadMatrixf(m_pMatrixOrientationInverse,0); 
				// glRotatef post-multiplies the loaded matrix, so the negated rotation is applied
				// after all earlier steps.
				gl.glRotatef(-fAngle, x, y, z);
				gl.glGetFloatv(GL.GL_MODELVIEW_MATRIX, m_pMatrixOrientationInverse, 0);
		gl.glPopMatrix();
        // Any cached axis may have changed, so every flag is set.
        setIsDirty(true);
	}

	public void orientationMirror(GL gl, int nAxis)
	{
		dluVector3f vScale = new dluVector3f(1,1,1);
		// Only 1, 2 or 3 flip an axis; any other value, negative codes included, leaves the scale
		// at 1 and the matrix unchanged, though the flags are still set dirty.
		switch (nAxis)
		{
			case 1: vScale.x=-1; break;
			case 2: vScale.y=-1; break;
			case 3: vScale.z=-1; break;
		}

        gl.glMatrixMode(GL.GL_MODELVIEW);
		//set the opengl model view matrix to the current rotation matrix, retreive the model view matrix, reset
		gl.glPushMatrix();
				gl.glLoadMatrixf(m_pMatrixOrientationInverse,0); 
				gl.glScalef(vScale.x,vScale.y,vScale.z);
				gl.glGetFloatv(GL.GL_MODELVIEW_MATRIX, m_pMatrixOrientationInverse, 0);
		gl.glPopMatrix();
        setIsDirty(true);
	}

    public void orientationReset()
	{
		// Copies values rather than sharing the base array, so later rotations write only the
		// inverse matrix.
		for (int i=0;i<16;i++)
		{
			m_pMatrixOrientationInverse[i] = m_pMatrixOrientationBase[i];
		}
        setIsDirty(true);
	}

    /**
     * Signs are dropped, so the result is the unsigned remaining axis: (-2, 3) gives 1. Equal or
     * out-of-range axes give 0.
     */
    public int getNormalAxisFromOrthogonalPlane(int nHorizontalAxis, int nVerticalAxis)
    {
        int ii = Math.abs(nHorizontalAxis);
        int jj = Math.abs(nVerticalAxis);
        if (ii==1 && jj ==2) return 3;
        if (ii==1 && jj ==3) return 2;
        if (ii==2 && jj==1) return 3;
        if (ii==2 && jj==3) return 1;
        if (ii==3 && jj==1) return 2;
        if (ii==3 && jj==2) return 1;
        return 0;
    }
    
	/**
	 * Inner non-static class, so instances need an enclosing orientation object; the no-argument
	 * constructor leaves both codes 0.
	 */
	public class PlaneAxes
	{
		private int m_nAxisHorizontal;
		private int m_nAxisVertical;

		public PlaneAxes()
		{

		}

		public PlaneAxes(int nAxisHorizontal, int nAxisVertical)
		{
			m_nAxisHorizontal = nAxisHorizontal;
			m_nAxisVertical = nAxisVertical;
		}

		public int getAxisHorizontal()
		{
			return m_nAxisHorizontal;
		}

		public int getAxisVertical()
		{
			return m_nAxisVertical;
		}

		public void setAxisHorizontal(int nAxisHorizontal)
		{
			m_nAxisHorizontal = nAxisHorizontal;
		}

		public void setAxisVertical(int nAxisVertical)
		{
			m_nAxisVertical = nAxisVertical;
		}
	}

}
