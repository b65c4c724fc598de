package talraRix.core;

import talraRix.util.dlGLU;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

/**
 * A viewport that draws an ordered stack of layers and tracks one active layer plus a set of
 * selected layers. It also has an optional crosshair and can save a composited snapshot.
 */
public class dlGLViewport extends dlCViewport 
{
	////////////////////////////
	// member - attributes
	////////////////////////////
	private Vector<dlLayer> m_vLayers = new Vector<dlLayer>();
	/**
	 * A value of -1 means no layer is active. Otherwise it is an index into m_vLayers and must be
	 * updated whenever layers are moved or removed.
	 */
	private int m_nActiveLayerIndex = -1;
	private Vector<dlLayer> m_vSelectedLayers = new Vector<dlLayer>();
	
	/**
	 * Layers removed by deleteLayer wait here until the next display call, which has a GL context
	 * in which to dispose them.
	 */
	private Vector<dlLayer> m_vDeleteLayers = new Vector<dlLayer>();    // deferred deletion of layers

	private boolean m_bEnableCrossHair = false;
	private Point m_ptCrossHairPos = new Point(0,0);
	/**
	 * The crosshair is stored both in pixels and as a fraction of the viewport size. Each setter
	 * recomputes the other form, so the crosshair survives a resize.
	 */
	private Point2D.Float m_ptCrossHairNormalized;
	
	private Color m_colorBorder = new Color( 0xC6DAFF );
	private Color m_colorActive = new Color( 0xFFFF00 );
	private Color m_colorLinked = new Color( 0x0000FF );
	
/**************************** saveViewportSnapshot ***********************************/
private boolean saveRequested;
private String snapshotFileName;
public String getSnapshotFileName() { return snapshotFileName;}
public void setSnapshotFileName(String fileName) {snapshotFileName = fileName;}

public void  setSaveRequested(boolean value) {saveRequested = value;}
public boolean isSaveRequested() { return saveRequested;}
/*****************************************************************/

	////////////////////////////////////////
	// member - constructor / destructor
	////////////////////////////////////////
	public dlGLViewport()
	{
		m_ptCrossHairNormalized = new Point2D.Float( 0.5f, 0.5f ); 
	}
	 
	public void setBorderColor( Color color )
	{
		m_colorBorder = color;
	}
	
	public Color getBorderColor()
	{
		return m_colorBorder;
	}
	
	public void setActiveColor( Color color )
	{
		m_colorActive = color;
	}
	
	public Color getActiveColor()
	{
		return m_colorActive;
	}
	
	public Color getCurrentBorderColor()
	{
		Color colorCurr = m_colorBorder;
		if( getIsActive() )
		{
			colorCurr = m_colorActive;
		}
		else
		if( getIsLinked() )
		{
			colorCurr = m_colorLinked;
		}
		
		return colorCurr;
	}
	
	public void dispose( GL gl )
	{
		for( dlLayer it : m_vLayers )
		{
			it.dispose( gl );
		}
		
		m_vLayers.clear();
	}
		
