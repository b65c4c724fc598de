package edu.ucla.loni.ccb.shape.data;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Implement some of the tedious stuff from DataReader
 * for our specific DataReaders.
 */
public class AbstractDataReader {
	/**
	 * Readers start big-endian.
	 */
	protected ByteOrder _byteOrder = ByteOrder.BIG_ENDIAN;
	public void flush() throws IOException{
		//do nothing for now.  There is currently
		//not a place to store a
		//buffer of any type to be flushed.
	}
	public ByteOrder getByteOrder(){
		return _byteOrder;
	}
	public void setByteOrder(ByteOrder byteOrder){
		_byteOrder = byteOrder;
	}
}
