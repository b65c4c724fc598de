package edu.ucla.loni.ccb.shape.math.statistics;

import java.util.Collections;
import java.util.Vector;

/**
 * <p>This class provides the methods related to false discovery rate.</p>
 * 
 *
 */
public class FalseDiscoveryRate {
  
  public FalseDiscoveryRate()
  {
    
  }
  
  /**
   * <p>Find the p-values that are above that FDR threshold, calculates
   * the thresh hold of the given p_values and FDR, and replaces the p
   * values that are above the threshold with the given constant.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @param replaceValue value to be put in place of the old p value for the p-values that are above FDR threshold
   * @return new p-values with replaced constants
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public float[] findSignificantMeasurements(float[] p_value, float q, boolean conservative, float replaceValue) 
    throws IllegalArgumentException {
    
    // The threshold is computed over all p-values before any replacement, so replacing never
    // shifts which values pass.
    float threshold = _findThreshold(p_value, q, conservative, false);
    
    int numOfPoints = p_value.length;
    float[] newPValue = new float[numOfPoints];
    
    for (int i = 0; i < numOfPoints; i++) {
      // Values equal to the threshold are kept; only strictly larger ones are replaced.
      if (p_value[i] > threshold) {
        newPValue[i] = replaceValue;
      } else {
        newPValue[i] = p_value[i];
      }
    }
    return newPValue;
  }
  
  /**
   * <p>Find the p-values that are above that FDR threshold, calculates
   * the threshold of the given p_values and FDR, and replaces the p
   * values that are above the threshold with the given constant.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @param replaceValue value to be put in place of the old p value for the p-values that are above fdr threshold
   * @param allowNegativePValue true if negative p value can be allowed
   * @return new p-values with replaced constants
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public float[] findSignificantMeasurements(float[] p_value, float q, boolean conservative, float replaceValue, 
                                           boolean allowNegativePValue) 
    throws IllegalArgumentException {
    
    // With allowNegativePValue true, validation overwrites the caller's array with absolute values
    // before the threshold is found.
    float threshold = _findThreshold(p_value, q, conservative, allowNegativePValue);
    
    int numOfPoints = p_value.length;
    float[] newPValue = new float[numOfPoints];
    
    for (int i = 0; i < numOfPoints; i++) {
      // Comparison runs against p_value after validation, so negative inputs are compared by their
      // absolute value here.
      if (p_value[i] > threshold) {
        newPValue[i] = replaceValue;
      } else {
        newPValue[i] = p_value[i];
      }
    }
    return newPValue;
  }
  
  /**
   * <p>Find the indices of the p-values that are at or below the FDR
   * threshold, which is calculated from the given p_values and q. 
   * Returns the sorted indices array of the p-values that are at or below that FDR threshold.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @return indices of the significant p-values
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public int[] findSignificantMeasurements(float[] p_value, float q, boolean conservative) 
    throws IllegalArgumentException {
    
    // A threshold of zero still selects every p-value equal to zero, so the result can be
    // non-empty even when no rank passed.
    float threshold = _findThreshold(p_value, q, conservative, false);
    
    Vector<Integer> selectedIndex = new Vector<Integer>();
    int numOfPoints = p_value.length;
    
    for (int i = 0; i < numOfPoints; i++) {
      // Indices are collected in ascending order, which makes the returned array sorted.
      if (p_value[i] <= threshold) {
        selectedIndex.add(new Integer(i));
      }
    }
    
    int[] pValueSelected = new int[selectedIndex.size()];
    for (int i = 0; i < selectedIndex.size(); i++) {
      pValueSelected[i] = (selectedIndex.elementAt(i)).intValue();
    }
    
    return pValueSelected;
  }
  
  /**
   * <p>Find the indices of the p-values that are at or below the FDR
   * threshold, which is calculated from the given p_values and q. 
   * Returns the sorted indices array of the p-values that are at or below that FDR threshold.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @param allowNegativePValue true if negative p value can be allowed
   * @return indices of the significant p-values
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public int[] findSignificantMeasurements(float[] p_value, float q, boolean conservative, boolean allowNegativePValue) 
    throws IllegalArgumentException {
    
    // Same selection as the three-argument form, but p_value may first be rewritten to absolute
    // values.
    float threshold = _findThreshold(p_value, q, conservative, allowNegativePValue);
    
    Vector<Integer> selectedIndex = new Vector<Integer>();
    int numOfPoints = p_value.length;
    
    for (int i = 0; i < numOfPoints; i++) {
      if (p_value[i] <= threshold) {
        selectedIndex.add(new Integer(i));
      }
    }
    
    int[] pValueSelected = new int[selectedIndex.size()];
    for (int i = 0; i < selectedIndex.size(); i++) {
      pValueSelected[i] = (selectedIndex.elementAt(i)).intValue();
    }
    
    return pValueSelected;
  }
  
  /**
   * <p>Returns the threshold given the p-values and a FDR value.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @return FDR threshold
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public float findThreshold(float[] p_value, float q, boolean conservative) 
    throws IllegalArgumentException {
    return _findThreshold(p_value, q, conservative, false);
  }
  
  /**
   * <p>Returns the threshold given the p-values and a FDR value.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @param allowNegativePValue true if negative p value can be allowed
   * @return FDR threshold
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public float findThreshold(float[] p_value, float q, boolean conservative, boolean allowNegativePValue) 
    throws IllegalArgumentException {
    return _findThreshold(p_value, q, conservative, allowNegativePValue);
  }
  
  /**
   * <p>Returns the thresholds given the p-values and FDR values.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @return FDR thresholds
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public float[] findThreshold(float[] p_value, float[] q, boolean conservative) 
    throws IllegalArgumentException {
    return _findThresholds(p_value, q, conservative, false);
  }
  
  /**
   * <p>Returns the thresholds given the p-values and FDR values.<br/>
   * </p>
   * 
   * @param p_value p-values
   * @param q FDR
   * @param conservative true if FDR should be conservative in the manner of Bejamini & Yekutieli
   * @param allowNegativePValue true if negative p value can be allowed
   * @return FDR thresholds
   * @exception IllegalArgumentException p-values are ivalid.
   */
  public float[] findThreshold(float[] p_value, float[] q, boolean conservative, boolean allowNegativePValue) 
    throws IllegalArgumentException {
    return _findThresholds(p_value, q, conservative, allowNegativePValue);
  }
    
