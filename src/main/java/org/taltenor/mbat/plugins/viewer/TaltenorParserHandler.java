/*
 * Parses transform elements from XML with SAX. Opening a "transform" element records its name,
 * creates an empty two-slot matrix array and starts collecting text. On each "forward" or
 * "reverse" end tag, that text is parsed into slot 0 or slot 1. Closing "transform" passes the
 * pair to the Taltenor handler. Parse problems are only printed.
 */
package org.taltenor.mbat.plugins.viewer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * TaltenorParserHandler - handles parsing Taltenor XML files
 */

public class TaltenorParserHandler extends DefaultHandler {
	private static int kIgnore = 0;
	private static int kTransform = 1;	// start tag

	protected Taltenor itsHandler = null;
	protected int majorElem = kIgnore; 	/**< the major element that we are in */
	protected String contentStr=null;
	protected String xFormName=null;
	protected TransformMatrix[] transform = null;

	public TaltenorParserHandler(Taltenor handler){
		super();
		itsHandler = handler;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		/* Accumulate character data, as the parser may pass it in pieces */
		if (majorElem != kIgnore){
			// contentStr starts as null and is first set to "" when a transform opens. Text is
			// appended only while inside a transform, and each end tag clears it, so every child
			// element starts with fresh text.
			contentStr += new String(ch,start,length);
		}
	}

	@Override
	public void endDocument()
	{

	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if(majorElem==kTransform){
			double[] xForm = new double[16];
			if(qName.equals("forward") || qName.equals("reverse")){
				String[] elements = contentStr.trim().split("\\s+");
				// Only the diagonal and the upper triangle are written. The lower triangle keeps
				// Java's default 0.0, so the array starts as the identity.
				for(int i=0; i<4; i++){
					for(int j=i; j<4; j++){
						if(i==j){
							xForm[i*4+j] = 1.0;
						}else{
							xForm[i*4+j] = 0.0;
						}
					}
				}
				try{
					// accept full 4x4 and 3x4 matrices
					if( elements.length==16 || elements.length==12 ){
						for(int i=0; i < elements.length; i++ ){
							xForm[i] = Double.valueOf(elements[i]);
						}
					}else{
						// Clearing qName makes it match none of the branches below, so a bad
						// matrix is dropped and its slot stays null.
						qName="";
					}
				}
				catch (NumberFormatException e){
					qName="";
				}
			}
			if(qName.equals("forward")){
				transform[0]=new TransformMatrix(xForm);
			}
			else if(qName.equals("reverse")){
				transform[1]=new TransformMatrix(xForm);
			}
			else if(qName.equals("transform")){
				// The pair is reported only if a forward matrix was parsed; the reverse slot may
				// still be null.
				if(transform[0]!=null){
					itsHandler.addTransformation(xFormName, transform);
				}
				transform=null;
				majorElem = kIgnore;
			}
		}

		contentStr = "";
	}

	@Override
	public void startDocument(){

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		if(qName.equals("transform")){
			xFormName=attributes.getValue("name");
			transform = new TransformMatrix[2];
			contentStr = "";
			majorElem = kTransform;
			transform[0]=null;
			transform[1]=null;
		}

	}

	@Override
	public void error(SAXParseException e){
		System.out.println("Error parsing server response: "+e.getMessage());
	}
	@Override
	public void fatalError(SAXParseException e){
		System.out.println("Fatal error parsing server response: "+e.getMessage());
	}
	@Override
	public void warning(SAXParseException e){
		System.out.println("Warning parsing server response: "+e.getMessage());
	}

}
