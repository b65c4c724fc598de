/*
 * Combines several 2D image layers, keyed by image type, into one layer that shows them side by
 * side, stacked, overlaid or in a grid, and passes most property changes on to them. The TreeMap
 * keeps the layers in ascending key order, and its first entry acts as the base layer. Getters
 * read the base layer, and translation, selection and the crosshair position go only to it.
 * display() and drawObjectID() re-derive every other layer's position from the base translation on
 * each call, and scale changes on the base are copied to the others so that all appear at the
 * base's on-screen size. loadImageSeries fills one member layer slice by slice while reporting
 * progress, and serialize/deserialize store and restore each member layer by key together with the
 * view mode.
 */
package net.belvetor.mbat.plugins.viewer;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlGLTexture2D;
import talraRix.core.dlLayerFeatures;
import talraRix.core.dlLayerImage2D;
import talraRix.core.dlLayerImage2DFeatures;

import zenlaLix.JLayer;
import zenlaLix.JViewportManager;

import ij.ImagePlus;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.opengl.GL;

import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;

/**
 * Most overrides below forward to the layers in the map rather than to inherited state. The map
 * must therefore be filled through getSynchronizedLayers, which returns the live map itself,
 * before the layer is drawn or configured.
 */
public class JLayerImage2DEmbed extends JLayerImage2D
{
    /** The view for this layer. */
    public enum DisplayView { HORIZONTAL, VERTICAL, OVERLAY, GRID, TwoxN, ThreexN };
    
    /** Synchronized layers. */
    private TreeMap<Image2DSeries.IMAGE_TYPE, JLayerImage2D> m_hashmapSynchronizedLayers;
    
    /** The view for this layer. */
    private DisplayView m_view;
    
    /** Number of images per row in grid view. **/
    private int imgPerRow = 2;

    //////////////////////////////////////////////////////////////////////////
    // constructor/destructor
    //////////////////////////////////////////////////////////////////////////
    public JLayerImage2DEmbed()
    {
        // Create member fields.
        m_hashmapSynchronizedLayers = new TreeMap<Image2DSeries.IMAGE_TYPE, JLayerImage2D>();
        // Stacked layout is the default until setView or deserialize changes it.
        m_view = DisplayView.VERTICAL;
    }

    //////////////////////////////////////////////////////////////////////////
    // accessors
    //////////////////////////////////////////////////////////////////////////
    public TreeMap<Image2DSeries.IMAGE_TYPE, JLayerImage2D> getSynchronizedLayers() { return m_hashmapSynchronizedLayers; }

    //////////////////////////////////////////////////////////////////////////
    // methods for dlJLayer
    //////////////////////////////////////////////////////////////////////////
    public void dispose( GL gl )
    {
        // dispose all synchronized layers
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.dispose(gl);

        // call super class method
        super.dispose(gl);
    }

