package edu.ucla.loni.ccb.shape.data;

import java.io.DataOutputStream;
import java.io.PrintStream;

/**
 * An implementation of DataWriter to write to a PrintStream.
 */
public class PrintStreamDataWriter extends DataOutputStreamDataWriter{
	public PrintStreamDataWriter(PrintStream output){
		// Numbers go out as big-endian bytes, not as printed text.
		super(new DataOutputStream(output));
	}
}
