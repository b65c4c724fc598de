package edu.ucla.loni.ccb.shape.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>This class is used to convert value into byte array.</p>
 * 
 */
public class ConversionUtility {

  /**
   * Byte Array Output Stream.
   */
  ByteArrayOutputStream _baos = new ByteArrayOutputStream();

  /**
   * Data Output Stream.
   */
  DataOutputStream _dos = new DataOutputStream(_baos);

  /**
   * Convert String into bytes.
   * @param o String to be converted.
   */
  public void writeBytes(String o) {

    try {
      // getBytes uses the platform default charset, and no length is written, so a reader has to
      // know where the string ends.
      _dos.write(o.getBytes());
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert String to bytes. Reason:" +
                                         e.getMessage());
    }

  }

  /**
   * Write byte into output stream.
   * @param o byte value.
   */
  public void writeBytes(byte o) {

    try {
      _dos.writeByte(o);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to write byte. Reason:" +
                                         e.getMessage());
    }

  }

  /**
   * Write byte array into output stream.
   * @param o byte array.
   */
  public void writeBytes(byte[] o) {

    try {
      // Bytes are written one by one with no length prefix; a reader must know the count.
      for( int i=0; i<o.length; i++){
        _dos.writeByte(o[i]);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to write byte []. Reason:" +
                                         e.getMessage());
    }

  }

  /**
   * Write char into output stream.
   * @param o char value.
   */
  public void writeBytes(char o) {

    try {
      // writeChar emits two bytes, high byte first.
      _dos.writeChar(o);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to write char. Reason:" +
                                         e.getMessage());
    }

  }

  /**
   * Write char array into output stream.
   * @param o char array.
   */
  public void writeBytes(char[] o) {

    try {
      for( int i=0; i<o.length; i++){
        _dos.writeChar(o[i]);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert char [] to bytes. Reason:" +
                                         e.getMessage());
    }

  }

  /**
   * Convert int into bytes.
   * @param o int to be converted.
   */
  public void writeBytes(int o) {

    try {
      // DataOutputStream writes big-endian: 4 bytes for an int, 8 for a long or a double, 4 for a
      // float.
      _dos.writeInt(o);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert int to bytes. Reason:" +
                                         e.getMessage());
    }

  }

  /**
   * Convert int [] into bytes.
   * @param o int [] to be converted.
   */
  public void writeBytes(int[] o) {

    try {
      for( int i=0; i<o.length; i++){
        _dos.writeInt(o[i]);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert int [] to bytes. Reason:" +
                                         e.getMessage());
    }

  }
  
  /**
   * Convert int [][] into bytes.
   * @param o int[][] to be converted.
   */
  public void writeBytes(int[][] o) {
    // Rows are concatenated with no row count or row lengths, so the shape is lost in the output.
    for( int i=0; i<o.length; i++){
      writeBytes(o[i]);
    }
  }
  

  /**
   * Convert long into bytes.
   * @param o long to be converted.
   */
  public void writeBytes(long o) {

    try {
      _dos.writeLong(o);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert long to bytes. Reason:" +
                                         e.getMessage());
    }

  }
  
  /**
   * Convert long [] into bytes.
   * @param o long [] to be converted.
   */
  public void writeBytes(long[] o) {

    try {
      for( int i=0; i<o.length; i++){
        _dos.writeLong(o[i]);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert long [] to bytes. Reason:" +
                                         e.getMessage());
    }

  }
  

  /**
   * Convert long[][] into bytes.
   * @param o long[][] to be converted.
   */
  public void writeBytes(long[][] o) {
    // Same layout as int[][]: rows follow each other with no size markers.
    for( int i=0; i<o.length; i++){
      writeBytes(o[i]);
    }
  }

  /**
   * Convert float into bytes.
   * @param o float to be converted.
   */
  public void writeBytes(float o) {

    try {
      _dos.writeFloat(o);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert float to bytes. Reason:" +
                                         e.getMessage());
    }

  }
  
  /**
   * Convert float [] into bytes.
   * @param o float [] to be converted.
   */
  public void writeBytes(float[] o) {

    try {
      for( int i=0; i<o.length; i++){
        _dos.writeFloat(o[i]);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert float [] to bytes. Reason:" +
                                         e.getMessage());
    }

  }

  /**
   * Convert float[][] into bytes.
   * @param o float[][] to be converted.
   */
  public void writeBytes(float[][] o) {
    // Same layout as int[][]: rows follow each other with no size markers.
    for( int i=0; i<o.length; i++){
      writeBytes(o[i]);
    }
  }

  /**
   * Convert double into bytes.
   * @param o double to be converted.
   */
  public void writeBytes(double o) {

    try {
      _dos.writeDouble(o);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert double to bytes. Reason:" +
                                         e.getMessage());
    }

  }
  
  /**
   * Convert double [] into bytes.
   * @param o double [] to be converted.
   */
  public void writeBytes(double[] o) {

    try {
      for( int i=0; i<o.length; i++){
        _dos.writeDouble(o[i]);
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Unable to convert double [] to bytes. Reason:" +
                                         e.getMessage());
    }

  }
  
  /**
   * Convert double[][] into bytes.
   * @param o double[][] to be converted.
   */
  public void writeBytes(double[][] o) {
    // Same layout as int[][]: rows follow each other with no size markers.
    for( int i=0; i<o.length; i++){
      writeBytes(o[i]);
    }
  }

  /**
   * Get the outputstream as byte[].
   * @return byte[] in output stream.
   */
  public byte[] getBytes() {
    // Returns everything written since construction; the buffer is never reset, so repeated calls
    // accumulate.
    return _baos.toByteArray();
  }

}