    /**
     * Lays out and draws every synchronized layer around the base layer's translation. Keep its
     * layout code identical to drawObjectID so that picking matches what is drawn.
     */
    public void display(GL gl, int w, int h)
    {
        if (this == null)
            return;
        
        // check layers
        JLayerImage2D layerImage2DBase = getLayerBase();
        // The base layer is null when the map is empty or its first value is null; nothing is
        // drawn then.
        if (layerImage2DBase == null)
            return;

        // init
        float dx = 0, dy = 0; int row = -1, col = -1, total = 0;
        JLayerImage2D prevLayerImage2D = layerImage2DBase;
        
        // loop through synchronized layers
        try
        {
          // init
          float fWidthPrev = 0;
          float fHeightPrev = 0;
          float fWidthCur = 0;
          float fHeightCur = 0;
          // The base translation is read once, before the loop. The base is the first layer
          // visited, so with dx and dy still 0 it is placed on its own position and only the later
          // layers are offset from it.
          float fBaseX = getLayerBase().getTextureTranslation().x;
          float fBaseY = getLayerBase().getTextureTranslation().y;
  
          // values() iterates in ascending IMAGE_TYPE order, so enum declaration order fixes which
          // image comes first, second and so on in the layout.
          for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
          {
              // Layers without textures are skipped before total is counted, so they take no grid
              // cell and do not shift their neighbours.
              if (layerImage2D.getTextureNum() == 0) continue;
              
              switch (m_view) 
              { 
                // Each layer's on-screen width is its image-to-pixel factor times its texture
                // scale times its texture width in pixels.
                case HORIZONTAL:
                    // calc image size from current layer
                    fWidthCur = layerImage2D.getScaleImageToPixel().x * layerImage2D.getTextureScale().x * layerImage2D.getActiveTexture().getWidth();
    
                    // first run: iPrev = iNew
                    if (fWidthPrev == 0)
                        fWidthPrev = fWidthCur;
                    
                    // For widths 100 then 60: the first layer sits at dx 0 and dx becomes
                    // (100+100)*0.5+10 = 110. The second sits at 110, and dx grows by
                    // (100+60)*0.5+10 = 90 to 200.
                    layerImage2D.setTextureTranslation(fBaseX + dx, fBaseY); 
                    // On the first pass fWidthPrev was set equal to fWidthCur, so the first step
                    // is one full width plus the 10 unit gap.
                    dx += (fWidthPrev + fWidthCur) * 0.5f + 10;
                    break;
                // Works like HORIZONTAL, but along y with heights. For heights 80 and 80 the
                // second layer sits at dy 90.
                case VERTICAL:
                    // calc image size from current layer
                    fHeightCur = layerImage2D.getScaleImageToPixel().y * layerImage2D.getTextureScale().y * layerImage2D.getActiveTexture().getHeight();
    
                    // first run: iPrev = iNew
                    if (fHeightPrev == 0)
                      fHeightPrev = fHeightCur;
                    
                    layerImage2D.setTextureTranslation(fBaseX, fBaseY + dy); 
                    dy += (fHeightPrev + fHeightCur) * 0.5f + 10;
                    break;
                // All layers share the base position, so they draw over one another in key order.
                case OVERLAY:
                    // just place on top of each other
                    layerImage2D.setTextureTranslation(fBaseX, fBaseY); 
                    break;
                // Sizes are taken per layer because each may have a different resolution. For
                // imgPerRow 2 and layers of width 100 and height 80: the first goes to (0,0), the
                // second to dx (100+100)*0.5+10 = 110, and dy then grows by (80+80)*0.5+10 = 90,
                // so the third starts a new row at (0,90).
                case GRID:
                    // calc image size from current layer (to account for multiple datasets taken with different resolutions)
                    fWidthCur = layerImage2D.getScaleImageToPixel().x * layerImage2D.getTextureScale().x * layerImage2D.getActiveTexture().getWidth();
                    fHeightCur = layerImage2D.getScaleImageToPixel().y * layerImage2D.getTextureScale().y * layerImage2D.getActiveTexture().getHeight();
                    // place in grid, e.g. 2x2, 3x3, NB there is a light coupling between dx, dy
                    col = total%imgPerRow;
                    // each row
                    if (col == 0) 
                    { 
                        // row is counted but never read for placement; rows are placed through dy
                        // alone.
                        row++; 
                        dx = 0; // new row, start over
                    }
                    else
                        dx += (fWidthPrev + fWidthCur) * 0.5f + 10;                    
                    // displace image
                    layerImage2D.setTextureTranslation(fBaseX + dx, fBaseY + dy);
                    // aft each full width, compute new height
                    if (col == imgPerRow - 1)
                        dy += (fHeightPrev + fHeightCur) * 0.5f + 10;
                    break;
                // TwoxN and ThreexN end up here: their translations are left as they were, and the
                // layers are still drawn.
                default:
                    break;
              }
            
              // call display method
              layerImage2D.display(gl, w, h);
              // The crosshair is drawn after each layer's own image, so it lies on top of that
              // layer.
              layerImage2D.drawCrossHair(gl, w, h);
  
              // save prev sizes
              fWidthPrev = fWidthCur;
              fHeightPrev = fHeightCur;
              // Counts only layers that passed the texture check, so col = total % imgPerRow is
              // the layer's cell in its row.
              total++;
          }
        }
        catch (NullPointerException ex)
        {
            // active texture was null, skip display
        }
        catch (Exception ex)
        {
            // Both catches sit outside the loop. Any exception from a layer, such as a null active
            // texture, ends the pass and leaves the later layers undrawn for this call; exceptions
            // other than a null pointer only print their message.
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Repeats display()'s placement step for step and then draws each layer's object IDs instead
     * of its image. Both methods also set the translations, so whichever runs last leaves the same
     * positions.
     */
    public void drawObjectID(GL gl, int w, int h )
    {
        if (this == null)
            return;
      
        // check layers
        JLayerImage2D layerImage2DBase = getLayerBase();
        // With no base layer, no IDs are drawn.
        if (layerImage2DBase == null)
            return;

        // init
        float dx = 0, dy = 0; int row = -1, col = -1, total = 0;
        JLayerImage2D prevLayerImage2D = layerImage2DBase;
        
        // loop through synchronized layers
        try
        {
            // init
            float fWidthPrev = 0;
            float fHeightPrev = 0;
            float fWidthCur = 0;
            float fHeightCur = 0;
            float fBaseX = getLayerBase().getTextureTranslation().x;
            float fBaseY = getLayerBase().getTextureTranslation().y;

            for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            {
                // The same texture check as in display() keeps the grid cells aligned between the
                // two passes.
                if (layerImage2D.getTextureNum() == 0) continue;
                
                switch (m_view) 
                { 
                case HORIZONTAL:
                    // calc image size from current layer
                    fWidthCur = layerImage2D.getScaleImageToPixel().x * layerImage2D.getTextureScale().x * layerImage2D.getActiveTexture().getWidth();
    
                    // first run: iPrev = iNew
                    if (fWidthPrev == 0)
                        fWidthPrev = fWidthCur;
                    
                    layerImage2D.setTextureTranslation(fBaseX + dx, fBaseY); 
                    dx += (fWidthPrev + fWidthCur) * 0.5f + 10;
                    break;
                case VERTICAL:
                    // calc image size from current layer
                    fHeightCur = layerImage2D.getScaleImageToPixel().y * layerImage2D.getTextureScale().y * layerImage2D.getActiveTexture().getHeight();
    
                    // first run: iPrev = iNew
                    if (fHeightPrev == 0)
                      fHeightPrev = fHeightCur;
                    
                    layerImage2D.setTextureTranslation(fBaseX, fBaseY + dy); 
                    dy += (fHeightPrev + fHeightCur) * 0.5f + 10;
                    break;
                case OVERLAY:
                    // just place on top of each other
                    layerImage2D.setTextureTranslation(fBaseX, fBaseY); 
                    break;
                case GRID:
                    // calc image size from current layer (to account for multiple datasets taken with different resolutions)
                    fWidthCur = layerImage2D.getScaleImageToPixel().x * layerImage2D.getTextureScale().x * layerImage2D.getActiveTexture().getWidth();
                    fHeightCur = layerImage2D.getScaleImageToPixel().y * layerImage2D.getTextureScale().y * layerImage2D.getActiveTexture().getHeight();
                    // place in grid, e.g. 2x2, 3x3, NB there is a light coupling between dx, dy
                    col = total%imgPerRow;
                    // each row
                    if (col == 0) 
                    { 
                        row++; 
                        dx = 0; // new row, start over
                    }
                    else
                        dx += (fWidthPrev + fWidthCur) * 0.5f + 10;
                    // displace image
                    layerImage2D.setTextureTranslation(fBaseX + dx, fBaseY + dy);
                    // aft each full width, compute new height
                    if (col == imgPerRow - 1)
                        dy += (fHeightPrev + fHeightCur) * 0.5f + 10;
                    break;
                default:
                    break;
                }
                
                // call object id drawing method
                layerImage2D.drawObjectID(gl, w, h);
    
                // save prev sizes
                fWidthPrev = fWidthCur;
                fHeightPrev = fHeightCur;
                total++;
            }
        }
        catch (NullPointerException ex)
        {
          // active texture was null, skip display
        }
        catch (Exception ex)
        {
            // As in display(), an exception ends the pass for the remaining layers.
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Runs once GL is available. It turns off auto-scaling through the override below, which
     * leaves it on the base layer only when one exists.
     */
    public boolean loadPostGL()
    {
        // set to false, use relative scaling
        setAutoScaleImage(false);
        // Goes through the overridden setTextureScaleRel. Its loop re-derives every non-base
        // layer's scale from the base layer's displayed size, so all images start out the same
        // size.
        setTextureScaleRel(0, 0);
        return true;
    }
  
    //////////////////////////////////////////////////////////////////////////
    // methods for mbProperties, cascade to all synchronized layers
    //////////////////////////////////////////////////////////////////////////
    public void setOpacity(float fOpacity)
    {
        // Every member layer gets the same opacity; this layer's own inherited opacity is not set.
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setOpacity(fOpacity);
    }

    /**
     * Visibility is stored per member layer; getIsVisible reads it back as an OR across them.
     */
    public void setIsVisible(boolean bIsVisible)
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values())
            layerImage2D.setIsVisible(bIsVisible);
    }
   
    /**
     * The same slice index goes to every layer, so all member images step through slices together.
     */
    public void setActiveTextureIndex( int nIndex )
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
        {
            layerImage2D.setActiveTextureIndex(nIndex);
        }
    }

    public void setTextureIndex(int nAxis, int nIndex)
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setTextureIndex(nAxis, nIndex);
    }

