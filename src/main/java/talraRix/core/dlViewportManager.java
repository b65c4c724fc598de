package talraRix.core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Manages a collection of viewports.
 * 
 */
public class dlViewportManager {

	private Vector<dlGLViewport> m_vViewports; ///< Viewport collection
	
	/**
	 * Standard constructor, initializes variables.
	 */
	public dlViewportManager(){
		m_vViewports = new Vector<dlGLViewport>();
	}
	
	/**
	 * Returns a vector of all viewports.
	 * 
	 * @return Vector with viewport objects.
	 */
	public Vector<dlGLViewport> getViewports(){
		// Returns the live collection, so changes made by callers add or remove managed viewports.
		return m_vViewports;
	}
	
	/**
	 * Returns a list of active viewports.
	 * 
	 * @return Vector with active viewports
	 */
	public Vector<dlGLViewport> getActiveViewports(){
		
		// A new vector on each call; changes to it do not affect the managed collection.
		Vector<dlGLViewport> vActiveViewports = new Vector<dlGLViewport>();
		
		// Add active viewports from the viewport vector to the new active vector
		for(Enumeration<dlGLViewport> e=m_vViewports.elements(); e.hasMoreElements();){
		
			dlGLViewport viewport = e.nextElement();
			
			if(viewport.getIsActive())
				vActiveViewports.add(viewport);
		}
		
		return vActiveViewports;
	}

	/**
	 * Returns a list of linked viewports.
	 * 
	 * @return Vector with linked viewports
	 */
	public Vector<dlGLViewport> getLinkedViewports(){
		
		Vector<dlGLViewport> vViewports = new Vector<dlGLViewport>();
		
		// Add linked viewports from the viewport vector to the new vector
		for(Enumeration<dlGLViewport> e=m_vViewports.elements(); e.hasMoreElements();){
		
			dlGLViewport viewport = e.nextElement();
			
			if(viewport.getIsLinked())
				vViewports.add(viewport);
		}
		
		return vViewports;
	}
	
	/**
	 * Returns a list of linked viewports.
	 * If no linked viewports are found, then we return a list active viewports instead.
	 * 
	 * @return Vector with target viewports
	 */
	public Vector<dlGLViewport> getTargetViewports(){
		
		// Linked viewports take priority; active viewports are used only when none are linked, and
		// the result may still be empty.
		Vector<dlGLViewport> vViewports;
		
		// Get all linked viewports
		vViewports = getLinkedViewports();
		
		// If no linked viewports available, then get active viewports instead
		if(vViewports.size() == 0)
			vViewports = getActiveViewports();
		
		return vViewports;
	}
	

	/**
	 * Updates cached layer link states for all viewports in the collection.
	 */
	public void updateLayerLinkStates()
	{
		// Iterating with for-each throws ConcurrentModificationException if the collection changes
		// during the loop, unlike the Enumeration used in updateLinkStates.
		for(dlGLViewport viewport : m_vViewports)
			viewport.updateLayerLinkStates();
	}
	
	/**
	 * Updates cached link states for all viewports in the collection.
	 */
	public void updateLinkStates()
	{
		Enumeration<dlGLViewport> iter = m_vViewports.elements();
		
		while(iter.hasMoreElements())
		{
			dlGLViewport viewport = iter.nextElement();
			viewport.updateLinkState();
		}
	}
}
