package edu.ucla.loni.ccb.functions.io;

import edu.ucla.loni.ccb.functions.About;
import edu.ucla.loni.ccb.functions.param.FunctionParameterization;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;
import edu.ucla.loni.ccb.parameterization.ParameterBlockIO;
import edu.ucla.loni.ccb.shape.math.functions.IFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Date;

/**
 * Functions to write IFunction objects 
 * to a file on disk, and to read them back in from that file.
 */
public class FunctionIO
{     
    /** 
     * A header that indicates which type of file is being read.  
     */
    public static final String HEADER = "LandmarkWarpFile"; 
    
    /** 
     * Preferred suffix to indicate a landmark warping function. 
     */
    public static final String SUFFIX = ".lmw";
    
    /**
     * String used to identify that a function file is somehow valid. If that string is misspelled or otherwise not present in the relevant field then the file is invalid and cannot be read. 
     */
    public static final String MAGIC_STRING = "LandmarkWarpFramework";
    
                                 
    /** 
     * Anything after this character is interpreted as a comment.
     */
    public static final String COMMENT = "#";
         
    /** Used in splitting tokens. */
    private static final String SPACE = " "; 
           
    /** The number of tokens expected in the header. */
    private static final int NUM_HEADER = 2; 
    
    
    
    /**
     * Reads a LandmarkWarpFramework file from disk. 
     * 
     * @param r reader from which to read a warp function.
     * 
     * @return A new IFunction.
     * 
     * @throws IOException   when there is a problem reading the warp, the header or the magic string.
     */
     public static IFunction read( BufferedReader r ) throws IOException
     {          
          String [] tokens;
          
          // Read in the header.
          tokens = _readLine( r );
          
          // The header line the writer produces has the magic string and a version, which split
          // into exactly two tokens.
          if ( tokens.length !=NUM_HEADER  )
          {              
               throw new IOException("There were "+tokens.length+" tokens in the header, but "+NUM_HEADER+" were expected."); 
          }
          // Only the first token is checked; the version token is accepted whatever its value.
          if ( !tokens[0].equals(MAGIC_STRING))
          {
               throw new IOException("Magic string not found. String found was "+tokens[0] );
          }          
          
          ParameterBlock b   = ParameterBlockIO.read(r);          
          
          FunctionParameterization fp = new FunctionParameterization();
          
          // Throws an unchecked exception, not IOException, when no known parameterization matches
          // the block.
          return fp.construct(b);
     }
         
    /**
     * Writes a function to disk. 
     *  
     * <br>
     * <br>
     * The data is written in ASCII (text) format.  
     * 
     * @param stream          OutputStream to write function data to.
     * @param sw              IFunction to be written to disk
     * @throws IOException    when there is a problem writing the warp
     * 
     * @see #read(BufferedReader)
     */
     public static void write(OutputStream stream, IFunction sw) throws IOException
     {
          // automatically flush
          
          PrintStream ps = new PrintStream(stream,true);
          
          _writeHeader(ps);
          
          FunctionParameterization fp = new FunctionParameterization();
          
          ParameterBlock b = fp.createParameterBlock(sw);
          
          ParameterBlockIO.write(b, ps);
     }
     
     /**
      * Write the header comment with the magic string and version.
      * 
      * 
      *  @param ps  where to write
      */
     private static void _writeHeader( PrintStream ps)
     {
          // Starts with COMMENT so the reader skips this line and the date never has to be parsed.
          ps.println(COMMENT + " "+HEADER+" " + new Date(System.currentTimeMillis()) );
          // The trailing space is dropped by String.split, so this line still yields exactly
          // NUM_HEADER tokens.
          ps.println( MAGIC_STRING + " "+ About.version() +" " );
     }
         
         
    /**
     * Reads a line that is not a comment or blank. 
     *
     * @param r               Where to read the line.
     *
     * @return String []      A space-separated array of tokens.
     *
     */
    private static String [] _readLine( BufferedReader r ) throws IOException
    {
         String line;
         line = r.readLine();
         
         
         // skip comments, blank lines and lines starting with a space
         while ( line!=null && (line.startsWith(COMMENT) || line.length() ==0 || line.startsWith(" ")) )
         { 
              // Any line starting with a space is skipped whole, so indented data lines are never
              // returned.
              line =  r.readLine();
         }

         if ( line == null)   
         {
              throw new IOException("End of file reached unexpectedly.");
         }

         // split returns an empty array if the line starts with the comment sign, but such lines
         // were already skipped above.
         line = line.split(COMMENT)[0]; // remove anything after COMMENT
         // Splitting on a single space means two adjacent spaces give an empty token and change
         // the token count.
         return line.split(SPACE);
     }
}
