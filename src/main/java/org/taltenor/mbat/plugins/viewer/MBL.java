package org.taltenor.mbat.plugins.viewer;

import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.TextureData;

import talraRix.core.dlGLTexture2D;
import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;
import talraRix.core.dlLayerImage2D;
import talraRix.util.dlGLUManagerTextRenderer;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewportManager;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GLException;
import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.plugins.viewer.JLayerImage2D;
import net.belvetor.mbat.plugins.viewer.JLayerImage3D;

import org.xml.sax.SAXException;

public class 	MBL extends JLayerImage3D implements NtNavigator
{
	protected 	MBLUI			theUI			= null;
	protected	CatalogNode		mblCatalog    	= null;
	protected	CatalogNode		mblByStrain    	= null;
	protected	String			mblCatalogServer="http://mbl-catalog.example/downloads/mbl/catalog.xml";
	protected	Hashtable<Integer, String> setTable			= null;
	protected	int				setRecursionLimit	= 5;
	protected	MBLLinkageModel	linkageData			= null;
				/**
				 * This is a buffered image used to supply graphical data.
				 * As such, any direct operations performed on it should
				 * be synchronized with a lock on itsImage.
				 */
	protected	BufferedImage	itsImage		= null;
				/**
				 * The loader is put in a separate thread
				 * so that slow network image reads will
				 * not lock up the UI.
				 */
	protected	URIImageLoader 	loader			= null;
	protected	ContourLoader	contourLoader	= null;
				private Hashtable<String,BufferedImage> imageCache		= null;
				protected boolean		caching		= false; 
				/**
				 * Flag to signal that the image source has come
				 * from a loader and will need initialization.
				 * Note that the MBL currently does not
				 * support updating the 3D references.
				 * This will have to be done by deleting and
				 * recreating the references.
				 */
				private boolean			needTexInit 	= false;
				/**
				 * Flag to signal that the texture has been initialized
				 */
				private boolean			didTexInit  	= false;
	protected	Vector<NtNavigator>	linkedPlugins	= new Vector<NtNavigator>();
	protected   int 		knifeAxis		= 0;
	protected 	NTPoint3D	knifeAngle		= new NTPoint3D(0.,0.,0.);
	protected 	double		knifeOffset		= 0.;
	protected	TreeMap<String,Polygon> sectionContours	= null;
		/**
		 * contourState maps MBL area names to drawing state
		 * TRUE = draw, FALSE = omit.
		 */
	protected	TreeMap<String,Boolean> contourState	= null;
		/**
		 * contourColor maps MBL area names to colors.
		 * In case one is not present for a given area name,
		 * a default color will have to be assigned.
		 */
	protected	TreeMap<String,Color>	contourColor	= null;
	private   	SAXParser		itsParser;