  private float _findThreshold(float[] p_value, float q, boolean conservative, boolean allowNegativePValue){
    // A single q is wrapped in a one-element array so that both paths share validation and
    // sorting.
    float[] q_values = new float[1];
    q_values[0] = q;
    
    float[] p_values = _findThresholds(p_value, q_values, conservative, allowNegativePValue);
    
    return p_values[0];
  }
  
  private float[] _findThresholds(float[] p_values, float[] q_values, boolean conservative, boolean allowNegativePValue) {
    
    // Validation must come before sorting, because it may rewrite p_values to absolute values that
    // the sort then uses.
    _validateInput(p_values, q_values, allowNegativePValue);
    
    // Sorting once serves every q, so each additional q adds only a linear scan.
    Vector sortedPValues = _sortFloats(p_values);
    
    float[] threshold = new float[q_values.length];
    
    for (int i = 0; i < q_values.length; i++) {
      threshold[i] = _findThreshold(sortedPValues, q_values[i], conservative);
    }
    
    return threshold;
  }
  
  private float _findThreshold(Vector sortedPValues, float q, boolean conservative) {
    
    int numOfPoints = sortedPValues.size();
    
    // cV stays 1 unless conservative is true; then it becomes the harmonic sum 1 + 1/2 + ... +
    // 1/n of Benjamini & Yekutieli, e.g. about 2.083 for n = 4.
    float cV = 1;
    if (conservative) {
      float sum = 0;
      for (int j = 0; j < numOfPoints; j++) {
        sum += 1 / ((float)j + 1);
      }
      cV = sum;
    }
    
    int largestI = 0;
    // For n = 4, q = 0.05 and cV = 1, the multiplier is 0.0125, so rank k passes when its p-value
    // is at most 0.0125 * k.
    float multiplier = q/((float)numOfPoints * cV);
    
    // The loop checks every rank rather than stopping early, so the last passing rank wins even if
    // lower ranks failed.
    for (int i = 0; i < numOfPoints; i++) {
      if ((Float)sortedPValues.elementAt(i) <= multiplier * ((float)i + 1)) {
        if (largestI < i + 1) {
          largestI = i + 1;
        }
      }
    }
    
    float threshold = 0;
    // When no rank passes the threshold is 0; an empty input also gives 0, since cV and the loop
    // both see n = 0.
    if (largestI != 0) {
      // largestI is a 1-based rank, so the matching sorted value is at largestI - 1.
      threshold = (Float)sortedPValues.elementAt(largestI - 1);
    }
    return threshold;
  }
  
  private void _validateInput(float[] p_value, float[] q, boolean allowNegativePValue) {
    if (allowNegativePValue) {
      for (int i = 0; i < p_value.length; i++) {
        p_value[i] = Math.abs(p_value[i]);
      }
    }
    
    for (int i = 0; i < p_value.length; i++) {
      // NaN fails both comparisons and so passes this check.
      if (p_value[i] > 1 || p_value[i] < 0){
        throw new IllegalArgumentException("Inappropriate P-values.");
      }
    }
    
    for (int i = 0; i < q.length; i++) {
      if (q[i] > 1 || q[i] < 0){
        throw new IllegalArgumentException("FDR bound q must be between 0 and 1.");
      }
    }
  }
  
  /**
   * Boxing to Float lets Collections.sort order the values in ascending order.
   */
  private Vector<Float> _sortFloats(float[] numbers) {
    
    Vector<Float> sortedPValues = new Vector<Float>();
    for (int index = 0; index < numbers.length; index++) {
      sortedPValues.add(new Float(numbers[index]));
    }
    
    Collections.sort(sortedPValues);
    
    return sortedPValues;
  }
  
}
