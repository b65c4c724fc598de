package edu.ucla.loni.ccb.shape.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class DataReaderWriterFactory {
	/*
	 * Get a DataReader for a source.
	 * 
	 * @param input source to read data from.  Valid inputs
	 * are: DataReader, String, File, URL, ImageInputStreamAdapter,
	 * DataInputStream, InputStream or ImageInputStream
	 * 
	 * @return DataReader 
	 */
    public static DataReader getDataReader(Object input){
		DataReader reader = null;
		// Anything that is already a DataReader is returned unchanged.
		if(input instanceof DataReader){
			reader = (DataReader)input;
	    }else if(input instanceof String){
	    	// A String is taken as a file path.
	    	reader = new FileDataReader(new File((String)input));
	    }else if(input instanceof File){
			reader = new FileDataReader((File)input);  
		}else if(input instanceof URL){
			reader = new URLDataReader((URL)input);
		}else if(input instanceof ImageInputStreamAdapter){
			reader = new ImageInputStreamDataReader(input);
		}else if(input instanceof DataInputStream){
			reader = new DataInputStreamDataReader(input);
		}else if(input instanceof InputStream){
			reader = new DataInputStreamDataReader(new DataInputStream((InputStream)input));
		}else if(input instanceof ImageInputStream){
			reader = new ImageInputStreamDataReader((ImageInputStream)input);
		}else{
			// Null input fails every instanceof test and reaches this line, where getClass()
			// throws NullPointerException.
			throw new IllegalArgumentException("Unsupported source class: " + input.getClass().getName());
		}
		return reader;		
	} 
	
	/**
	 * Generate a DataWriter to write on.
	 * 
	 * @param output the Object to write on.
	 * This can either be an ImageIO context, a DataOutputStream
	 * an OutputStream or a PrintStream.
	 * 	
	 * @return DataWriter
	 */
	public static DataWriter getDataWriter(Object output){
        DataWriter writer = null; 
        // PrintStream is an OutputStream, so it is tested before the OutputStream branch.
        if(output instanceof ImageOutputStream){  
    		writer = new ImageOutputStreamDataWriter((ImageOutputStream)(output));
        } else if(output instanceof DataOutputStream){
    		writer = new DataOutputStreamDataWriter((DataOutputStream)output);
        } else if(output instanceof PrintStream){
    		 writer = new PrintStreamDataWriter(((PrintStream)output));
        } else if(output instanceof OutputStream){
    		writer = new DataOutputStreamDataWriter(new DataOutputStream((OutputStream)output));
        }
		if(writer == null){
			// A null output leaves writer null, and getClass() here throws NullPointerException.
			throw new IllegalArgumentException("Cannot create writer for input class:" + output.getClass().getName());
		}
        return writer;
    }

}
