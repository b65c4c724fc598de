/*
 * Holds an atlas layer's label opacity as a plain float with a getter and setter.
 */
package net.belvetor.mbat.plugins.viewer;

public class JLayerImage3DAtlasFeatures extends JLayerImage3DFeatures
{
	public float getLabelAlpha()
	{
		return m_fLabelAlpha;
	}

	public void setLabelAlpha( float fLabelAlpha )
	{
		m_fLabelAlpha = fLabelAlpha;
	}

	/**
	 * Starts at 0 until set; the setter stores any value without range checks.
	 */
	private float						m_fLabelAlpha;
}
