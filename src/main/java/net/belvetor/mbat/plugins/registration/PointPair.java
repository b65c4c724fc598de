/*
 * Holds a source point and a template point as one pair; the constructor fills a missing point
 * from the other, so a single given point becomes both.
 */
package net.belvetor.mbat.plugins.registration;

import java.awt.Point;

public class PointPair {

	private Point sourcePoint;
	private Point templatePoint;

	/**
	 * If both arguments are null, both fields stay null.
	 */
	PointPair(Point sPoint, Point tPoint) {

		if (sPoint != null) {
			sourcePoint = sPoint;
			if (tPoint != null) {
				templatePoint = tPoint;
			} else {
				templatePoint = sPoint;
			}
		} else {
			if (tPoint != null) {
				sourcePoint = tPoint;
				templatePoint = tPoint;
			}
		}

	}

	public void setSourcePoint(Point sPoint) {
		sourcePoint = sPoint;
	}

	public void setTemplatePoint(Point tPoint) {
		templatePoint = tPoint;
	}

	public Point getSourcePoint() {
		return sourcePoint;
	}

	public Point getTemplatePoint() {
		return templatePoint;
	}

	public String toString() {
		String retStr = "";

		// Both points must be non-null here, or the concatenation throws a NullPointerException.
		retStr = "source: " + sourcePoint.toString() + " | template: " + templatePoint.toString() + "\n";

		return retStr;
	}

}