    /**
     * Gives every layer the same absolute translation. For HORIZONTAL, VERTICAL, OVERLAY and GRID,
     * the next display() then moves the non-base layers back to their offsets from the base.
     */
    public void setTextureTranslation(float dx, float dy)
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setTextureTranslation(dx, dy);
    }

    /**
     * Only the base layer moves; the others follow it on the next display() or drawObjectID().
     */
    public void setTextureTranslationRel(float dx, float dy)
    {
        // check layers
        JLayerImage2D layerImage2DBase = getLayerBase();
        if (layerImage2DBase == null)
            return;
        
        // set base layer's translation;
        // the other synchronized layers are placed relative to it in display()
        layerImage2DBase.setTextureTranslationRel(dx, dy);
    }
    
    /**
     * Sets the base layer's scale, then gives each other layer a scale that makes its displayed
     * size equal the base's. The base must have an active texture, or nothing changes.
     */
    public void setTextureScale(float x, float y)
    {
          // check layers
          JLayerImage2D layerImage2DBase = getLayerBase();
          if (layerImage2DBase == null)
            return;
          
          // check active texture
          if (layerImage2DBase.getActiveTexture() == null)
          {
            return;
          }
          
          // set base layer's scale
          layerImage2DBase.setTextureScale(x, y);
          
          // scale factor for base layer
          float fWidthBase = layerImage2DBase.getScaleImageToPixel().x * layerImage2DBase.getTextureScale().x * layerImage2DBase.getActiveTexture().getWidth();
          float fHeightBase = layerImage2DBase.getScaleImageToPixel().y * layerImage2DBase.getTextureScale().y * layerImage2DBase.getActiveTexture().getHeight();
          
          // Layers that are null, are the base, or have no active texture keep their current
          // scale.
          for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
          {
              // skip NULL layers
              if (layerImage2D == null)
                  continue;
              
              // skip base layer
              if ( layerImage2DBase == layerImage2D)
                   continue;
            
              // check texture
              if (layerImage2D.getActiveTexture() == null)
                  continue;
              
              // update scale factor for current layer
              float fWidthCur = layerImage2D.getScaleImageToPixel().x * layerImage2D.getActiveTexture().getWidth();
              float fHeightCur = layerImage2D.getScaleImageToPixel().y * layerImage2D.getActiveTexture().getHeight();
              
              // scale factor
              float fScaleX = fWidthBase / fWidthCur;
              float fScaleY = fHeightBase / fHeightCur;
              
              // replicate scale transform for current layer
              layerImage2D.setTextureScale(fScaleX, fScaleY);
          }
    }

    /**
     * Same as setTextureScale, except the base layer's scale is changed relative to its current
     * value before the others are synchronized to it.
     */
    public void setTextureScaleRel(float x, float y)
    {
          // check layers
          JLayerImage2D layerImage2DBase = getLayerBase();
          if (layerImage2DBase == null)
            return;
          
          // check active texture
          if (layerImage2DBase.getActiveTexture() == null)
          {
            return;
          }
          
          // set base layer's scale
          layerImage2DBase.setTextureScaleRel(x, y);
          
          // scale factor for base layer
          float fWidthBase = layerImage2DBase.getScaleImageToPixel().x * layerImage2DBase.getTextureScale().x * layerImage2DBase.getActiveTexture().getWidth();
          float fHeightBase = layerImage2DBase.getScaleImageToPixel().y * layerImage2DBase.getTextureScale().y * layerImage2DBase.getActiveTexture().getHeight();
          
          // Unlike setTextureScale, this loop has no null check on the layers in the map.
          for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
          {
              // skip base layer
              if ( layerImage2DBase == layerImage2D)
                  continue;
            
              // check texture
              if (layerImage2D.getActiveTexture() == null)
                  continue;
              
              // update scale factor for current layer
              float fWidthCur = layerImage2D.getScaleImageToPixel().x * layerImage2D.getActiveTexture().getWidth();
              float fHeightCur = layerImage2D.getScaleImageToPixel().y * layerImage2D.getActiveTexture().getHeight();
              
              // scale factor
              float fScaleX = fWidthBase / fWidthCur;
              float fScaleY = fHeightBase / fHeightCur;
              
              // replicate scale transform for current layer
              layerImage2D.setTextureScale(fScaleX, fScaleY);
          }
    }

    /**
     * Rotation is applied to every layer independently, each about its own placement.
     */
    public void setTextureRotation(float fAngle)
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setTextureRotation(fAngle);
    }

    /**
     * Each layer adds the same relative angle to its own current rotation.
     */
    public void setTextureRotationRel(float fAngle)
    {
      for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
          layerImage2D.setTextureRotationRel(fAngle);
    }

    /**
     * Only the base layer is reset here. The other layers keep their scale and rotation; in
     * laid-out views their translation is rewritten by the next display().
     */
    public void resetTextureTransformation()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return;
        
        layerImage2D.resetTextureTransformation();
    }

    /**
     * Flips go to every member layer so that all images keep the same orientation.
     */
    public void setFlip(boolean bFlipCoronal, boolean bFlipSagittal, boolean bFlipTransverse)
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setFlip(bFlipCoronal, bFlipSagittal, bFlipTransverse);
    }

    public void setFlip(int nAxis, boolean bFlip)
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setFlip(nAxis, bFlip);
    }
    
    /**
     * All member layers switch to the same axis, keeping the views of one plane together.
     */
    public void setActiveAxis(int nAxis)
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setActiveAxis(nAxis);
    }

    /**
     * Returns true whatever the member layers do with the value.
     */
    public boolean setActiveTextureBrightness( float fBrightness )
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setActiveTextureBrightness(fBrightness);
        return true;
    }
    
    public boolean setActiveTextureContrast( float fContrast )
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setActiveTextureContrast(fContrast);
        return true;
    }

    /**
     * With no base layer this is a no-op, even though no base is needed for the loop.
     */
    public void setIsCrosshairEnabled(boolean bEnable)
    {
        if (getLayerBase() == null)
            return;
        
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setIsCrosshairEnabled(bEnable);
    }
    
    /**
     * The base layer's setting stands for the whole group.
     */
    public boolean getIsCrosshairEnabled()
    {
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return false;
        
        return layerImage2D.getIsCrosshairEnabled();
    }

    /**
     * Only the base layer's crosshair is moved.
     */
    public void setCrossHairRel(float dx, float dy)
    {
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return;
        
        layerImage2D.setCrossHairRel(dx, dy);
    }
    
    /**
     * super is called first so this layer's own ID is set even when the map is null.
     */
    public void setObjectID( int nObjectID )
    {
        super.setObjectID(nObjectID);
        
        // NULL when (de)serializing
        if( m_hashmapSynchronizedLayers == null )
            return;
        
        // Every member layer carries the group's ID, so picking on any member image maps back to
        // this layer.
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.setObjectID(nObjectID);
    }

    /**
     * Selection state is kept on the base layer only, and getIsSelected reads it back from there.
     */
    public void setIsSelected( boolean bIsSelected )
    {
       // check layers
       JLayerImage2D layerImage2D = getLayerBase();
       if (layerImage2D == null)
           return;
       
       layerImage2D.setIsSelected(bIsSelected);
    }

    /**
     * Active state is kept on the base layer only.
     */
    public void setIsActive( boolean bIsActive )
    {
       // check layers
       JLayerImage2D layerImage2D = getLayerBase();
       if (layerImage2D == null)
           return;
       
       layerImage2D.setIsActive(bIsActive);
    }

    /**
     * With no base layer it returns before super is called, so this layer's own flag is left
     * unchanged as well.
     */
    public void setAutoScaleImage(boolean bAutoRescaleImage)
    {
       // check layers
       JLayerImage2D layerImage2D = getLayerBase();
       if (layerImage2D == null)
           return;
       
       // call super method
       super.setAutoScaleImage(bAutoRescaleImage);
       
       // apply to base
       layerImage2D.setAutoScaleImage(bAutoRescaleImage);
       
       // disable for all other synchronized layers
       for( JLayerImage2D layerImage2D_ : m_hashmapSynchronizedLayers.values() )
       {
           // Only the base may auto-scale; the others get their size from the scale
           // synchronization instead.
           if (layerImage2D_ != layerImage2D)
               layerImage2D_.setAutoScaleImage(false);
       }
    }

    //////////////////////////////////////////////////////////////////////////
    // methods for mbProperties, access base layer only
    //////////////////////////////////////////////////////////////////////////
    public int getActiveAxis()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        // The getters in this section read the base layer only. They return -1, null or false when
        // there is no base layer.
        if (layerImage2D == null)
            return -1;

        return layerImage2D.getActiveAxis();
    }
    
     /**
      * All layers receive the same index through setActiveTextureIndex, so the base's index stands
      * for all of them.
      */
     public int getActiveTextureIndex()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return -1;

        return layerImage2D.getActiveTextureIndex();
    }
    
    public int getTextureIndex( int nAxis )
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return -1;

        return layerImage2D.getTextureIndex(nAxis);
    }

    /**
     * Counts the base layer's textures only; member layers may hold a different number.
     */
    public int getTextureNum()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return -1;

        return layerImage2D.getTextureNum();
    }
    
    public int getTextureNum( int nAxis)
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return -1;

        return layerImage2D.getTextureNum(nAxis);
    }
    
    /**
     * The texture returned is the base's; the other layers' active textures may differ in size.
     */
    public dlGLTexture2D getActiveTexture()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return null;

        return layerImage2D.getActiveTexture();
    }
    
    public dlLayerImage2D.TextureSlice getActiveTextureSlice()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return null;

        return layerImage2D.getActiveTextureSlice();
    }

    /**
     * Returns the base layer's object as it is.
     */
    public Point2D.Float getTextureScale()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return null;

        return layerImage2D.getTextureScale();
    }

    public Point2D.Float getScaleImageToPixel()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return null;

        return layerImage2D.getScaleImageToPixel();
    }

    /**
     * The centre is taken from the base layer alone.
     */
    public Point getCenter()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return null;

        return layerImage2D.getCenter();
    }

    public boolean getIsSelected( )
    {
       // check layers
       JLayerImage2D layerImage2D = getLayerBase();
       if (layerImage2D == null)
           return false;

       return layerImage2D.getIsSelected();
    }

    /**
     * True if at least one member layer is visible; an empty map gives false.
     */
    public boolean getIsVisible()
    {
        boolean bIsVisible = false;
        
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values())
        {
            bIsVisible |= layerImage2D.getIsVisible();
        }
        
        return bIsVisible;
    }

    /**
     * Active state is read from the base layer only.
     */
    public boolean getIsActive()
    {
        // check layers
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return false;
        
        return layerImage2D.getIsActive();
    }
    
    /**
     * Every member layer refreshes its own link state.
     */
    public void updateLinkState()
    {
        for( JLayerImage2D layerImage2D : m_hashmapSynchronizedLayers.values() )
            layerImage2D.updateLinkState();
    }

    //////////////////////////////////////////////////////////////////////////
    // methods for loading
    //////////////////////////////////////////////////////////////////////////
    protected void loadImageSeries(GL gl, JLayerImage2D layerImage2D, Image2DSeries image2DSeries,  Vector<Image2D> vImages, String sProgressBarPrefixText)
    {
        // determine active axis
        int nAxis = 0;
        // Maps the series plane to the layer axis: SAGITTAL 1, CORONAL 0, TRANSVERSE 2. Any other
        // plane keeps 0.
        switch (image2DSeries.getPlane())
        {
            case SAGITTAL: nAxis = 1; break;
            case CORONAL: nAxis = 0; break;
            case TRANSVERSE: nAxis = 2; break;
            default: break;
        }
        // The axis is set on the target layer before any slice is loaded into it.
        layerImage2D.setActiveAxis(nAxis);

        // and load images one by one
        mbProgressBarEvent progressBarEvent = new mbProgressBarEvent(this, mbProgressBarEvent.EVENT_TYPE.SETDETERMINANT);
        // A single event object is reused and retyped for each notification; listeners must read
        // it when it is fired.
        JViewportManager.fireProgressBarEvent(progressBarEvent);
        progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETBOUNDS);
        // Bounds run from 0 to the slice count, so the final SETVALUE reaches the upper bound. An
        // empty vector gives 0 to 0.
        progressBarEvent.setBounds(0, vImages.size());
        JViewportManager.fireProgressBarEvent(progressBarEvent);

        // loop through all image slices and load them
        int nNumImages = 0;
        boolean bLoaded = false;
        for (Image2D image2D : vImages)
        {
            // increase the progress bar and show progress text
            progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETVALUE);
            // The counter is 1-based and counts failed slices too, so the bar always reaches the
            // end; with 10 slices the third reads "Loading image 3 of 10".
            nNumImages++;
            progressBarEvent.setValue(nNumImages);
            JViewportManager.fireProgressBarEvent(progressBarEvent);
            progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTEXT);
            progressBarEvent.setText(sProgressBarPrefixText + " "+image2DSeries.getName()+": "+  "Loading image "+nNumImages+" of "+vImages.size());
            JViewportManager.fireProgressBarEvent(progressBarEvent);

            // load the images
            boolean bImageLoaded = false;
            try
            {
                // A slice that throws is logged and skipped, and the loop goes on with the next
                // one.
                layerImage2D.loadFromImage2D(gl, image2D);
                bImageLoaded = true;
            }
            catch (Exception ex)
            {
                System.err.println("JLayerImage2D::loadFromImage2DSeries: "+ex.getMessage());
                bImageLoaded = false;
            }

            // save the series name
            if (bImageLoaded) 
            {
                String sName = image2DSeries.getName() + " ("+image2DSeries.getSourceDescription()+")";
                // The name is set on this group layer, not on the member layer, and is set again
                // with the same value after each successful slice.
                setName(sName );
            }

            // check if any of the images got loaded (not all would have the same dimension)
            bLoaded = bImageLoaded | bLoaded;
       }

        // One successful slice is enough. With no successes, or an empty vector, m_mbObject keeps
        // its old value.
        if (bLoaded )
        {
            // save reference
            m_mbObject = image2DSeries;
            // Re-applies the current ID through the override above, so the ID also reaches the
            // member layer that was just loaded.
            setObjectID(getObjectID());
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    // methods specific to this class
    //////////////////////////////////////////////////////////////////////////
    public DisplayView getView() { return m_view; }
    /**
     * The new view takes effect on the next display() or drawObjectID() call.
     */
    public void setView(DisplayView view) { m_view = view; }
    
    //////////////////////////////////////////////////////////////////////////
    // protected methods
    //////////////////////////////////////////////////////////////////////////
    protected JLayerImage2D getLayerBase()
    {
        // The base is the value under the lowest key. If that value is null, null is returned even
        // when later entries hold layers.
        JLayerImage2D layerImage2DBase = null;
        // we assume that the first layer in the list is the base layer
        Iterator iterator = m_hashmapSynchronizedLayers.values().iterator();
        if ( iterator.hasNext() )
        {
            JLayerImage2D layerImage2D = (JLayerImage2D) iterator.next();
            if (layerImage2D != null)
                layerImage2DBase = layerImage2D;
        }
        
        return layerImage2DBase;
    }

    /**
     * Coordinates are converted in the base layer's space; the offsets of the other layers are not
     * taken into account.
     */
    public Point convertWorldToLocalSpace( GL gl, Point pt, int w, int h)
    {
        // get base layer
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return null;
        
        return layerImage2D.convertWorldToLocalSpace(gl, pt, w, h);
    }
    
    /**
     * Only the base layer's image is returned.
     */
    public ImagePlus getImagePlus()
    {
        // get base layer
        JLayerImage2D layerImage2D = getLayerBase();
        if (layerImage2D == null)
            return null;
       
        return layerImage2D.getImagePlus();
    }

    public Vector<dlCLinkedObject> getLinkedObjectList()
    {
        // get base layer
        JLayerImage2D layerImage2D = getLayerBase();
        // An empty vector, not null, is returned when there is no base layer, so callers can
        // iterate without a check.
        if (layerImage2D == null)
            return new Vector<dlCLinkedObject>(0);
       
        return layerImage2D.getLinkedObjectList();
    }
    
    // linked objects are not transformed
    protected void applyTransformToLinkedObjects( JLayer.Transformation xform, Vector<dlCLinkedObject> vLinkedObjects ) { }
    
    //////////////////////////////////////////////////////////////////////////
    // serialization
    //////////////////////////////////////////////////////////////////////////
    public dlLayerFeatures createLayerFeaturesObject()
    {
        // The features object carries a per-type map of member-layer features plus the view mode.
        JLayerImage2DEmbedFeatures layerFeatures = new JLayerImage2DEmbedFeatures();
        return layerFeatures;
    }

    /**
     * Writes one features object per member layer under the same key, then the view mode.
     */
    public void serialize(dlLayerFeatures layerFeatures)
    {
        Iterator<Image2DSeries.IMAGE_TYPE> it = m_hashmapSynchronizedLayers.keySet().iterator();
        while(it.hasNext())
        {
            // get current image
            Image2DSeries.IMAGE_TYPE imageType = it.next();
            JLayerImage2D image = m_hashmapSynchronizedLayers.get(imageType);
            
            // serialize and add it
            dlLayerImage2DFeatures imageFeatures = (dlLayerImage2DFeatures) image.createLayerFeaturesObject();
            // Each member layer fills its own features object, which is then edited below before
            // it is stored.
            image.serialize(imageFeatures);
            
            // reset opacity and brightness/contrast to defaults
            imageFeatures.setOpacity(1.0f);
            // The saved brightness values are set to 0 and the saved contrast values to 1, one
            // entry per texture, so a restored layer starts from these values.
            for (Vector<Float> textureBrightness : imageFeatures.getTextureBrightnessValues())
            {
                for (int i=0, length=textureBrightness.size(); i<length; i++)
                    textureBrightness.set(i, new Float(0.0f));
            }

            for (Vector<Float> textureContrast : imageFeatures.getTextureContrastValues())
            {
                // Every stored contrast value is replaced by 1.
                for (int i=0; i<textureContrast.size(); i++)
                    textureContrast.set(i, new Float(1.0f));
            }
            
            ((JLayerImage2DEmbedFeatures)layerFeatures).getSynchronizedLayers().put(imageType, imageFeatures);
        }
        
        ((JLayerImage2DEmbedFeatures) layerFeatures).setView(m_view);
    }

    /**
     * Restores each member layer from the features saved under its key, then restores the view
     * mode.
     */
    public void deserialize(Object layerFeatures)
    {
        // check type
        if ( !(layerFeatures instanceof JLayerImage2DEmbedFeatures) )
        {
            // The messages are printed, but execution continues; the cast that follows still
            // requires a JLayerImage2DEmbedFeatures.
            System.err.println("Error: layerFeatures object passed in is not of correct type");
            System.err.println("Found type: " + layerFeatures.getClass().getName());
            System.err.println("Expected type: JLayerImage2DEmbededFeatures");
        }
 
        TreeMap<Image2DSeries.IMAGE_TYPE, dlLayerImage2DFeatures> images = 
            ((JLayerImage2DEmbedFeatures)layerFeatures).getSynchronizedLayers();

        // deserialize each image
        Iterator<Image2DSeries.IMAGE_TYPE> it = 
            ((JLayerImage2DEmbedFeatures)layerFeatures).getSynchronizedLayers().keySet().iterator();
        while(it.hasNext())
        {
            // get current image
            Image2DSeries.IMAGE_TYPE imageType = it.next();
            dlLayerImage2DFeatures imageFeatures = images.get(imageType);  
            // The map must already hold a layer for every saved key; otherwise get returns null
            // and the next call throws a NullPointerException.
            JLayerImage2D embededImage = m_hashmapSynchronizedLayers.get(imageType);
            
            // Keys present in the map but absent from the saved features keep their current state.
            embededImage.deserialize(imageFeatures);
       }
  
        // deserialize the view
        setView(((JLayerImage2DEmbedFeatures)layerFeatures).getView());
    }
}
