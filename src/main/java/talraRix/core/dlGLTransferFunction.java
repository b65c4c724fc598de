package talraRix.core;

import talraRix.util.dluVector3i;

import java.nio.ByteBuffer;
import java.util.Vector;

import javax.media.opengl.GL;

public class dlGLTransferFunction 
{
    
    private int m_nTransferFuncTextureID;
    private int m_nPBOTransferFuncTexture;
    private int m_nLevels;
    private int m_nBytesPerTexel;
    private byte[] m_pTransferFuncTexels;
    private PRESET m_nPresetTransferFunc;
    
    public enum PRESET
    {
        GREYSCALE
        {
            @Override
            public String toString() {
                return "Greyscale";
            }
        },
        
        JET
        {
            @Override
            public String toString() {
                return "Jet";
            }
        },
        
        HOT
        {
            @Override
            public String toString() {
                return "Hot";
            }
        },
        
        COOL
        {
            @Override
            public String toString() {
                return "Cool";
            }
        },
        
        HSV
        {
            @Override
            public String toString() {
                return "HSV";
            }
        }            
    };
    
    /**
     * Base for color and alpha stops. Position plus the easing and interval rules that apply when
     * this stop is the upper end of a span.
     */
    protected static class SStop
    {
        // Stop position (range is 0-1)
        public float   fPercentage = 0.0f;
        
        public enum STOPAT
        {
            LUMINANCE,
            PERCENTAGE
        };
        // How the stop position is measured
        public STOPAT         nStopType = STOPAT.PERCENTAGE;
        
        public enum INTERP
        {
            LINEAR,
            INVSQUARE,
            EDECAY,
            EGROW
        };
        // What type of interpolation method to use
        public INTERP         nInterpolationType = INTERP.LINEAR;
        
        public enum INTERVAL
        {
            CLOSED,
            ROLLOVER
        };
        // What type interval
        public INTERVAL       nIntervalType = INTERVAL.ROLLOVER;
    };
    
    /**
     * Inner class, so it needs an enclosing dlGLTransferFunction instance.
     */
    protected class SColorStop extends SStop
    {
        // Stop Color
        public dluVector3i       vColor = new dluVector3i();

        public SColorStop() 
        { 
        }
        
        public SColorStop(float Percentage, dluVector3i Color, INTERP InterpolationType, INTERVAL intervalType)
        {
            fPercentage = Percentage;
            setColor(Color);
            nInterpolationType = InterpolationType;
            nIntervalType = intervalType;
        }
        
        /**
         * Copies components, so later changes to the argument do not affect the stop.
         */
        public void setColor(dluVector3i Color)
        {
            vColor.x = Color.x;
            vColor.y = Color.y;
            vColor.z = Color.z;
        }
    };
    
    protected class SAlphaStop extends SStop
    {
        // Stop alpha value
        public float           fAlpha;

        public SAlphaStop() 
        { 
            // Alpha uses the 0..255 scale, as the presets show, not 0..1.
            fAlpha = 0.0f; 
        }
        
        public SAlphaStop(float Percentage, float Alpha, INTERP InterpolationType, INTERVAL intervalType)
        {
            fPercentage = Percentage;
            fAlpha = Alpha;
            nInterpolationType = InterpolationType;
            nIntervalType = intervalType;
        }        
    };         
        
    
    // Container of transfer function color stops.
    private Vector<SColorStop>            m_vColorStops = new Vector<SColorStop>();
    // Container of transfer function alpha stops.
    private Vector<SAlphaStop>            m_vAlphaStops = new Vector<SAlphaStop>();            

    public dlGLTransferFunction(int nLevels)
    {
        m_nLevels = nLevels;
        // RGBA, one byte per channel; every texel offset below is level * 4.
        m_nBytesPerTexel = 4; // 4 channels
    }   
    
    /**
     * Frees both GL names. GL ignores name 0, so this can run even if loading never happened.
     */
    public void dispose(GL gl)
    {
        int[] tmp = new int[1];
        tmp[0] = m_nTransferFuncTextureID;
        gl.glDeleteTextures(1, tmp, 0);        
        tmp[0] = m_nPBOTransferFuncTexture;
        gl.glDeleteBuffers(1, tmp, 0);
    }
    
