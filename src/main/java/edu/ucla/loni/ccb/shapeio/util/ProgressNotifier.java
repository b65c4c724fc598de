package edu.ucla.loni.ccb.shapeio.util;

import edu.ucla.loni.ccb.shape.util.IProgressNotifier;

/**
 * Implementation of the ProgressNotifier for use with the ShapeIO package. Any
 * objects implementing this interface can be used as notifiers for the IO package.
 */
public class ProgressNotifier implements IProgressNotifier {
    /**
     * Default constructor: Create a ProgressNotifier suitable for use with the
     *  IO classes.
     */
    public ProgressNotifier() {
    }
    /**
     * Create a ProgressNotifier suitable for use with the IO classes.
     *
     * @param echo if true, progress print statements will be wrriten to std.out.
     */
    public ProgressNotifier(boolean echo) {
        // Without this constructor argument echo stays false and setProgress prints nothing.
        _echo = echo;
    }


    /**
     * Set the progress for the given process.
     *
     * @param progress the realtive progress of the current process. If progress is
     *                 not in the valid range of [0-100], an illegal argument
     *                 exception will be thrown.
     * @exception IllegalArgumentException if the specified progress value is not in
     *                                     the valid range of [0-100].
     */
    public void setProgress(int progress){
        // Both bounds are inclusive, so 0 and 100 are accepted and -1 or 101 throw.
        if( (progress>=0) && (progress<=100) ){
            _progress = progress;
            if (_echo) {
                // Echo prints only after the value is stored, so a rejected value is never
                // printed.
                System.out.println("Progress: "+_progress);
            }
        }else{
            throw new IllegalArgumentException(
                "Illegal progress amt: \""+progress+"\"");
        }
    }

    /**
     * Get the relative progress flag for the current process.
     *
     * @return the relative progress of the current process.
     */
    public int getProgress(){
        return _progress;
    }

    /**
     * Progress starts at 0 until the first valid setProgress call.
     */
    int _progress = 0;
    boolean _echo = false;
}
