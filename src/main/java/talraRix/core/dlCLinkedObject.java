package talraRix.core;

import java.util.Enumeration;
import java.util.Vector;

/******************************
* CLASS dlCLinkedObject
*		Defines a generic object which is 
*		linked to other objects
*
*******************************/
public class dlCLinkedObject
{
	
	
	
	private boolean m_bIsActive;
	
	private boolean m_bIsSelected;
	
	private boolean m_bIsLinked;
	
	/**
	 * Direct links only; a Vector is used so that contains() blocks duplicate entries.
	 */
	private Vector<dlCLinkedObject> m_vLinkedObjects;


	//***********************************
	//* CONSTRUCTOR and DESTRUCTORS
	//***********************************
	public dlCLinkedObject()
	{
		m_bIsActive = false;
		m_bIsSelected = false;
		m_bIsLinked = false;
		
		m_vLinkedObjects = new Vector<dlCLinkedObject>();
				
	}
	
	
	
	public void setIsActive( boolean bIsActive )
	{
		m_bIsActive = bIsActive;
		
	}
	
	public boolean getIsActive()
	{
		return m_bIsActive;
		
	}
	
	
	public void setIsSelected( boolean bIsSelected )
	{
		m_bIsSelected = bIsSelected;
		
	}
	
	public boolean getIsSelected()
	{
		return m_bIsSelected;
		
	}
	
	
	public void setIsLinked( boolean bIsLinked )
	{
		m_bIsLinked = bIsLinked;
		
	}
	
	public boolean getIsLinked()
	{
		return m_bIsLinked;
		
	}
	
	
	//**
	//* Links the provided other object to this object
	//*		both objects must now be considered linked
	//**
	public void link( dlCLinkedObject linkObject, boolean bDoBackLink )
	{
		// if the object to link to is not already linked to this object
		if( !m_vLinkedObjects.contains( linkObject ) )
		{
			// The new link is added before the loop so that every existing partner also links to
			// it, turning the links into a fully connected group.
			m_vLinkedObjects.add( linkObject );
			
			Enumeration<dlCLinkedObject> e = m_vLinkedObjects.elements();
			while(e.hasMoreElements())
			{
				dlCLinkedObject vp = e.nextElement();
			
				// Skipping the new object itself keeps it from linking to itself.
				if(vp != linkObject)
				{
					// A partner that already holds linkObject only runs the back link, which stops
					// at once on its own contains() check, so the recursion ends.
					vp.link( linkObject, true );
				}
			}
			
			
		}
	
		//* link back
		if( bDoBackLink )
		{
			// The back call passes false so that it does not call back here again.
			linkObject.link( this, false );
		}
	
	}
	
	
	
	//**
	//* Unlinks the provided other object from this object
	//*		both objects must now be considered NOT linked
	//**
	public void unlink( dlCLinkedObject linkObject, boolean bDoBackLink )
	{
		// Unlinking removes only this one pair; links that link() gave to the other group members
		// stay in place.
		m_vLinkedObjects.remove( linkObject );
		
		//* unlink back
		if( bDoBackLink )
		{
			linkObject.unlink( this, false );
		}
		
	}
	
	
	//**
	//* Updates this objects linked state
	//**
	public void updateLinkState()
	{
		
		//* if this object is selected and there are linkages
		if( getIsSelected() && m_vLinkedObjects.size() != 0 )
		{
			// A selected object with at least one partner counts as linked without checking the
			// partners.
			setIsLinked( true );
		}
		else
		{

		Enumeration<dlCLinkedObject> e = m_vLinkedObjects.elements();
		while(e.hasMoreElements())
		{
			dlCLinkedObject linkedObject = e.nextElement();
				
				//* found a selected object
				if( linkedObject.getIsSelected() )
				{
					setIsLinked( true );
					
					// One selected partner is enough, so the search stops at the first one.
					return;
				}
				
			}
			
			
			//* if no linked object is selected
			//*		then it is explicitly set to not linked
			setIsLinked( false );
			
			
		}
		
	}
	
	
	//**
	//* Collects this object and all objects reachable through its links
	//**
	public void getLinkedObjectsAll( Vector<dlCLinkedObject> vLinkedObjects )
	{
		// The result Vector doubles as the visited set; an object already in it is neither added
		// again nor walked again, which stops cycles.
		if( !vLinkedObjects.contains( this ) )
		{
			vLinkedObjects.add( this );
		}

		Enumeration<dlCLinkedObject> e = m_vLinkedObjects.elements();
		while(e.hasMoreElements())
		{
			dlCLinkedObject linkedObject = e.nextElement();


			if( !vLinkedObjects.contains( linkedObject ) )
			{
				// Recursion depth grows with the length of the link chain.
				linkedObject.getLinkedObjectsAll( vLinkedObjects );
			}
		}
		
		
	}
	
	
	//**
	//* Function to facilitate importing
	//**
	public void setLinkedObjects( Vector<dlCLinkedObject> vLinkedObjects )
	{
		// Adds to the existing links without checking for duplicates, and no back links are made.
		m_vLinkedObjects.addAll( vLinkedObjects );
		
	}
	
	
	
}