	public void display( GL gl, int w, int h )
	{
		/****************** save Viewport snapshot *****************************/
		if (isSaveRequested()) // check if save requested externally
		{
			setSaveRequested(false);
			try
			{
				File snapshotFile = new File(getSnapshotFileName());
				saveViewportSnapshot(gl, snapshotFile);
			} catch (IOException exception)
			{
				exception.printStackTrace();
			}
		}
		/**************************************end save Viewport snapshot ****************/

		for( dlLayer it : getDeleteLayers() )
		{
			it.dispose( gl );
		}
		
		getDeleteLayers().clear();
		
		if( !getIsVisible() )
		{
			return;
		}

		gl.glViewport( getOrigin().x, getOrigin().y, getDimensions().x, getDimensions().y );

		// setup ortho project to viewport dims
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection spans 0..size-1, so layers work in this viewport's own pixel coordinates.
		gl.glOrtho( 0.0, (getDimensions().x-1), 0.0, (getDimensions().y-1), -1.0, 1.0 );                                                                                    

		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		
		for( dlLayer it : getLayers() )
		{
			it.display( gl, getDimensions().x, getDimensions().y );
		}
		
		gl.glPopMatrix();
		
		// draw cross hair
		if( m_bEnableCrossHair && m_ptCrossHairPos != null )
		{
			gl.glColor3f( 0.0f, 1.0f, 0.0f );
			gl.glBegin( GL.GL_LINES );
				gl.glVertex2i(m_ptCrossHairPos.x,0);
				gl.glVertex2i(m_ptCrossHairPos.x,getDimensions().y-1 );

				// The crosshair y is measured from the top, while GL's y runs from the bottom,
				// hence the flip to the viewport's height-1-y.
				gl.glVertex2i(0,getDimensions().y-1-m_ptCrossHairPos.y);
				gl.glVertex2i(getDimensions().x,getDimensions().y-1-m_ptCrossHairPos.y);
			gl.glEnd();
		}
		
		// draw border
		Color colorBorder = getCurrentBorderColor();
		gl.glColor3ub( (byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue() );
		int nThickness = 10;
		dlGLU.drawQuadWithBorder( gl, 0, 0, getDimensions().x, getDimensions().y, nThickness, colorBorder );
	}
	
	public void drawObjectID( GL gl, int w, int h, Point ptObjectPickingFBODim )
	{
		if( !getIsVisible() )
		{
			return;
		}
		
		// we display by dimension of viewport map into fbo space
		int ww = (int) ((float)(ptObjectPickingFBODim.x * getDimensions().x) / w);
		int hh = (int) ((float)(ptObjectPickingFBODim.y * getDimensions().y) / h);
		int originx = (int) ((float)(ptObjectPickingFBODim.x * getOrigin().x) / w);
		int originy = (int) ((float)(ptObjectPickingFBODim.y * getOrigin().y) / h);

		gl.glViewport( originx, originy, ww, hh );

		// setup ortho project to viewport dims
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho( 0.0, (getDimensions().x-1), 0.0, (getDimensions().y-1), -1.0, 1.0 );                                                                                    
		
		for( dlLayer it : getLayers() )
		{
			it.drawObjectID( gl, getDimensions().x, getDimensions().y );
		}
	}
	
	public void drawOverlay( GL gl, int w, int h )
	{
		if( !getIsVisible() )
		{
			return;
		}
		
		dlLayer pActiveLayer = getActiveLayer();
		if( pActiveLayer == null )
		{
			return;
		}
		
		pActiveLayer.drawOverlay( gl, getDimensions().x, getDimensions().y );
	}
	
	public void drawStatusBar( GL gl )
	{
		if( !getIsVisible() )
		{
			return;
		}
		
		dlLayer pActiveLayer = getActiveLayer();
		if( pActiveLayer == null )
		{
			return;
		}
		
		pActiveLayer.drawStatusBar( gl, getDimensions().x, getDimensions().y );
	}

	public void reshape( GL gl, int w, int h )
	{
		for( dlLayer it : getLayers() )
		{
			it.reshape( gl, w, h );
		}
	}
	
	/**
	 * Update pixel pos from normalized
	 * */
	public boolean updateCrossHairPosFromNormalized()
	{
		// Truncation toward zero gives the pixel position. For example, 0.5 of 301 gives 150.
		m_ptCrossHairPos.x = (int)(getDimensions().x * m_ptCrossHairNormalized.x);
		m_ptCrossHairPos.y = (int)(getDimensions().y * m_ptCrossHairNormalized.y);

		return true;
	}
	
	public boolean setCrossHairPos( int x, int y )
	{
		if( !m_bEnableCrossHair )
			return false;
		
		m_ptCrossHairPos.x = x;
		m_ptCrossHairPos.y = y;
		
		// update normalized
		m_ptCrossHairNormalized.x = (float)m_ptCrossHairPos.x / (float)getDimensions().x;
		m_ptCrossHairNormalized.y = (float)m_ptCrossHairPos.y / (float)getDimensions().y; 
		
		return true;
	}
	
	public boolean setCrossHairPosRel( int dx, int dy )
	{
		if( !m_bEnableCrossHair )
			return false;
		
		m_ptCrossHairPos.x += dx;
		m_ptCrossHairPos.y += dy;
		
		// update normalized
		m_ptCrossHairNormalized.x = (float)m_ptCrossHairPos.x / (float)getDimensions().x;
		m_ptCrossHairNormalized.y = (float)m_ptCrossHairPos.y / (float)getDimensions().y; 
		
		return true;
	}
	
	public Point getCrossHairPos()
	{
		return m_ptCrossHairPos;
	}

	public boolean setCrossHairNormalized( float nx, float ny )
	{
		if( !m_bEnableCrossHair )
			return false;
		
		m_ptCrossHairNormalized.x = nx;
		m_ptCrossHairNormalized.y = ny;
		
		// update pos pixel
		updateCrossHairPosFromNormalized();
		
		return true;
	}

	public boolean setCrossHairNormalizedRel( float dx, float dy )
	{
		if( !m_bEnableCrossHair )
			return false;

		m_ptCrossHairNormalized.x += dx;
		m_ptCrossHairNormalized.y += dy;
		
		// update pos pixel
		updateCrossHairPosFromNormalized();
		
		return true;
	}
	
	public Point2D.Float getCrossHairNormalized()
	{
		return m_ptCrossHairNormalized;
	}
	
	public Vector<dlLayer> getLayers()
	{
		return m_vLayers;
	}

	public Vector<dlLayer> getDeleteLayers()
	{
		return m_vDeleteLayers;
	}
	
	public void setActiveLayerIndex( int nLayerIndex )
	{
		if( nLayerIndex >= m_vLayers.size() || nLayerIndex < 0 )
		{
			return;
		}
		
		m_nActiveLayerIndex = nLayerIndex;
		setActiveLayer( m_vLayers.get(m_nActiveLayerIndex) );
	}
	
	public int getActiveLayerIndex()
	{
		return m_nActiveLayerIndex;
	}
	
	/**
	 * Only a layer already in m_vLayers can become active. The active layer is also added to the
	 * selection, and every other layer loses its active flag.
	 */
	public void setActiveLayer( dlLayer layer )
	{
		boolean bRetVal = false;
		for( int i=0; i<m_vLayers.size(); i++ )
		{
			if( layer == m_vLayers.get(i) )
			{
				m_nActiveLayerIndex = i;
				bRetVal = true;
			}
		}
		
		// did not find it - return
		if( !bRetVal )
			return;
		
		// update layer states
		for( dlLayer it : m_vLayers )
		{
			it.setIsActive(false);
		}
		
		// add to selected
		addSelectedLayer( layer );
		layer.setIsActive(true);
	}

	public void addSelectedLayer( dlLayer layer )
	{
		if( !m_vSelectedLayers.contains(layer) )
		{
			m_vSelectedLayers.add( layer );
			layer.setIsSelected( true );
		}
	}

	public void removeSelectedLayer( dlLayer layer )
	{
		// When the active layer is deselected, activity passes to the most recently selected layer
		// that remains, or to none if the selection is empty.
		if( m_vSelectedLayers.remove( layer ) )
		{
			layer.setIsSelected( false );
			if( layer.getIsActive() )
			{
				layer.setIsActive(false);
				// get last layer from selected and set active
				if( m_vSelectedLayers.size() > 0 )
				{
					dlLayer lastLayer = m_vSelectedLayers.lastElement();
					setActiveLayer( lastLayer );
				}
				else
				{
					m_nActiveLayerIndex = -1;
				}
			}
		}
	}
	
	public void clearSelectedLayers()
	{
		for( dlLayer it : m_vSelectedLayers )
		{
			it.setIsSelected(false);
			it.setIsActive(false);
		}
		
		m_vSelectedLayers.clear();
		
		// set active to none
		m_nActiveLayerIndex = -1;
	}
	
	public dlLayer getActiveLayer()
	{
		if( m_nActiveLayerIndex >= 0 && m_nActiveLayerIndex < m_vLayers.size() )
		{
			return m_vLayers.get(m_nActiveLayerIndex);
		}
		
		return null;
	}
	
	/**
	 * Add a layer and make it the active one
	 * @param layer
	 */
	public void addLayer( dlLayer layer )
	{
		m_vLayers.add( layer );
		
		// set active to the new layer - will set to active
		setActiveLayerIndex( m_vLayers.size()-1 );
	}
	
	public void deleteLayer( int nIndex )
	{
		if( nIndex >= m_vLayers.size() || nIndex < 0 )
		{
			return;
		}
		
		dlLayer layer = m_vLayers.remove( nIndex );
		
		// remove from selected layers
		m_vSelectedLayers.remove( layer );
		
		// 'unlink' from all objects
		Vector<dlCLinkedObject> vLinkedObjects = (Vector<dlCLinkedObject>) (layer.getLinkedObjectList().clone());
		for( dlCLinkedObject it : vLinkedObjects )
		{
			if( layer != it )
			{
				it.unlink( layer, true );
			}
		}
		
		// update the linked state for all objects of deleted object
		for( dlCLinkedObject it : vLinkedObjects )
		{
			if( layer != it )
			{
				((dlLayer)it).updateLinkState();
				((dlLayer)it).clearAndUpdateLinkedObjects();
			}
		}

		// update the deleted object
		layer.updateLinkState();
		layer.clearAndUpdateLinkedObjects();
		
		// defer disposal to the next display call
		m_vDeleteLayers.add( layer );
		
		// set new active 
		if( m_vSelectedLayers.size() != 0 )
		{
			setActiveLayer( m_vSelectedLayers.lastElement() );
		}
		else
		{
			m_nActiveLayerIndex = -1;
		}
	}

	/**
	 * Move layer
	 * @param nStartPos - layer at position
	 * @param nEndPos - move layer to position
	 */
	public void moveLayer( int nStartPos, int nEndPos )
	{
		if( nStartPos < 0 || nStartPos >= m_vLayers.size() ||
			nEndPos < 0 || nEndPos >= m_vLayers.size() )
		{
			return;
		}
		
		// pick up layer
		dlLayer layer = m_vLayers.remove(nStartPos);
		
		// move layer
		m_vLayers.add( nEndPos, layer );
		
		// The active index follows the active layer, whether it is the moved layer or one
		// shifted by the move.
		if( m_nActiveLayerIndex == nStartPos )
		{
			m_nActiveLayerIndex = nEndPos;
		}
		else if( nStartPos < m_nActiveLayerIndex && m_nActiveLayerIndex <= nEndPos )
		{
			m_nActiveLayerIndex--;
		}
		else if( nEndPos <= m_nActiveLayerIndex && m_nActiveLayerIndex < nStartPos )
		{
			m_nActiveLayerIndex++;
		}
	}

	public Vector<dlLayer> getSelectedLayers()
	{
		return m_vSelectedLayers;
	}

	public void updateLayerLinkStates()
	{
		for( dlLayer it : m_vLayers )
		{
			it.updateLinkState();
		}
	}
	
	public void clearActiveAndSelectedStates()
	{
		for( dlLayer it : m_vLayers )
		{
			it.setIsSelected(false);
			it.setIsActive(false);
		}

		// clear all selected layers
		m_vSelectedLayers.clear();

		// clear out the active layer index
		m_nActiveLayerIndex = -1;
	}


	public void  saveViewportSnapshot(GL gl, File snapshotFile) throws IOException
	{
		/*
		* create BufferedImage context and select the image modifications to be performed
		*/
		if( m_vSelectedLayers.isEmpty() || !(m_vSelectedLayers.firstElement() instanceof dlLayerImage2D) )
		{
			throw new IOException( "no image layer selected for snapshot" );
		}
		dlLayer selectedLayer = m_vSelectedLayers.firstElement();
		int imageWidth = ((dlLayerImage2D) selectedLayer).getActiveTexture().getWidth();
		int imageHeight = ((dlLayerImage2D) selectedLayer).getActiveTexture().getHeight();
		BufferedImage imageBuffer = new BufferedImage (imageWidth,
						imageHeight, BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = imageBuffer.createGraphics();

		g2d.setColor (Color.BLACK);     // fill imageBuffer with Black (as default color)

		g2d.fillRect (0, 0, imageWidth, imageHeight);

		/*
		* iterate through the selectedLayers and extract the BufferedImage data
		* to construct a composite image
		*/
		for ( dlLayer it : m_vSelectedLayers)
		{
			BufferedImage layerData = it.getBufferedData(gl);
			// Each selected layer is blended over the previous ones in selection order, using that
			// layer's own opacity.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, it.getOpacity()));
			g2d.drawImage(layerData, null, 0, 0);
		}

		g2d.dispose();
	/*
	* choose the output format from the file extension: JPEG for "jpg", PNG otherwise
	*/
		String imageFormat = (snapshotFile.getAbsolutePath().endsWith("jpg")) ? "JPEG" : "PNG";


     /*
      *  write to file
      */
		ImageIO.write(imageBuffer, imageFormat, snapshotFile );


	}

} // end of file