     /**
     * GetTextureID
     *
     * Gets the transfer function texture id
     *  
     * @return transfer function texture id
     * @see LoadTransferFuncTexture
     */    
    public int GetTextureID()
    {
        return m_nTransferFuncTextureID;
    }    
    
    /**
     * LoadTransferFuncTexture
     *
     * Pre-loads the trasfer function color texture to memory
     * 
     * @param gl GL context
     * @param glTextureParams Transfer texture parameters
     * @return true if successful
     * @see UpdateTransferFuncToVideoMemory
     */
    public boolean LoadTransferFuncTexture(GL gl, dlGLTexture3DParameters glTextureParams)
    {
        // Check for extensions
        if (!gl.isExtensionAvailable("GL_ARB_pixel_buffer_object"))
            return false;

        // Unpack alignment of 1 to avoid texel misalignment
        gl.glPushClientAttrib(gl.GL_CLIENT_PIXEL_STORE_BIT);
        // Alignment 1 keeps 4-byte texels tightly packed. Push and pop restore the caller's pixel
        // store state.
        gl.glPixelStorei(gl.GL_UNPACK_ALIGNMENT, 1);

        // Generate and bind 1D texture
        int[] tmp = new int[1];
        gl.glGenTextures(1, tmp, 0);
        m_nTransferFuncTextureID = tmp[0];
        gl.glBindTexture(gl.GL_TEXTURE_1D, m_nTransferFuncTextureID);

        // generate pixel buffer objects (PBOs)
        tmp[0] = 0;
        gl.glGenBuffers(1, tmp, 0);
        m_nPBOTransferFuncTexture = tmp[0];
        tmp = null;
        gl.glBindBufferARB(gl.GL_PIXEL_UNPACK_BUFFER_EXT, m_nPBOTransferFuncTexture);
               
        m_pTransferFuncTexels = new byte[m_nLevels*m_nBytesPerTexel];
        
        int i=0;
        // The byte array holds m_nLevels texels of 4 bytes each (RGBA), filled as an initial ramp
        // until real stops are applied.
        while (i < m_nLevels*4)
        {
            // The index is taken before i++ and the value after it. Texel 0 therefore gets red 1
            // and texel 1 gets red 5.
            m_pTransferFuncTexels[i++] = (byte)i;
            m_pTransferFuncTexels[i++] = (byte)0;
            m_pTransferFuncTexels[i++] = (byte)0;
            m_pTransferFuncTexels[i++] = (byte)255;
        }

        // set PBO unpack buffer and buffer data
        gl.glBufferData(gl.GL_PIXEL_UNPACK_BUFFER_EXT, m_nLevels * m_nBytesPerTexel, ByteBuffer.wrap(m_pTransferFuncTexels), gl.GL_DYNAMIC_READ);
        
        // The trailing 0L is a byte offset into the bound PBO, not a client pointer.
        gl.glTexImage1D(gl.GL_TEXTURE_1D, 0, gl.GL_RGBA, m_nLevels, 0, gl.GL_RGBA, gl.GL_BYTE, 0L);

        gl.glTexParameteri(gl.GL_TEXTURE_1D, gl.GL_TEXTURE_MIN_FILTER, glTextureParams.eMinFilter);
        gl.glTexParameteri(gl.GL_TEXTURE_1D, gl.GL_TEXTURE_MAG_FILTER, glTextureParams.eMagFilter);
        gl.glTexParameteri(gl.GL_TEXTURE_1D, gl.GL_TEXTURE_WRAP_R, glTextureParams.eWrapR);
        gl.glTexParameteri(gl.GL_TEXTURE_1D, gl.GL_TEXTURE_WRAP_S, glTextureParams.eWrapS);    

        // Unbinds the PBO so later pixel uploads elsewhere read client memory instead of treating
        // pointers as PBO offsets.
        gl.glBindBufferARB(gl.GL_PIXEL_UNPACK_BUFFER_EXT, 0);
        
        gl.glPopClientAttrib();
        
        return true;
    }    
    