		//-----------------------------------------------------------
		// Default Constructor
		//-----------------------------------------------------------
	public  	MBL()
	{
		super();
			// instantiate the XML parser(s) we need
		try	{
				SAXParserFactory	factory	= SAXParserFactory.newInstance();
					// remote documents must not pull in external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				itsParser			= factory.newSAXParser();
			}
		catch ( ParserConfigurationException e )
			{
				System.out.println ( e );
			}
		catch ( SAXException e )
			{
				System.out.println ( e );
			}
			// read in the XML files we use to configure
		readMBLCatalog (getDefaultMBLIndexServer() );
		setTable			= new Hashtable<Integer,String>();
		extractSetList(mblByStrain, setRecursionLimit);
		imageCache			= new Hashtable<String, BufferedImage>();
		sectionContours    	= new TreeMap<String,Polygon>();
		contourState    	= new TreeMap<String,Boolean>();
		contourColor		= new TreeMap<String,Color>();
			// this linkage is a reflexive artifact, but
			// facilitates complex mutual-linkage situations
		linkedPlugins.add(this);
	}
		//-----------------------------------------------------------
		// getName:
		// 		Text currently displayed by title bar of containing
		//		window frame. 
		// Inputs  - none
		// Outputs - <String> name, which is often used as a label.
		//-----------------------------------------------------------
	public  String	getName	()
	{
		String result = "Mouse Brain Library";
		if (linkageData != null)
			{
				String t	= linkageData.getDatasetName();
				// If the dataset name has no '/', lastIndexOf returns -1 and the whole name is
				// kept.
				int i	= t.lastIndexOf('/');
				t		= t.substring(i+1);
				result	= result + ": " + t;
			}
		return result;
	}
	public String getSectionID()
	{
		// theUI is null until createLayerGUIFactory has been called, and this method, like the
		// others that use theUI, needs it set.
		return "Section " + theUI.getFrameID();
	}
	@Override
	public  String	getPluginName	()
	{
		return getName();
	}
	public  void	load	(GL gl, mbObject obj)
	{
	}
		/**
		 * display ():
		 * Handles initialization and continued maintenance
		 * of loaded image.
		 * Superclass display now handles drawing.
		 */
	@Override
	public void display(GL gl, int w, int h)
	{
		if (linkageData != null)
			{
				// Texture setup runs once per image source. selectMBLSet clears didTexInit so the
				// next loaded image runs setup again.
				if (needTexInit && !didTexInit)
					{
						initTextureData(gl);
						didTexInit = true;
					}
				if (didTexInit)
					{
						updateTextureData(gl);
					}
				super.display(gl, w, h);
			}
	}
		// Creates the GUI for this instance on first use
		// and returns it; never returns null.
	public JLayerGUI createLayerGUIFactory ()
	{
		if (theUI == null)
			{
				theUI	= new MBLUI (this);
			}
		return theUI;
	}
	public 	Hashtable<Integer, String>	getSetTable	()
	{
		return setTable;
	}
	public  String getDefaultMBLIndexServer()
	{
		return mblCatalogServer;
	}
		/**
		 * readMBLCatalog
		 * Retrieve the top level MBL index file from the MBL website,
		 * and parse its XML data into a catalog tree.
		 * @param	itsURI			Source location for MBL master index
		 */
	public void readMBLCatalog(String itsURI)
	{
		try	{
				CatalogHandler	myHandler		= new CatalogHandler();
				// One SAXParser is shared by the constructor, selectMBLSet and every ContourLoader
				// thread, so each parse call has to hold its lock.
				synchronized (itsParser)
				{
					itsParser.parse	(itsURI, myHandler);
				}
				// getData is read even if no area is tagged "Strains:"; then mblByStrain stays
				// null and extractSetList returns at once, so setTable stays empty.
				mblCatalog			= myHandler.getData();
					/**
					 * NB: this uses a magic name tag and
					 * makes assumptions about the structure
					 * of the MBL master index file.
					 */
				for (int i=0;i<mblCatalog.numChildren();i++)
					{
						CatalogNode n = mblCatalog.getChild(i);
						// The area names used by extractSetList come only from the child whose
						// name is exactly "Strains:", and only the first such child is used.
						if (n.getName().equals("Strains:"))
							{
								mblByStrain	= n;
								break;
							}							
					}
			}
		catch ( SAXException e )
			{
				System.out.println ( e );
			}
		catch ( IOException e )
			{
				System.out.println ( e );
			}
	}
		/**
		 * extractSetList
		 * Walk the catalog tree down to the given depth and
		 * map each leaf's numeric name to its URL.
		 */
	protected void extractSetList	(CatalogNode n, int depth)
	{
		// The depth limit stops the walk before deep or cyclic catalog trees can recurse too far;
		// with the default limit of 5, leaves more than five levels below the strain node are
		// skipped.
		if (depth <= 0 || n == null)
			return;
		for (int i=0;i<n.numChildren();i++)
			{
				CatalogNode n1 = n.getChild(i);
				// A node with children is treated as a branch even if it has a URL, so only
				// childless nodes with a URL go into the table.
				if (n1.numChildren() > 0)
					{
						extractSetList(n1, depth-1);
					}
				else if (n1.getURL() != null)
					{
						// A leaf name that is not an integer throws NumberFormatException, which
						// is not caught here or in the constructor. A duplicate name replaces the
						// URL stored earlier.
						setTable.put(Integer.valueOf(n1.getName()), n1.getURL());
					}
			}
	}
		/**
		 * selectMBLSet
		 * Attempt to parse a specific linkage spec document 
		 * @param 	celloidin		ID number of the slide holder
		 */
	public void selectMBLSet(Integer celloidin)
	{
		try	{
				MBLSetHandler myHandler	= new MBLSetHandler();
				synchronized (itsParser)
				{
					itsParser.parse(setTable.get(celloidin), myHandler);
				}
				Vector<MBLLinkageModel> dataList	= myHandler.getData();
				
				int	sets	= dataList.size();
				// Any count other than one is reported, but the first set is still used whenever
				// there is at least one.
				if (sets != 1)
					{
							System.err.println (
								"MBL.selectMBLSet ("
								+ celloidin
								+ ") - wrong number of sets ("
								+ sets
								+ ") in returned linkage document "
								+ setTable.get(celloidin)
							);
					}
				if (sets > 0)
					{
						linkageData	= dataList.firstElement();
						theUI.setFrameLimits(0,linkageData.numImages() - 1);
						// This opens the middle section; for example, 41 images gives integer
						// division 41/2 = 20.
						selectMBLFrame (linkageData.numImages() / 2);
						theUI.repaint(20);
					}
				// Resetting this flag means the next image delivered by a loader rebuilds the
				// texture for the new set.
				didTexInit	= false;
			}
		catch ( SAXException e )
			{
				System.out.println ( e );
			}
		catch ( IOException e )
			{
				System.out.println ( e );
			}
	}
	public void selectMBLFrame(int frame)
	{
		if (linkageData != null)
			{
				LinkageElement le	= linkageData.getMBLImageAt(frame);
				URI	frameURL		= getMBLImageURI(frame);
				knifeOffset			= -1.0 * le.getOffset();
				knifeAngle.x		= le.getXRot();
				knifeAngle.y		= le.getYRot();
				knifeAngle.z		= le.getZRot();
				knifeAxis			= le.getAxis();
	    	
				setKnifePosition(knifeOffset, knifeAngle);
				loadFrame (le);
				loadContours (le);
				theUI.setFrameID (frame);
			}
	}
	 /**
	  * loadFrame:
	  * This runs the URIImageLoader in a separate asynchronous thread.
	  * That prevents the slow image read from hanging the GUI.
	  * A previously started loader is told to abort, so only
	  * the most recent request will deliver its image.
	  */
	public void loadFrame(LinkageElement frame)
	{
		URI	frameURL	= getMBLImageURI 
			(linkageData.getMBLImageIndex(frame));
		// A cache hit skips the loader thread, but any loader still running is aborted so it
		// cannot replace this image when it finishes.
		if (caching && imageCache != null && imageCache.containsKey(frameURL.toString()))
			{
				if (loader != null)
					loader.abortRun();
				loader = null;
System.out.println("Looking for cache key: " + frameURL.toString());
				itsImage	= imageCache.get(frameURL.toString());
				needTexInit = true;
				JViewportManager.repaint();
			}
		else
			{
				if (loader != null)
					loader.abortRun();
				loader = new URIImageLoader (frameURL);
				new Thread(loader).start();
			}
	}
	/**
	 * loadContours
	 * This runs the ContourLoader in a separate asynchronous thread.
	 * A previously started ContourLoader is told to abort, so only
	 * the most recent request will deliver its contours.
	 * @param frame
	 */
	public void	loadContours(LinkageElement frame)
	{
		String	contourURI = frame.getContourURI();
		if (contourLoader != null)
			contourLoader.abortRun();
		synchronized (sectionContours)
		{
			// Old contours are cleared at once so the previous section's outlines are not drawn
			// while the new ones load.
			sectionContours.clear();
		}
		contourLoader = new ContourLoader (contourURI);
		new Thread(contourLoader).start();
	}
	public URI getMBLImageURI(int index)
	{
		// Each join is followed by a replace of "//" with "/", so a dataset name or image option
		// that already ends in a slash does not produce an empty path segment.
		URI		result		= linkageData.getMBLServer();
		String	imagepart	= "/";
				imagepart 	= imagepart.replace ("//", "/");
				imagepart	+= linkageData.getDatasetName () + "/";
				imagepart 	= imagepart.replace ("//", "/");
				imagepart	+= linkageData.getImageOption(0) + "/";
				imagepart	= imagepart.replace ("//", "/");
				imagepart	+= linkageData.getMBLImageAt(index).getImageName();
				// URI.resolve with a path that starts with "/" replaces the server URI's whole
				// path, so only its scheme and authority are kept.
				result		= result.resolve (imagepart);
		return result;
	}
	
