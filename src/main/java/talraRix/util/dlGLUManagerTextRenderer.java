/*
 * Keeps a lazily created single registry mapping string IDs to TextRenderer objects. Construction
 * registers three SansSerif fonts, bold 12, plain 12 and plain 26, under IDs naming family, style
 * and size, and callers then fetch renderers by those IDs.
 */
package talraRix.util;

import com.sun.opengl.util.j2d.TextRenderer;

import java.awt.Font;
import java.util.HashMap;

public class dlGLUManagerTextRenderer
{
	private HashMap<String,TextRenderer> m_hashmapTextRenderers;
	private static dlGLUManagerTextRenderer m_managerTextRenderer;

	protected dlGLUManagerTextRenderer()
	{
		m_hashmapTextRenderers = new HashMap<String,TextRenderer>();

		addTextRenderer(new Font("SansSerif", Font.BOLD, 12), "SansSerif-Bold-12");
		addTextRenderer(new Font("SansSerif", Font.PLAIN, 12), "SansSerif-Plain-12");
		addTextRenderer(new Font("SansSerif", Font.PLAIN, 26), "SansSerif-Plain-26");
	}

	public static dlGLUManagerTextRenderer getInstance()
	{
		if( m_managerTextRenderer==null )
			m_managerTextRenderer = new dlGLUManagerTextRenderer();

		return m_managerTextRenderer;
	}

	/**
	 * Registering an ID that already exists replaces the earlier renderer.
	 */
	public void addTextRenderer(Font font, String sID)
	{
		TextRenderer textRenderer = new TextRenderer(font);

		if( textRenderer!=null )
			m_hashmapTextRenderers.put(sID, textRenderer);
	}

	/**
	 * Returns null for an ID that was never registered.
	 */
	public TextRenderer getTextRenderer(String sID)
	{
		return m_hashmapTextRenderers.get(sID);
	}


}