    /**
     * UpdateTransferFuncToVideoMemory
     *
     * Updates the trasfer function color levels to memory
     * 
     * @param gl GL context
     * @return true if successful
     * @see LoadTransferFuncTexture
     */
    public boolean UpdateTransferFuncToVideoMemory(GL gl)
    {
        if (m_pTransferFuncTexels == null)
            return false;
        
        // Pixel Buffer Objects (PBOs)
        gl.glPushClientAttrib(gl.GL_CLIENT_PIXEL_STORE_BIT);
        gl.glBindTexture(gl.GL_TEXTURE_1D, m_nTransferFuncTextureID);

        // Unpack and pack alignment of 1 to avoid texel misalignment
        gl.glPixelStorei(gl.GL_UNPACK_ALIGNMENT, 1);
        // Pack alignment is set too; both alignments are restored by the pop.
        gl.glPixelStorei(gl.GL_PACK_ALIGNMENT, 1);

        // Bind the PBO buffer and set the buffer data
        // Specify that our color comes from the PBO
        // 0 indicates that the parameter is an offset into the PBO
        gl.glBindBuffer(gl.GL_PIXEL_UNPACK_BUFFER_EXT, m_nPBOTransferFuncTexture);
        // Copies the whole CPU texel array into the PBO, then the texture is refreshed from it.
        gl.glBufferSubData(gl.GL_PIXEL_UNPACK_BUFFER_EXT, 0, m_nLevels * 4 , ByteBuffer.wrap(m_pTransferFuncTexels));
        // Load or update subtexture
        gl.glTexSubImage1D(gl.GL_TEXTURE_1D, 0, 0, m_nLevels, gl.GL_RGBA, gl.GL_UNSIGNED_BYTE, 0L);
        gl.glBindBuffer(gl.GL_PIXEL_UNPACK_BUFFER_EXT, 0);
        gl.glPopClientAttrib();
        
        return true;
    }    
    
    /**
     * SetLevelColorAlpha
     *
     * Sets the current color level to r,g,b,a
     * 
     * @param gl GL context
     * @param nLevel Current level to adjust
     * @param r red value
     * @param g green value
     * @param b blue value
     * @param a alpha value
     */    
    public void SetLevelColorAlpha(GL gl, int nLevel, byte r, byte g, byte b, byte a)
    {
        // Levels at or above m_nLevels are ignored.
        if (nLevel >= m_nLevels)
            return;

        gl.glPushClientAttrib(gl.GL_CLIENT_PIXEL_STORE_BIT);
        gl.glPixelStorei(gl.GL_UNPACK_ALIGNMENT, 1);

        gl.glBindTexture(gl.GL_TEXTURE_1D, m_nTransferFuncTextureID);

       // Offset of the level in the buffer
        int nOffset = nLevel * m_nBytesPerTexel;     

        // Bind the PBO buffer and set the buffer data
        gl.glBindBuffer(gl.GL_PIXEL_UNPACK_BUFFER_EXT, m_nPBOTransferFuncTexture);            
     
       // Set the buffer data
        int nSize = 4;            

        // Create array
        byte[] pData = new byte[nSize];                

        pData[0] = r;
        pData[1] = g;
        pData[2] = b;
        pData[3] = a;

        // Writes only the PBO. m_pTransferFuncTexels is left unchanged, so a later
        // UpdateTransferFuncToVideoMemory overwrites this level.
        gl.glBufferSubData(gl.GL_PIXEL_UNPACK_BUFFER_EXT, nOffset, nSize, ByteBuffer.wrap(pData));                

        pData = null;                    

        // Load or update subtexture
        gl.glTexSubImage1D(gl.GL_TEXTURE_1D, 0, 0, m_nLevels, gl.GL_RGBA, gl.GL_UNSIGNED_BYTE, 0L);

        gl.glBindBuffer(gl.GL_PIXEL_UNPACK_BUFFER_EXT, 0);

        gl.glPopClientAttrib();
    }    
    
