package org.taltenor.mbat.plugins.viewer;

import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

import net.belvetor.swing.JSliderSpinner;

/**
 * JSlider and JSpinner for floating point values.  It is implemented
 * using the JSliderSpinner.
 */
public class JDoubleSliderSpinner extends JSliderSpinner {
	/**
	 * Field initialisers run after the super constructor, so these read the components it created.
	 */
	protected JSlider itsSlider = getSlider();
	protected JSpinner itsSpinner = getSpinner();
	protected double itsMultiplier;	
	protected double itsMax;
	protected double itsMin;
	
	/**
	 * Construct the JSlider and JSpinner.  The multiplier is the
	 * conversion factor to integer for the JSlider data type.
	 * 
	 * @param sLabel The label for the controls.
	 * @param min = The minimum value for the control.
	 * @param max = The maximum value for the control.
	 * @param init = The starting value.
	 * @param step = The step size for each change.
	 */
	public JDoubleSliderSpinner(String sLabel, double min, double max, double init, double step) {
		// Slider range is passed in step units, e.g. min 0, max 2, step 0.5 gives 0..4; setMaximum
		// and setMinimum below then rescale it by itsMultiplier.
		super(sLabel, (int)(min/step), (int)(max/step), (int)(init/step), 1);
		itsSpinner.setModel(new SpinnerNumberModel(init, min, max, step));
		// Must be set before setMaximum and setMinimum, which use it to scale the slider bounds.
		itsMultiplier = 1000;
		setMaximum(max);
		setMinimum(min);
		setValue(init);
	}
	
	/**
	 * Set the value, both the Slider and Spinner.
	 * 
	 * @param value The new value.
	 */
	public void setValue(double value) {
		// Clamps to the range, e.g. with max 2.0 a value of 3.5 becomes 2.0 and the slider gets
		// 2000.
		if (value > itsMax) { value = itsMax; }
		else if (value < itsMin) { value = itsMin; }
		itsSlider.setValue((int)(value*itsMultiplier));
		itsSpinner.setValue(value);
	}

	/**
	 * Set the maximum value for the slider and spinner.
	 * 
	 * @param max The new maximum value.
	 */
	public void setMaximum(double max) {
		itsMax = max;
		// Slider limits are the double bounds times 1000, truncated to int.
		if (itsSlider.getMaximum() != max*itsMultiplier)  { itsSlider.setMaximum((int)(itsMax*itsMultiplier)); }
		if (((SpinnerNumberModel)itsSpinner.getModel()).getMaximum() != (new Double(max))) {
			((SpinnerNumberModel)itsSpinner.getModel()).setMaximum(max);
		}
	}
	/**
	 * Set the minimum value for the slider and spinner.
	 * 
	 * @param min The new minimum value.
	 */
	public void setMinimum(double min) {
		itsMin = min;
		if (itsSlider.getMinimum() != min*itsMultiplier) { itsSlider.setMinimum((int)(itsMin*itsMultiplier)); }
		if (((SpinnerNumberModel)itsSpinner.getModel()).getMinimum() != (new Double(min))) {
			((SpinnerNumberModel)itsSpinner.getModel()).setMinimum(min);
		}
	}

	/**
	 * Set the increment by which the spinner value changes.
	 * 
	 * @param increment The new increment.
	 */
	public void setIncrement(double increment) {
		((SpinnerNumberModel)itsSpinner.getModel()).setStepSize(increment);
	}
	
	/**
	 * Get the factor by which the double values are scaled in order to be integers.
	 * 
	 * @return double containing the scaling factor.
	 */
	public double getMultiplier() {
		return itsMultiplier;
	}

	/**
	 * Get all the Change listeners for the slider.
	 * 
	 * @return Array of ChangeListener registered on the slider.
	 */
	public ChangeListener[] getChangeListeners() {
		return itsSlider.getChangeListeners();
	}
	
	/**
	 * Remove target listener (no longer reported about changes).
	 */
	public void removeChangeListener(ChangeListener target) {
		// Removed from both controls, though getChangeListeners reports only the slider's.
		itsSlider.removeChangeListener(target);
		itsSpinner.removeChangeListener(target);
	}
	
}
