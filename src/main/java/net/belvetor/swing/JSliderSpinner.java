/*
 * Groups a label, a slider and a number spinner that share one range, without being a component
 * itself, so callers place the three parts using the getters. No listener ties the slider to the
 * spinner. Callers keep them in step through setValue, and the other methods pass each call on to
 * the parts.
 */
package net.belvetor.swing;

import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class JSliderSpinner
{
	private JLabel m_label;
	private JSlider m_slider;
	private JSpinner m_spinner;

	public JSliderSpinner()
	{
		m_label = new JLabel();
		m_slider = new JSlider();
		m_spinner = new JSpinner();
		setOpaque(false);
	}

	/**
	 * The slider and spinner both start at nInit within nMin..nMax. The step applies only to the
	 * spinner.
	 */
	public JSliderSpinner(String sLabel, int nMin, int nMax, int nInit, int nStep)
	{
		m_label = new JLabel(sLabel);
		m_slider = new JSlider(nMin, nMax, nInit);
		m_spinner = new JSpinner(new SpinnerNumberModel(nInit, nMin, nMax, nStep));
		setOpaque(false);
	}

	public JLabel getLabel()
	{
		return m_label;
	}

	public JSlider getSlider()
	{
		return m_slider;
	}

	public JSpinner getSpinner()
	{
		return m_spinner;
	}

	/**
	 * The same listener is registered on both parts, so a change made through either one fires it.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		m_slider.addChangeListener(listener);
		m_spinner.addChangeListener(listener);
	}

	public void addMouseListener( MouseListener mouseListener )
	{
		m_slider.addMouseListener(mouseListener);
		// Reaches into the spinner's first two child components, so the spinner's UI must already
		// be installed with at least two children.
		m_spinner.getComponent(0).addMouseListener(mouseListener);
		m_spinner.getComponent(1).addMouseListener(mouseListener);
	}
	/**
	 * Returns true if either part had to change: with both at 5, setValue(7) sets both and returns
	 * true, and a second setValue(7) returns false. Each set may fire the registered change
	 * listeners.
	 */
	public boolean setValue(int nValue)
	{
		boolean bValueChanged = false;

		if (m_slider.getValue() != nValue)
		{
			m_slider.setValue(nValue);
			bValueChanged = true;
		}
		if (((Integer) m_spinner.getValue()).intValue() != nValue)
		{
			m_spinner.setValue(nValue);
			bValueChanged = true;
		}

		return bValueChanged;
	}

	public void setMaximum(int nMax)
	{
		m_slider.setMaximum(nMax);
		((SpinnerNumberModel) (m_spinner.getModel())).setMaximum(nMax);
	}

	public void setEnabled(boolean bEnabled)
	{
		m_label.setEnabled(bEnabled);
		m_slider.setEnabled(bEnabled);
		m_spinner.setEnabled(bEnabled);
	}

	/**
	 * Reports only the label's state, relying on setEnabled having set all three parts alike.
	 */
	public boolean isEnabled()
	{
		return m_label.isEnabled();
	}

	public void setOpaque(boolean bOpaque)
	{
		m_label.setOpaque(bOpaque);
		m_slider.setOpaque(bOpaque);
		m_spinner.setOpaque(bOpaque);
	}

	public void resize()
	{
		if( m_slider == null )
			return;

		// flip the orientation and back to make the slider recompute its layout
		int nOrientation = m_slider.getOrientation();
		m_slider.setOrientation( (nOrientation == SwingConstants.HORIZONTAL) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL );
		m_slider.setOrientation( (nOrientation == SwingConstants.HORIZONTAL) ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL );
	}

}
