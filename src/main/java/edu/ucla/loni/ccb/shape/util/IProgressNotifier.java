package edu.ucla.loni.ccb.shape.util;

/**
 * <p>This interface is used as a callback to notify the program of the progress of a process while it is running.</p>
 * 
 *
 */
public interface IProgressNotifier {
  
  /**
   * 
   * <p>Sets the progress of the current process.</p> 
   *
   * @param percent progress (greater than or equal to zero and smaller than or equal to 100)
   */
  void setProgress(int percent);
  
}