    /**
     * Reads the level's colour into vColor and returns its alpha.
     */
    public byte GetLevelColorAlpha(GL gl, int nLevel, dluVector3i vColor)
    {
        gl.glPushClientAttrib(gl.GL_CLIENT_PIXEL_STORE_BIT);
        gl.glPixelStorei(gl.GL_UNPACK_ALIGNMENT, 1);

        gl.glBindTexture(gl.GL_TEXTURE_1D, m_nTransferFuncTextureID);
       // Bind the PBO buffer
        gl.glBindBuffer(gl.GL_PIXEL_UNPACK_BUFFER_EXT, m_nPBOTransferFuncTexture);

       // init array of data
        int nOffset = nLevel * m_nBytesPerTexel;  
        int nSize = 4;
        byte[] pData = new byte[nSize];

        // Reads 4 bytes back from the PBO at this level's offset.
        gl.glGetBufferSubData(gl.GL_PIXEL_UNPACK_BUFFER_EXT, nOffset, nSize, ByteBuffer.wrap(pData));   
        // Java bytes are signed, so channel values above 127 come back negative; 255 reads as -1.
        vColor.x = pData[0];
        vColor.y = pData[1];
        vColor.z = pData[2];
        byte a = pData[3];
        pData = null;
        gl.glBindBuffer(gl.GL_PIXEL_UNPACK_BUFFER_EXT, 0);

        gl.glPopClientAttrib();
        return a;
    }
    
    public PRESET GetPresetTransferFunc()
    {
        return m_nPresetTransferFunc;
    }
    
