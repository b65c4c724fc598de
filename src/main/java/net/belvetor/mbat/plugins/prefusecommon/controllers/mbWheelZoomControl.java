package net.belvetor.mbat.plugins.prefusecommon.controllers;

import prefuse.controls.WheelZoomControl;

/**
 * Zooms the display with the mouse wheel, about the mouse position (prefuse's WheelZoomControl).
 */
public class mbWheelZoomControl extends WheelZoomControl
{
	public mbWheelZoomControl()
	{
		// All of WheelZoomControl's default settings are kept unchanged.
		super();
	}
}