	/** 
	 * getLinkablePlugins:
	 * Return a list of references to plugin layers that can be
	 * linked to this one, plus flags indicating whether each one
	 * is currently linked.
	 * Note that this function CANNOT be called from
	 * within a sync block that locks the viewport list.
	 */
	 public ArrayList<PluginRecord> getLinkablePlugins()
	{
		ArrayList<PluginRecord> result	
		= new ArrayList<PluginRecord>();
			// first add the local plugin (this), so links to self
			// can be reflected in this registry.
		result.add(new PluginRecord (this, false));
			// null objref = separator line
		result.add(new PluginRecord (null, false));
		Vector<dlLayer> 	vLayersAll	= new Vector<dlLayer>();
		for (dlGLViewport viewport : JLayerGUI.getViewportManager().getViewports())
		{
			vLayersAll.addAll(viewport.getLayers());
		}
		Iterator<dlLayer> 	iter	= vLayersAll.iterator();
		dlLayer			obj		= null;
		while (iter.hasNext())
			{
				obj	= iter.next();
				if (obj instanceof NtNavigator && obj != this)
					{
						result.add(new PluginRecord(
							((NtNavigator)obj),
							linkedPlugins.contains(obj))
						);
					}
			}
		return result;
	}
		/**
		 * Protected GL initializer.
		 * Called by display() if
		 * the needTexInit flag is TRUE.
		 */
	protected void initTextureData(GL gl)
	{
		int 	axis	= 0;
		setActiveAxis(axis);
		setPixelTransferScale(1.0f);
		setPixelTransferBias(0.0f);
		synchronized (itsImage)
		{
			dlGLTexture3DParameters texParams	= new dlGLTexture3DParameters();
	    	JLayerImage2D.GLPixelFormat	pixelFormat	= new JLayerImage2D.GLPixelFormat();
				pixelFormat.nInternalFormat	= GL.GL_RGB;
				pixelFormat.nPixelFormat	= GL.GL_LUMINANCE;
				pixelFormat.nPixelType		= GL.GL_UNSIGNED_BYTE;
			// The texture is created with a null buffer and the image's size only; the pixels are
			// uploaded later by updateTextureData.
			TextureData	texData = new TextureData (0,0,0,0,0,0,false,false,false,null,null);
				texData.setHaveGL12(true);
		        texData.setInternalFormat(pixelFormat.nInternalFormat);
	            texData.setBorder		(pixelFormat.nBorder);
		        texData.setPixelFormat	(pixelFormat.nPixelFormat);
		        texData.setPixelType	(pixelFormat.nPixelType);
		        texData.setMipmap		(pixelFormat.bMipMap);
		        texData.setIsDataCompressed	(false);
		        texData.setMustFlipVertically(false);
	            int	iW	= itsImage.getWidth();
	            int iH	= itsImage.getHeight();
	            texData.setWidth        ( iW );
	            texData.setHeight       ( iH );
		        texData.setBuffer		(null);
		        addTexture				(axis, texData, texParams);
						/* Set parameters for slice count
						 * and start slice viewing parameters
						 * to reflect the fact that we only have
						 * one texture image
						 */
				setVirtualSliceCount				(axis, 1);
				// The slice count is set to 1 and the start index to 1 for this one image;
				// updateTextureData reads slice 0 of the axis.
				setTextureIndex 					(axis, 1);
		}
	        // Update and complete initialization
	    needTexInit = false;
	    didTexInit  = true;
	} // end of initTextureData ()
	protected void updateTextureData(GL gl)
	{
		// The section texture is on axis 0, where initTextureData put it and the loader marks it
		// dirty, whatever axis the set was cut along.
		int			axis		= 0;
		setActiveAxis(axis);
		// The upload only happens when the loader has marked axis 0 dirty, so a repaint with no
		// new image does not upload anything.
		if (itsImage != null && getIsDirty(axis))
			{
				synchronized (itsImage)
				{
			        gl.glPushClientAttrib 	( GL.GL_CLIENT_PIXEL_STORE_BIT);
			        // Rows are unpacked at one-byte alignment, so image widths that are not a
			        // multiple of 4 do not skew.
			        gl.glPixelStorei		( GL.GL_UNPACK_ALIGNMENT, 1 );
					gl.glPushAttrib			( GL.GL_PIXEL_MODE_BIT );
			        setGLPixelTransferScaleBias ( gl,
			                                      getPixelTransferScale(),
			                                      getPixelTransferBias() );
			        
					TextureData		texData	= new TextureData
						(0, 0, true, itsImage);
					dlLayerImage2D.TextureSlice	slice = getTexture(axis,0);
							// n.b. cannot just check slice directly, because
							// a TextureSlice object can exist but hold a null
							// texture2D object.
					try {
							if (slice != null && slice.getTexture2D() != null)
								{
									slice.getTexture2D().updateImage
									(texData, new dlGLTexture3DParameters());
								}
							slice	= null;
						}
					catch (GLException e)
					{
						System.err.println(
							"OpenGL error in MBL.updateTextureData(): "
							+ e.getMessage());
					}
					// The attributes are popped after the catch, so a GL error during the update
					// still restores the pixel state.
					gl.glPopAttrib ();
					gl.glPopClientAttrib ();
					texData.flush  ();
					texData			= null;
					setIsDirty(axis, false);
				}
			}
	} // end of MBL.updateTextureData()
		/**
		 * setAxis
		 * Pass the axis on to all linked plugins, including this one.
		 * @param axis		axis to show
		 */
	public void	setAxis		(int axis)
	{
		synchronized (linkedPlugins)
		{
			Iterator<NtNavigator> i	= linkedPlugins.iterator();
			while (i.hasNext())
			{
				i.next().doSetAxis(axis);
			}
		}
	}
	@Override
	public void	doSetAxis	(int axis)
	{
		// Only a plugin whose knife axis matches the requested axis stays visible.
		setIsVisible (axis == knifeAxis);
		JViewportManager.repaint();
	}
	public void clearContours()
	{
		Set<String> keys = contourState.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext())
			{
				setContourState (i.next(), false);
			}
	}
	public boolean getContourState(String name)
	{
		boolean result	= false;
		if (contourState.containsKey(name))
			{
				result	= contourState.get(name).booleanValue();
			}
		return result;
	}
	public void setContourState(String name, boolean state)
	{
		contourState.put (name, Boolean.valueOf(state));
	}
	public Color getContourColor(String name)
	{
		Color result	= Color.RED;
		if (contourColor.containsKey(name))
			{
				result	= contourColor.get(name);
			}
		return result;
	}
	public void setContourColor(String name, Color itsColor)
	{
		contourColor.put (name, itsColor);
	}
	
	
	public void setKnifePosition(int axis, double value)
	{
		synchronized (linkedPlugins)
		{
			Iterator<NtNavigator> i	= linkedPlugins.iterator();
			NtNavigator target;
			while (i.hasNext())
			{
				target	= i.next();
				// The knife position is sent to every linked plugin but this one. The caller has
				// already applied it here, so sending it back would repeat the work.
				if (target != this)
					{
						target.doSetKnifePosition(axis, value);
					}
			}
		}
	}
	@Override
	public void doSetKnifePosition(int axis, double value)
	{
		if (linkageData!=null)
		{
			// Offsets are stored negated, the same way selectMBLFrame negates le.getOffset().
			knifeOffset = -value;
			int					currFrame	= theUI.getFrameID();
			LinkageElement		le			= linkageData.getMBLImageAt(currFrame);
	
			if (axis == 0)
				{
					int 	max	= linkageData.numImages();
					for (int i=0;i<max;i++)
						{
							LinkageElement l	= linkageData.getMBLImageAt(i);
							// The first image whose range contains the offset is chosen; if no
							// image matches, the current frame stays.
							if (l.compareAgainstRange(knifeOffset) == 0)
								{
									if (currFrame != i)
										{
											theUI.setFrameID(i);
											loadFrame(l);
											loadContours(l);
											theUI.repaint(40);
										}
									break;
								}
						}
				}
			else
				{
					double frameAngle	= le.getKnifeAngle(1);
					// An axis other than 0 is compared with the knife angle for index 1 of the
					// current frame, within that frame's tolerance.
					setIsVisible		(Math.abs(value - frameAngle) < le.getTolerance());
					JViewportManager.repaint();
				}
		}
	}
	public void setKnifePosition(double offset, NTPoint3D angle)
	{
		synchronized (linkedPlugins)
		{
			Iterator<NtNavigator> i	= linkedPlugins.iterator();
			NtNavigator target;
			while (i.hasNext())
			{
				target	= i.next();
				if (target != this)
					{
						target.doSetKnifePosition(offset, angle);
					}
			}
		}
	}
	@Override
	public void doSetKnifePosition(double offset, NTPoint3D angle)
	{
		// The offset is routed through axis 0 first, so the frame can change before the angles are
		// checked against the current frame.
		doSetKnifePosition (0, offset);
		if (linkageData != null)
		{
			int					currFrame	= theUI.getFrameID();
			LinkageElement		le			= linkageData.getMBLImageAt(currFrame);
			NTPoint3D target	= new NTPoint3D();
				target.x	= le.getXRot();
				target.y	= le.getYRot();
				target.z	= le.getZRot();
			double tolerance	= le.getTolerance();
			// Visible only when all three rotation angles fall within the frame's tolerance.
			boolean vis	= (Math.abs(angle.x - target.x) < tolerance);
				vis		&= (Math.abs(angle.y - target.y) < tolerance);
				vis		&= (Math.abs(angle.z - target.z) < tolerance);
			setIsVisible (vis);
			JViewportManager.repaint();
		}
	}

	public void unlinkTarget(NtNavigator itsTarget)
	{
		// A copy is iterated because removeLink on a linked plugin can remove entries from
		// linkedPlugins while the loop runs.
		NtNavigator[] nta = new NtNavigator[linkedPlugins.size()];
		nta = linkedPlugins.toArray(nta);
		for (int i=0;i<nta.length;i++)
			{
				nta[i].removeLink(itsTarget);
				itsTarget.removeLink(nta[i]);
			}
		theUI.updateValues(false);
	}

	@Override
	public void removeLink(NtNavigator itsTarget)
	{
		// Self is never removed here, so this plugin always stays in its own list.
		if (itsTarget != null && itsTarget != this)
			{
				linkedPlugins.remove(itsTarget);
			}
		theUI.updateValues(false);
	}

	public void linkToTarget(NtNavigator itsTarget)
	{
		NtNavigator[] nta = new NtNavigator[linkedPlugins.size()];
		nta = linkedPlugins.toArray(nta);
		for (int i=0;i<nta.length;i++)
			{
				nta[i].addLink(itsTarget);
				itsTarget.addLink(nta[i]);
			}
		theUI.updateValues(false);
	}

	@Override
	public void addLink(NtNavigator itsTarget)
	{
		// Self and duplicates are refused, which keeps the loops in setAxis and setKnifePosition
		// from running a plugin twice.
		if (itsTarget != null && itsTarget != this && !linkedPlugins.contains(itsTarget))
			{
				linkedPlugins.add(itsTarget);
			}
		theUI.updateValues(false);
	}

	/**
	* Disassociate this plugin from all others.
	* Ask for user confirmation.
	*/
	public void unlinkAll()
	{
		if (JOptionPane.showConfirmDialog(theUI, "Really unlink this session from all the others?",null,JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			NtNavigator[] nta = new NtNavigator[linkedPlugins.size()];
			nta = linkedPlugins.toArray(nta);
			for (int i=0;i<nta.length;i++)
			{
				nta[i].removeLink(this);
			}
			// The list is refilled with this plugin alone, which keeps the same state the
			// constructor sets up.
			linkedPlugins.clear();
			linkedPlugins.add(this);
		}
	}

	/**
	 * This is overridden to do the superclass axis drawing,
	 * then draw the contour image.
	 */
	@Override
	protected void displayAxis(GL gl, int w, int h)
	{
		super.displayAxis(gl, w, h);
		if (!theUI.isShowingContours())
			return;
		Point2D.Float	trans		= getTextureTranslation();
		Point2D.Float	scale		= getTextureScale();
		Point2D.Float	iscale		= getScaleImageToPixel();
		float	rot				= getTextureRotation();
		gl.glPushAttrib(
				  GL.GL_ENABLE_BIT
				| GL.GL_LINE_BIT
				| GL.GL_CURRENT_BIT);
				// texturing typically comes back on!
			gl.glDisable(GL.GL_TEXTURE_2D);
	        gl.glMatrixMode(GL.GL_MODELVIEW);
	        gl.glPushMatrix();
		    gl.glTranslatef(w/2,h/2,0.0f);
			gl.glTranslatef(trans.x,trans.y,0.0f);
			gl.glRotatef(rot,0.0f,0.0f,1.0f);
			if (getFlip(0))
			{
				gl.glRotatef(180,0.0f,1.0f,0.0f);
			}
			if (getFlip(1))
			{
				gl.glRotatef(180,1.0f,0.0f,0.0f);
			}
			gl.glScalef(iscale.x*scale.x,iscale.y*scale.y,1.f);
	        dlGLTexture2D	texture2D		= getActiveTexture();
				// The -1 scale is applied after the image scale, so it flips the contours about
				// the image centre.
				gl.glScalef(-1.0f,-1.0f,1.0f);
				/* Scale by -1 to flip the coordinate system, 
				 * because Java2D assumes
				 * (0,0) is at top left.
				 */
				synchronized(sectionContours)
				{
					Set<String> contours = sectionContours.keySet();
					Iterator<String> i = contours.iterator();
					String	cName;
					while (i.hasNext())
						{
							cName = i.next();
							if (this.getContourState(cName))
								{
									Color itsColor	= this.getContourColor(cName);
									gl.glColor3ub ((byte)itsColor.getRed(), (byte)itsColor.getGreen(), (byte)itsColor.getBlue());
									gl.glBegin(GL.GL_LINE_LOOP);
										Polygon	itsPoly		= sectionContours.get(cName);
										/* Walk the polygon's path and emit each
										 * vertex inside the texture as part of
										 * a closed line loop.
										 */
										PathIterator	iter			= itsPoly.getPathIterator(null);
										double[]		coords			= new double[2];
										Point			vert;
										int				cnt	= 0;
										while (!iter.isDone())
										{
											iter.currentSegment(coords);
											// Vertices within one pixel of the texture edge, or
											// outside it, are dropped, so the loop joins the
											// remaining points directly.
											if (coords[0] > 1
													&& coords[1] > 1
													&& coords[0] < texture2D.getWidth()-1
													&& coords[1] < texture2D.getHeight()-1)
											{
												vert	= new Point((int)coords[0],(int)coords[1]);
												vert	= this.convertWorldToLocalSpace(gl, vert, w, h);
												gl.glVertex2i(vert.x, vert.y);
											}
											iter.next();
											cnt ++;
										}
									gl.glEnd();
								}
						}
				}
	        gl.glPopMatrix();
		gl.glPopAttrib();
	} // end of displayAxis()
	protected void	drawStatusBarText (GL gl, int w, int h)
	{
            // There can be no point in asking for a TextRenderer that should not
            // be (lazily) instantiated yet.
        dlGLTexture2D	texture2D		= getActiveTexture();
		if (texture2D == null)
			return;
        String		sFont	= "SansSerif-Bold-12";
        TextRenderer	tr		= dlGLUManagerTextRenderer.getInstance().getTextRenderer(sFont);
        if (tr == null)
            {
                System.err.println( "Taltenor::drawStatusBarText ()"
                                  + ": could not find font "
                                  + sFont
                                  );
                return;
            }
        int		hMargin	= getStatusBarPosition().x + 10;
        int		vMargin	= getStatusBarPosition().y
        					+ getStatusBarDimension().y
        					- 20;
		int 	lineHeight = 18;
		Point	mouseLoc= convertWorldToLocalSpace(gl, getAbsMousePressed(), w, h);
			// Begin rendering in 2D
        tr.beginRendering( w, h );
        tr.setColor( Color.YELLOW);
		int baseline = vMargin;
			tr.draw( getName(),
				hMargin,
				baseline);
				
		baseline -= lineHeight;
			tr.draw( getSectionID(),
					 hMargin,
					 baseline);
		// The mouse position is mirrored on both axes to match the flipped texture; for example, x
		// 10 on a 1000-wide texture shows as 990.
		mouseLoc.x	= texture2D.getWidth() - mouseLoc.x;
		mouseLoc.y	= texture2D.getHeight() - mouseLoc.y;
		baseline -= lineHeight;
			if (mouseLoc.x >= 0 && mouseLoc.x <= texture2D.getWidth()
					&& mouseLoc.y >= 0 && mouseLoc.y <= texture2D.getHeight())
			{
				String text = String.format("(%1d, %2d)",mouseLoc.x, mouseLoc.y);
				tr.draw(text,
						hMargin,
						baseline);
			}
		baseline = vMargin;
		String text = String.format ("Size: %1$d x %2$d", texture2D.getWidth(), texture2D.getHeight());
            // Get text bounds
        Rectangle2D textBounds  = tr.getBounds(text);
            // Draw text
		tr.draw(text,
				w - (hMargin + (int)textBounds.getWidth()),
				baseline);
				// Clean up
			tr.flush();
			tr.endRendering();
	} /* end drawStatusBarText () */
	/**
	 * URIImageLoader:
	 * Run this Loader in a separate thread
	 * to keep GUI responsive during slow
	 * image loads from the net
	 */
	protected class URIImageLoader
	implements Runnable
	{
		private URI 	imageURI	= null;
		private boolean	consumate	= true;
		public 	URIImageLoader		(URI theURI)
		{
			imageURI	= theURI;
		}
		public  void	abortRun()
		{
			consumate	= false;
		}
		@Override
		public 	void	run()
		{
			BufferedImage	newImage	= null;
			try
				{
					newImage		= ImageIO.read(imageURI.toURL());
				}
			catch (IOException e)
				{
						// The image file could not be read,
						// so tell the user.
					String errstr	= "The image "
									+ imageURI.toString()
									+ " could not be found";
					JOptionPane.showMessageDialog(
						null,
						errstr
					);
				}
			// A failed read leaves newImage null, so the current image and texture stay as they
			// are after the message dialog is shown.
			if (consumate && newImage != null)
				{
					if (caching)
						imageCache.put(imageURI.toString(),newImage);
					setIsDirty(0,true);
					// A null itsImage cannot be used as a monitor, so the first image is stored
					// without a lock; after that, the swap holds the lock on the old image that
					// initTextureData and updateTextureData use.
					if (itsImage == null)
						itsImage = newImage;
					else
						synchronized (itsImage)
						{
							itsImage				= newImage;
						}
					// Setting this flag makes the next display() rebuild the texture, but only
					// while didTexInit is false.
					needTexInit						= true;
					JViewportManager.repaint();
					theUI.freezeSetSelection(true);
					// Clearing the field means the next loadFrame has no finished loader left to
					// abort.
					loader							= null;
				}
		}
	} // end of URIImageLoader
	/**
	 * ContourLoader:
	 * Reads the section contours in a separate thread
	 * and hands them to the UI when done.
	 */
	protected class ContourLoader
	implements Runnable
	{
		private String 	contourURI	= null;
		private boolean	consumate	= true;
		public 	ContourLoader		(String theURI)
		{
			contourURI	= theURI;
		}
		public  void	abortRun()
		{
			consumate	= false;
		}
		@Override
		public 	void	run()
		{
			if (contourURI != null)
				{
					ContourHandler	myHandler		= null;
					try
					{
						myHandler	= new ContourHandler();
						synchronized (itsParser)
						{
							itsParser.parse	(contourURI, myHandler);
						}
						// The abort flag is checked only after the parse finishes, so an aborted
						// loader still holds itsParser until its document has been read.
						if (consumate && myHandler != null)
						{
							synchronized (sectionContours)
							{
								// This clear and refill happen under the same lock that
								// displayAxis holds while it draws, so a frame never sees half of
								// a contour set.
								sectionContours.clear();
								sectionContours.putAll(myHandler.getSectionContours());
								Set<String> cNames = sectionContours.keySet();
								Iterator<String> i = cNames.iterator();
								String	name;
								while (i.hasNext())
									{
										name	= i.next();
										// New area names start hidden and red, and choices already
										// made for known names carry over from one section to the
										// next.
										if (!contourState.containsKey(name))
											{
												contourState.put (name, Boolean.FALSE);
											}
										if (!contourColor.containsKey(name))
											{
												contourColor.put (name, Color.RED);
											}
									}
								theUI.updateContourBox(sectionContours);
									// Doing an overall scene repaint is better.
								JViewportManager.repaint();
							}
						} // end of if not aborted
					}
					catch ( SAXException e )
					{
						System.out.println ( e );
					}
					catch ( IOException e )
					{
						System.out.println ( "ContourLoader: " + e.getMessage());
					}
				} // end of if contourURI null
		} // end of run()
	} // end of ContourLoader
} // end of class MBL