    /**
     * Each preset replaces all stops and records the preset. Alpha is a constant 255 in every
     * preset.
     */
    public void SetPresetTransferFunc(PRESET nType)
    {
        if (nType == PRESET.GREYSCALE)
        {
            // Clear current stops
            ClearColorStops();
            ClearAlphaStops();               

            // Setup Alpha stops
            SAlphaStop pAlphaStop = new SAlphaStop(0.0f,255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);
            pAlphaStop = new SAlphaStop(1.0f,255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);

            // Setup color stops
            SColorStop pColorStop = new SColorStop(0.0f,new dluVector3i(0,0,0),SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(1.0f,new dluVector3i(255,255,255),SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);  
            
            m_nPresetTransferFunc = nType;
        }
        if (nType == PRESET.JET)
        {
            // Clear current stops
            ClearColorStops();
            ClearAlphaStops();                

            // Setup Alpha stops
            SAlphaStop pAlphaStop = new SAlphaStop(0.0f,255.0f,SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);
            pAlphaStop = new SAlphaStop(1.0f,255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);

            // Setup color stops
            SColorStop pColorStop = new SColorStop(0.0f, new dluVector3i(0,0,131), SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(0.125f,new dluVector3i(0,0,255),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);  
            pColorStop = new SColorStop(0.375f,new dluVector3i(0,255,255),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);  
            pColorStop = new SColorStop(0.625f,new dluVector3i(255,255,0),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(0.875f,new dluVector3i(255,0,0),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(1.0f,new dluVector3i(127,0,0),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            
            m_nPresetTransferFunc = nType;
        }
        else if (nType == PRESET.HOT)
        {
            // Clear current stops
            ClearColorStops();
            ClearAlphaStops();                

            // Setup Alpha Stops
            SAlphaStop pAlphaStop = new SAlphaStop(0.0f,255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);
            pAlphaStop = new SAlphaStop(1.0f,255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);

            // Setup color stops
            SColorStop pColorStop = new SColorStop(0.0f, new dluVector3i(32,0,0), SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            // 96/255 ≈ 0.376 and 192/255 ≈ 0.753 split HOT into thirds of the byte range.
            pColorStop = new SColorStop((96.0f/255.0f),new dluVector3i(255,0,0),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);  
            pColorStop = new SColorStop((192.0f/255.0f),new dluVector3i(255,255,0),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);  
            pColorStop = new SColorStop(1.0f,new dluVector3i(255,255,255),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            
            m_nPresetTransferFunc = nType;            
        }
        else if (nType == PRESET.COOL)
        {
          // Clear current stops
          ClearColorStops();
          ClearAlphaStops();                

          // Setup Alpha stops
          SAlphaStop pAlphaStop = new SAlphaStop(0.0f, 255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
          AddAlphaStop(pAlphaStop);
          pAlphaStop = new SAlphaStop(1.0f, 255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
          AddAlphaStop(pAlphaStop);

          // Setup color stops
          SColorStop pColorStop = new SColorStop(0.0f, new dluVector3i(0,255,255), SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
          AddColorStop(pColorStop);
          pColorStop = new SColorStop(1.0f,new dluVector3i(255,0,255),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
          AddColorStop(pColorStop);  
          
          m_nPresetTransferFunc = nType;          
        }
        else if (nType == PRESET.HSV)
        {
            // Clear current stops
            ClearColorStops();
            ClearAlphaStops();                

            // Setup Alpha stops
            SAlphaStop pAlphaStop = new SAlphaStop(0.0f,255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);
            pAlphaStop = new SAlphaStop(1.0f,255.0f, SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddAlphaStop(pAlphaStop);

            // Setup color stops
            SColorStop pColorStop = new SColorStop(0.0f, new dluVector3i(255,0,0), SStop.INTERP.LINEAR, SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            // Positions are multiples of 1/256, e.g. 43/256 = 0.16796875.
            pColorStop = new SColorStop(0.16796875f,new dluVector3i(255,251,0),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);  
            pColorStop = new SColorStop(0.33984375f,new dluVector3i(0,255,0),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(0.50390625f,new dluVector3i(0,255,255),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(0.671875f,new dluVector3i(0,0,255),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(0.8359375f,new dluVector3i(255,0,255),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);
            pColorStop = new SColorStop(1.0f,new dluVector3i(255,0,5),SStop.INTERP.LINEAR,SStop.INTERVAL.ROLLOVER);
            AddColorStop(pColorStop);  
            
            m_nPresetTransferFunc = nType;            
        }
    }
    
     /**
     * AddColorStop
     *
     * Adds a color stop to the container
     * 
     * @param pColorStop Color stop to add
     */
    public int AddColorStop(SColorStop pColorStop)
    {
        // Keeps the list sorted by ascending fPercentage, which UpdateTransferFuncTexels relies
        // on. Returns the insert index; with stops at 0, 0.5 and 1, adding 0.25 returns 1.
        int i = 0;
        for (SColorStop colorStop : m_vColorStops)
        {
            if (pColorStop.fPercentage < colorStop.fPercentage)
            {
                // Found right location so add and return
                m_vColorStops.add(i, pColorStop);
                return i; 
            }
            else if (pColorStop.fPercentage == colorStop.fPercentage)
            {
                // An equal position goes right after the first matching stop. Duplicates are
                // allowed.
                i++;
                m_vColorStops.add(i, pColorStop);
                return i; 
            }
            i++;
        }
        // Didn't find so just plop it on the end
        m_vColorStops.add(pColorStop);
        return i;
    }
        
    public boolean RemoveColorStop(SColorStop pColorStop)
    {
        // Look trough list and remove the color stop
        for (int i=0; i<m_vColorStops.size(); ++i)
        {
            SColorStop colorStop = m_vColorStops.get(i);
            // Matches by position, not by object identity. Only the first stop at that position is
            // removed.
            if (colorStop.fPercentage == pColorStop.fPercentage)
            {
                // removes the object 
                m_vColorStops.remove(i);
                return true;
            }
        }
        // didn't find it
        return false;
    }
    
    
    /**
     * AddAlphaStop
     *
     * Adds an alpha stop to the container
     * 
     * @param pAlphaStop Alpha stop to add
     */    
    public int AddAlphaStop(SAlphaStop pAlphaStop)
    {
        // Same sorted insertion as AddColorStop, applied to alpha stops.
        int i = 0;
        for (SAlphaStop alphaStop : m_vAlphaStops)
        {
            if (pAlphaStop.fPercentage < alphaStop.fPercentage)
            {
                // Found right location so add and return
                m_vAlphaStops.add(i, pAlphaStop);
                return i;
            }
            else if (pAlphaStop.fPercentage == alphaStop.fPercentage)
            {
                i++;
                m_vAlphaStops.add(i, pAlphaStop);
                return i; 
            }            
            i++;
        }
        
        // Didn't find so just plop it on the end
        m_vAlphaStops.add(pAlphaStop);
        return i;
    }
    
    public boolean RemoveAlphaStop(SAlphaStop pAlphaStop)
    {
        // Look trough list and remove the alpha stop
        for (int i=0; i<m_vAlphaStops.size(); ++i)
        {
            SAlphaStop alphaStop = m_vAlphaStops.get(i);
            // Removes the first alpha stop at the same position, whichever object it is.
            if (alphaStop.fPercentage == pAlphaStop.fPercentage)
            {                
                m_vAlphaStops.remove(i); // removes the object  
                return true;
            }
        }
        // didn't find it
        return false;
    }    
        
    public void ClearColorStops()
    {
        m_vColorStops.clear();
    }
        
    public void ClearAlphaStops()
    {
        m_vAlphaStops.clear();
    }    
    
    /**
     * UpdateTransferFuncTexels
     *
     * Updates the transfer function texel values
     */  
    public boolean UpdateTransferFuncTexels()
    {
        // The array exists only after LoadTransferFuncTexture has run.
        if (m_pTransferFuncTexels == null)
            return false;
                
        float fVal;
        int i = 0;
        int j = 0;

        // Iterate over all of the color stops
        while (i < m_nLevels && j < m_vColorStops.size())
        {
            // Maps texel index to position 0..1; with 256 levels, i=128 gives 128/255 ≈ 0.502.
            // With one level this is 0/0, which gives NaN in float.
            fVal = (float)i / (float)(m_nLevels - 1);

            // If logic to determine the end or beginning of the color stops
            if (j==0 && m_vColorStops.get(j).fPercentage!=0)
            {
                // If the first color stop is not at 0, then add color stop color leading up to the first color stop
                while ((fVal) < m_vColorStops.get(j).fPercentage)
                {                        
                    m_pTransferFuncTexels[i*m_nBytesPerTexel] = (byte)(m_vColorStops.get(j).vColor.x);
                    m_pTransferFuncTexels[i*m_nBytesPerTexel+1] = (byte)(m_vColorStops.get(j).vColor.y);
                    m_pTransferFuncTexels[i*m_nBytesPerTexel+2] = (byte)(m_vColorStops.get(j).vColor.z);
                    // Texels before the first stop take the first stop's color, so the ramp is
                    // flat up to that stop.
                    i++;
                    fVal = (float)i / (float)(m_nLevels-1);
                }
            }

            // The last stop fills every remaining texel with its color. After that i
            // equals m_nLevels, so the continue ends the outer loop.
            if (j==m_vColorStops.size()-1)
            {
                // At the last color stop, add color stop color to any texels after it
                dluVector3i vColor = m_vColorStops.get(j).vColor;
                while (i < m_nLevels)
                {
                    m_pTransferFuncTexels[i*m_nBytesPerTexel] = (byte)(vColor.x);
                    m_pTransferFuncTexels[i*m_nBytesPerTexel+1] = (byte)(vColor.y);
                    m_pTransferFuncTexels[i*m_nBytesPerTexel+2] = (byte)(vColor.z);
                    i++;
                }
                continue;
            }

            // Get the range and offset of the color stop
            float fRange = m_vColorStops.get(j+1).fPercentage-m_vColorStops.get(j).fPercentage;

            // Interpolate between two values
            while (fVal <= m_vColorStops.get(j+1).fPercentage)
            {                   
                // Local parameter within the span. For stops at 0.125 and 0.375, fVal 0.25 gives t
                // = 0.5.
                float t =   (fVal-m_vColorStops.get(j).fPercentage)/fRange;
                // The easing curve comes from the upper stop of the span, not the lower one.
                t = GetInterpolationValue(t, m_vColorStops.get(j+1).nInterpolationType);
                                    
                // Interpolate between two RGB values vA * (1 - t) + vB * t
                dluVector3i vDiff = dluVector3i.subtract(m_vColorStops.get(j+1).vColor, m_vColorStops.get(j).vColor);
                // Computes vA + (vB - vA) * t per channel. For 0 to 255 at t = 0.5 this gives
                // about 127.
                dluVector3i vColor = dluVector3i.add(m_vColorStops.get(j).vColor, dluVector3i.multiply(vDiff, t));                                        
                           
                // Only RGB is written here. Alpha in byte 3 is filled by the second loop below, so
                // the two passes are independent.
                m_pTransferFuncTexels[i*m_nBytesPerTexel] = (byte)(vColor.x);
                m_pTransferFuncTexels[i*m_nBytesPerTexel+1] = (byte)(vColor.y);
                m_pTransferFuncTexels[i*m_nBytesPerTexel+2] = (byte)(vColor.z);

                i++;
                fVal = (float)i / (float)(m_nLevels-1);
            }

            // Get the interval type
            if (m_vColorStops.get(j+1).nIntervalType==SStop.INTERVAL.CLOSED)
            {
                // Then skip the next color stop value by double incrementing j
                j+=2;
            }
            else
            {
                // Otherwise just increment by one.
                j++;
            }
        }                

        // Alpha pass restarts from texel 0, using the same walking scheme as the color pass.
        i = 0;
        j = 0;

        // Iterate over all of the alpha stops
        while (i < m_nLevels && j < m_vAlphaStops.size())
        {
            fVal = (float)i / (float)(m_nLevels - 1);

            // If logic to determine the end or beginning of the alpha stops
            if (j==0 && m_vAlphaStops.get(j).fPercentage!=0.0f)
            {
                // If the first alpha stop is not at 0, then add alpha stop alpha leading up to the first alpha stop
                while (fVal < m_vAlphaStops.get(j).fPercentage)
                {
                    m_pTransferFuncTexels[i*m_nBytesPerTexel+3] = (byte) m_vAlphaStops.get(j).fAlpha;
                    i++;
                    fVal = (float)i / (float)(m_nLevels-1);
                }
            }

            // The last alpha stop fills the rest with its alpha. The continue then ends
            // the loop, since i reaches m_nLevels.
            if (j==m_vAlphaStops.size()-1)
            {
                // at the last alpha stop, add alpha stop alpha to any texels after it
                while (i < m_nLevels)
                {
                    m_pTransferFuncTexels[i*m_nBytesPerTexel+3] = (byte) m_vAlphaStops.get(j).fAlpha;
                    i++;
                }
                continue;
            }

            // Get the range and offset of the alpha stop
            float fRange = m_vAlphaStops.get(j+1).fPercentage-m_vAlphaStops.get(j).fPercentage;

            // Interpolate between two values
            while (fVal <= m_vAlphaStops.get(j+1).fPercentage)
            {
                // Same span parameter as the color pass. For stops at 0 and 1, fVal 0.5 gives t =
                // 0.5.
                float t = (fVal-m_vAlphaStops.get(j).fPercentage)/fRange;
                t = GetInterpolationValue(t, m_vAlphaStops.get(j+1).nInterpolationType);
                
                float fAlpha = (float)(m_vAlphaStops.get(j).fAlpha + (m_vAlphaStops.get(j+1).fAlpha-m_vAlphaStops.get(j).fAlpha) * t);

                // Float to byte narrows through int, so 255.0f becomes 255 and then byte -1. The
                // stored bits are 0xFF, which the GL upload reads as 255 unsigned.
                m_pTransferFuncTexels[i*m_nBytesPerTexel+3] = (byte)(m_vAlphaStops.get(j).fAlpha + (m_vAlphaStops.get(j+1).fAlpha-m_vAlphaStops.get(j).fAlpha) * t);
                i++;
                fVal = (float)i / (float)(m_nLevels-1);
            }

            // Get the interval type
            if (m_vAlphaStops.get(j+1).nIntervalType==SStop.INTERVAL.CLOSED)
            {
                // Then skip the next alpha stop value by double incrementing j
                j+=2;
            }
            else
            {
                // Otherwise just increment by one.
                j++;
            }
        }
        
        return true;
    }
    
    /**
     * Remaps t in 0..1 by curve type. LINEAR returns t unchanged.
     */
    public float GetInterpolationValue(float t, SStop.INTERP nInterpolationType)
    {
        // Alternative control function for interpolation method
        if (nInterpolationType==SStop.INTERP.INVSQUARE)
        {
            // t = 0.5 gives 0.25, so the ramp starts slow and ends fast.
            t *= t; // Squared interpolation            
        }
        else if (nInterpolationType==SStop.INTERP.EDECAY)
        {
            // Rises fast early. t = 0 gives 0, but t = 1 gives 1 - e^-3 ≈ 0.950, so the span never
            // fully reaches the upper value.
            t = 1.0f - (float)Math.pow(Math.E, (-3.0f * t));
        }
        else if (nInterpolationType==SStop.INTERP.EGROW)
        {
            // Rises late. t = 1 gives 1, but t = 0 gives e^-3 ≈ 0.0498, so the span starts
            // slightly above the lower value.
            t = (float)Math.pow(Math.E, ((3.0f * t)-3.0f));
        }
        
        return t;
    }
}
