package edu.ucla.loni.ccb.shape.data;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.imageio.stream.ImageInputStream;

/***
 * Like the {@link java.util.StringTokenizer} except 
 * parses input from an ImageInputStream and includes
 * basic error checking to detect errors and indicate
 * the location (line number).
 *
 */
public class IIStreamStringTokenizer{
	/////////
	//Default tokens
	/////////
	public static final String COMMENT = "#";
	public static final String DOUBLE_QUOTE = "\"";
	public static final String SPACE = " ";
	/////////
	//Members
	/////////
    protected int _lineNumber = 0;
    protected boolean _echoInputLine = false;
    protected StringTokenizer _tokenizer;
    ImageInputStream _iis;
    
    public IIStreamStringTokenizer(ImageInputStream iis){
    	if(iis == null)
    		throw new IllegalArgumentException("ImageInputStream may not be null.");
    	_iis = iis;
    }
    public int getLineNumber(){
    	return _lineNumber;
    }
    public boolean getEchoInputLine(){
    	return _echoInputLine;
    }
    public void setEchoInputLine(boolean echo){
    	_echoInputLine = echo;
    }
    /**
     * Mark the underlying image input stream position.
     */
    public void mark(){
    	_iis.mark();
    }
    /**
     * Set the underlying image input stream position to the marked position.
     * @throws IOException Pass through to ImageInputStream.reset()
     */
    public void reset() throws IOException{
    	_iis.reset();
    }
    /**
     * Basic StringTokenizer interface.  Provide each token (whitespace
     * delimited String) each call.
     * 
     * @return String - whitespace delimited String.
     * @throws IOException 
     */
    public String nextToken() throws IOException{
    	boolean quoting = false;
    	String quotedToken;
       // A new line is read only after every token of the current line has been used.
       if(_tokenizer == null || _tokenizer.hasMoreTokens() == false){
    	   // readLine returns null at end of stream, which is reported as an EOFException.
    	   String currentLine = _iis.readLine();
    	   if(currentLine == null)
    		   throw new EOFException("End of input reached after line " + _lineNumber);
    	    // Everything from the first '#' onward is dropped, including a '#' inside quotes.
    	    int commentIndex = currentLine.indexOf(COMMENT);
    	    if(commentIndex > -1)
    	    	currentLine = currentLine.substring(0, commentIndex);
    	    
    	    //Parse quote characters
    	    StringBuffer regexp = new StringBuffer();
    	    regexp.append(DOUBLE_QUOTE).append("+");
    	    // Each run of quote characters becomes a single quote token with spaces around it, so
    	    // '"a b"' yields the tokens ", a, b and ".
    	    currentLine = currentLine.replaceAll(regexp.toString()," " + DOUBLE_QUOTE + " " );//this won't detect unbalanced quotes

    	    _tokenizer = new StringTokenizer(currentLine);
    	    if(_tokenizer.hasMoreElements() == false)
    	    	return nextToken();
    	   
	        _lineNumber++;
		    
		    if(_echoInputLine)
		    	System.out.println(_lineNumber + ":" + currentLine + ":");
       }
       String token = _tokenizer.nextToken();
       if(token.equals(DOUBLE_QUOTE)){
    	   // Words between the quotes are joined with single spaces, so runs of whitespace inside
    	   // quotes collapse to one space.
    	   token = "";//read until another delimiter
    	   try{
	           while (!(quotedToken = _tokenizer.nextToken()).equals(DOUBLE_QUOTE)) {
	        	   if(token.length() > 0)
	        		   token += " ";
	               token += quotedToken;
	           }
    	   } catch (NoSuchElementException nse) {
    		   // A quoted string has to close on the same line it opens on.
    		   throw new IOException("Unterminated quoted string found on line " + _lineNumber);
    	   }
       }
       return token;
    } 
}
