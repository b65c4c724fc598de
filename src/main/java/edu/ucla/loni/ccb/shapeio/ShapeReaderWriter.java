package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shape.util.IProgressNotifier;

/**
 * Common base of ShapeReader and ShapeWriter.
 */
public abstract class ShapeReaderWriter {
	/** Told of the progress of a read or write, when set. */
	protected IProgressNotifier _progress;

	/**
	 * Reports the progress, in percent, to the notifier if there is one.
	 */
	public void setProgress(int percent) {
		// With no notifier set, progress reports are dropped.
		if (_progress != null)
			_progress.setProgress(percent);
	}

	/**
	 * Returns true if the format is text, read line by line.
	 * 
	 * @return false unless the format says otherwise.
	 */
	public boolean isAscii() {
		// Binary is the default; only an override reports text.
		return false;
	}
}
