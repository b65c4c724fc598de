/*
 * Turns objects into XML text and back through one shared XStream instance. Its static setup
 * allows only this program's packages and adds converters for Point2D.Float and BufferedImage. The
 * file forms write XML through a FileWriter and read it back line by line. The byte forms wrap the
 * XML in MIME Base64 and then in hex before writing, and undo both steps when reading. Settings
 * made by any call, such as omitted fields, annotation detection or the class loader, stay on that
 * shared instance and affect every later call.
 */
package net.belvetor.common.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.util.CompositeClassLoader;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Serialize settings to and from xml using xstream. 
 */

public class XMLSerializer 
{
    private static XStream xstream = new XStream();	
    static
    {
        // XStream reads back only the types it is allowed to: those of this program.
        xstream.allowTypesByWildcard(new String[] {"net.belvetor.**", "edu.ucla.**", "edu.ucsd.**",
            "org.taltenor.**", "talraRix.**", "zenlaLix.**"});
        // Java 9+ keeps java.awt.geom closed to reflection: layer features' points are written as
        // their x and y, as the reflection converter wrote them
        xstream.registerConverter(new Converter() {
            // Only the exact Float class is claimed; Point2D.Double and any subclass are left to
            // other converters.
            public boolean canConvert(Class type) {
                return type == Point2D.Float.class;
            }
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                Point2D.Float pt = (Point2D.Float) source;
                // Writes two child nodes, so a point (1.5, 2) becomes <x>1.5</x><y>2.0</y>.
                // unmarshal reads them back by order, x then y, without checking node names, so
                // the two methods must stay in step.
                writer.startNode("x"); writer.setValue(Float.toString(pt.x)); writer.endNode();
                writer.startNode("y"); writer.setValue(Float.toString(pt.y)); writer.endNode();
            }
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                Point2D.Float pt = new Point2D.Float();
                reader.moveDown(); pt.x = Float.parseFloat(reader.getValue()); reader.moveUp();
                reader.moveDown(); pt.y = Float.parseFloat(reader.getValue()); reader.moveUp();
                return pt;
            }
        });
        // and java.awt.image likewise: images (a registered image in the cart) are written as PNG
        // in Base64
        xstream.registerConverter(new Converter() {
            public boolean canConvert(Class type) {
                return type == BufferedImage.class;
            }
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    // A failure is wrapped in UncheckedIOException because Converter methods
                    // cannot throw checked exceptions.
                    ImageIO.write((BufferedImage) source, "png", png);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                // The MIME encoder breaks the text into lines of 76 characters; DecodeBase64 uses
                // the MIME decoder, which skips those line breaks.
                writer.setValue(EncodeBase64(png.toByteArray()));
            }
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                try {
                    return ImageIO.read(new ByteArrayInputStream(DecodeBase64(reader.getValue())));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
    }
    
    //TODO:  Fragile hard coded packages, do something else
    private static String packageName = "net.belvetor.mbat.core.dataTypes.";
    private static String packageResource = packageName.replace('.', '/');

    // For converting hex.
    private static String digits = "0123456789abcdef";
    
	/**
	 * Each byte gives two lowercase digits, high nibble first. The & 0xF drops the sign bits a
	 * negative byte carries after widening to int, so 0xA1 (-95) gives "a1".
	 */
	public static String toHex(byte[] block, int length) {     
		  StringBuffer buf = new StringBuffer();     
		  for (int i = 0; i < block.length; i++) 	 
		  {       
			 buf.append(digits.charAt(block[i] >>> 4 & 0xF));  
			 buf.append(digits.charAt(block[i] & 0xF));     
		  }     
		  return buf.toString();   
	}   
	public static String toHex(byte[] data) 
	{     
		return toHex(data, data.length);  
	}   
	/**
	 * Reads pairs of hex digits in either case into bytes and skips every other character.
	 * Example: "a1f" gives b of (3+1)/2 = 2 bytes: 0xA1 from a and 1, then the lone f is kept as
	 * 0xF0. With "0a 0b" the space is skipped, only j = 2 of 3 slots fill, and the array is cut to
	 * two bytes.
	 */
	public static byte[] fromHex(String s) 
	{     
		s = s.toLowerCase();     
		byte[] b = new byte[(s.length() + 1) / 2];
	
		int j = 0;     
		int nibble = -1;      
		for (int i=0; i < s.length(); i++) 
		{ 
			int h = digits.indexOf(s.charAt(i));
							
			if (h >= 0) 
			{	    	 
			   if (nibble < 0) 
			   {        
				   nibble = h;      
			   } 
			   else 
			   {
				   b[j++] = (byte) ((nibble << 4) + h);       
				   nibble = -1;    	
			   }     
			}   
		}

	    // If we have a partial byte 
	    if (nibble >= 0)
	    	b[j++] = (byte) (nibble << 4);

	    if (j < b.length) 
	    {        
	    	byte[] b2 = new byte[j];      
	    	System.arraycopy(b, 0, b2, 0, j);       
	    	b = b2;    
	    }    
	    
	    return b;   
	}    
	   
	public static void serialize(Object obj, FileWriter file) 
    {
        // Turns on annotation processing for the shared instance, so it also holds for every later
        // call of the other methods.
        xstream.autodetectAnnotations(true);
        
        String xml = xstream.toXML(obj);

        try 
        {
            // Closing the BufferedWriter also closes the caller's FileWriter.
            BufferedWriter out = new BufferedWriter(file);
            out.write(xml);
            out.close();
        } 
        catch (IOException e) 
        {
            throw new UncheckedIOException(e);
        }
    }

	/**
	 * Each entry has the form class name, colon, field name, e.g. "a.b.C:field", and the omission
	 * stays registered on the shared instance after this call. Write failures come out as
	 * UncheckedIOException. Any other failure, such as an unknown class or an entry without a
	 * colon, is only printed, and the file is not written.
	 */
	public static void serialize(Object obj, Vector<String> omitFields, FileWriter file) 
    {
        try
        {
	        for (String field : omitFields)
	        {
	        	String[] fieldDetails = field.split(":");
	        	xstream.omitField(Class.forName(fieldDetails[0]), fieldDetails[1]);
	        }
	
	        serialize(obj, file);
            file.close();
        }
        catch(UncheckedIOException exp)
        {
            throw exp;
        }
        catch(Exception exp)
        {
        	exp.printStackTrace();
        }
    }
    
    public static String serialize(Object obj) 
    {
        String xml = xstream.toXML(obj);
        
        return xml;
    }
    
	/**
	 * readLine strips each line ending and a '\n' is put back, so every line ending is read as
	 * '\n'. A read failure returns null, while XStream's parsing errors pass to the caller.
	 */
	public static Object deserialize(FileReader fileReader) 
    {
        Object obj;
        String xml = "";
        
        try 
        {
            BufferedReader in = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            String str;
            while ((str = in.readLine()) != null) 
            {
                sb.append(str + '\n');
            }
            xml = sb.toString();                
            
            in.close();
        } 
        catch (IOException e) 
        {
            return null;
        }

        obj = xstream.fromXML(xml);
        
        return obj;
    }   

	public static String EncodeBase64(byte[] rawData)
	{
	    return Base64.getMimeEncoder().encodeToString(rawData);
	}

    public static byte[] DecodeBase64(String input)
    {
       return Base64.getMimeDecoder().decode(input);
    }

	/**
	 * Steps: the XML becomes bytes in the platform charset, then MIME Base64 text, then each byte
	 * of that text becomes two hex digits. deserializeByte undoes them in reverse order.
	 */
	public static void serializeByte(Object obj, FileWriter file) 
    {
        String xml = xstream.toXML(obj);
        
        try 
        {
            BufferedWriter out = new BufferedWriter(file);
            out.write(toHex(EncodeBase64(xml.getBytes()).getBytes()));
            out.close();
        } 
        catch  (IOException e) 
        {
            throw new UncheckedIOException(e);
        }
    }

	public static Object deserializeByte(FileReader file) 
    {
        Object obj;
        String xml = "";
        
        try 
        {
            BufferedReader in = new BufferedReader(file);
            StringBuffer sb = new StringBuffer();
            String str;
            while ((str = in.readLine()) != null) 
            {
                sb.append(str + '\n');
            }
            // fromHex drops the '\n' added after each line, and the MIME decoder skips the line
            // breaks its encoder put inside the Base64 text.
            byte[] encodedXmlByte = fromHex(sb.toString());
            String encodedXml = new String(encodedXmlByte);
            byte[] xmlByte = DecodeBase64(encodedXml);
            xml = new String(xmlByte);
            
            in.close();
        } 
        catch (IOException e) 
        {
            return null;
        }

        obj = xstream.fromXML(xml);
        
        return obj;
    }    
    
    /**
     * The composite of the given loaders is set on the shared instance only for this read.
     * Afterwards the instance is left with the thread's context class loader, not whatever loader
     * it had before.
     */
    public static Object deserialize(FileReader fileReader, Vector<ClassLoader> classLoaders) 
    {
        Object retObj=null;
        
    	CompositeClassLoader compositeClassLoader = new CompositeClassLoader();
        for (ClassLoader cl : classLoaders)
        {
        	compositeClassLoader.add(cl);
        }
        
		ClassLoader currentLoader=Thread.currentThread().getContextClassLoader();
		
		xstream.setClassLoader(compositeClassLoader);
		retObj = deserialize(fileReader);
		xstream.setClassLoader(currentLoader);

        return retObj;
    }
	
    public static Object deserialize(String fromXml, Vector<ClassLoader> classLoaders) 
    {
    	Object retObject=null;
        
    	CompositeClassLoader compositeClassLoader = new CompositeClassLoader();
        for (ClassLoader cl : classLoaders)
        {
        	compositeClassLoader.add(cl);
        }
        
		ClassLoader currentClassLoader=Thread.currentThread().getContextClassLoader();
		
		xstream.setClassLoader(compositeClassLoader);
		retObject = xstream.fromXML(fromXml);
		xstream.setClassLoader(currentClassLoader);

        return retObject;
    }	
    
    public static Object deserialize(String fromXml) 
    {
    	return xstream.fromXML(fromXml);
    }	

}
