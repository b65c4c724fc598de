/*
 * Help content viewer UI that sends activated hyperlinks with a non-file protocol to the operating
 * system's browser and leaves all other link events to the standard viewer. hyperlinkUpdate tries
 * externalBrowserOpenURL first and falls back to the superclass whenever that returns false.
 * Because of that fallback, links still open in the help pane on unsupported systems or after a
 * launch error.
 */
package net.belvetor.hierarchyEditor.util;

import java.lang.reflect.Method;
import java.net.URL;

import javax.help.JHelpContentViewer;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.ComponentUI;

/**
 * ExternalBrowserViewerUI - UI for a documentViewer that opens links in an external browser
 */

public class ExternalBrowserViewerUI extends BasicContentViewerUI {

	/**
	 * Creates a new ExternalBrowserViewerUI
	 */
	public ExternalBrowserViewerUI(JHelpContentViewer viewer) {
		super(viewer);
	}

	
	/**
	 * Static factory that builds the UI delegate for a component; the component must be a
	 * JHelpContentViewer or the cast throws ClassCastException.
	 */
	public static ComponentUI createUI(JComponent x) {
		return new ExternalBrowserViewerUI((JHelpContentViewer) x);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent evt)
	{
		URL url = evt.getURL();
		boolean openSuccess = false;
				
		if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED && 
				!url.getProtocol().equals("file"))
		{
			// open using external browser
			openSuccess = externalBrowserOpenURL(url.toString());
		}

		if (!openSuccess) // call superclass to do the work
			super.hyperlinkUpdate(evt);
	}


	public static boolean externalBrowserOpenURL(String urlStr) {

		String osName = System.getProperty("os.name");
	
		
		try {
			if (osName.startsWith("Windows")){
				String cmd = "rundll32 url.dll,FileProtocolHandler "+urlStr;
				Runtime.getRuntime().exec(cmd);
				return true;
			} else if (osName.startsWith("Mac")) 
				{
				// Reached by reflection, so the class need not be present when compiling; openURL
				// is static, which is why invoke gets a null target.
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method method = fileMgr.getDeclaredMethod("openURL",new Class[] {String.class});
				method.invoke(null, new Object[] {urlStr});
				return true;
				}
			System.out.println("Browser open not implemented for OS: " + osName);
		}
		catch(Exception x)
		{
			System.out.println("BrowserOpener error: " + x.getMessage());
		}
		return false;
	}	
	
}
