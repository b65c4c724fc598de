package net.belvetor.mbat.plugins.prefusecommon.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belvetor.mbat.core.datatypes.Annotation;

import prefuse.data.Graph;
import prefuse.data.io.AbstractGraphReader;
import prefuse.data.io.DataIOException;

public class OBOReader extends AbstractGraphReader 
{
	// match the OBO format-version header line
	private static final Pattern HDR_PATTERN = 
		Pattern.compile("format-version:\\s*?([0-9.]+)");
	// parse stanza headers
	private static final Pattern STANZA_PATTERN = 
		Pattern.compile("^\\s*?\\[(.*?)\\]");
	// parse stanza tag-value pairs
	private static final Pattern TAG_PATTERN = Pattern.compile("^(.*?):\\s*(.+?)\\s*(?:!\\s*(.*))?");
	/**
	 * Group 1 is the relation type, group 2 the target id, and group 3 the text after "!" or
	 * whitespace.
	 */
	private static final Pattern RELATION_PATTERN = 
		Pattern.compile("^relationship:\\s*?(\\S+?)\\s+([^!\\s]+)[!\\s]*(.*)\\s*");
	/**
	 * is_a lines go into relations, not tags, so they become edges and never become node columns.
	 */
	private static final Pattern IS_A_PATTERN = 
		Pattern.compile("^is_a:\\s*?(\\S+)[!\\s]*(.*)\\s*");

	/* 
	 * OBO files indicate a child node relations to one or more parent nodes 
	 * via "is_a:" tags inside the node stanza.
	 *  
	 *  ex OBO entry:
		id: HBP:0000264
		name: white matter rostral aspect
		namespace: mouse
		def: "aaa" []
		synonym: "oo" EXACT #unknown
		synonym: "aa" RELATED []
		relationship: part_of HBP:0000055 ! cerebrum
		relationship: part_of HBP:0000308 ! corpus callosum
		relationship: part_of HBP:0000134 ! cerebral hemisphere
		relationship: part_of HBP:0001116 ! rostral aspect of brain 
	 */
	
	OBOGraphBuilder graphBuilder;
	private Vector<Annotation> annotationList;
	
	/**
	 * Each call starts a fresh builder and annotation list, so a reader object carries no state
	 * from one read to the next.
	 */
	public Graph readGraph (InputStream is) throws DataIOException 
	{
		graphBuilder = new OBOGraphBuilder();
		annotationList = new Vector<Annotation> ();
		LineNumberReader lineReader = new LineNumberReader (
				new InputStreamReader (is));
		
		readOBOText (lineReader);
		final Graph graph = graphBuilder.buildGraph();
		return graph;
	}
	
	private void readOBOText (LineNumberReader lineReader) throws DataIOException 
	{	
		try {
			String line = lineReader.readLine();
			int stanzaLine = 0;
			
			// check for standard OBO header line
			if (line == null) {
				// An empty stream is rejected the same way as a bad header.
				throw new DataIOException (writeLineException(line, lineReader.getLineNumber()));
			}
			Matcher headerMatcher = HDR_PATTERN.matcher(line);
			if (!headerMatcher.matches()) {
				throw new DataIOException (writeLineException(line, lineReader.getLineNumber()));
			}

			OBOStanza stanza = null;
			while((line = lineReader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				
				// check to see it this line is a new stanza
				Matcher matcher = STANZA_PATTERN.matcher(line);
				// Stanza headers are checked first; a stanza is handed to the builder only when
				// the next header or the end of input arrives.
				if(matcher.matches()) {
					// if there's already a stanza object, then hand it to the graph builder
					if (stanza != null) {
						graphBuilder.addStanza(stanza, stanzaLine);
					}
					stanza = new OBOStanza(matcher.group(1));
					stanzaLine = lineReader.getLineNumber();
					continue;
				}

				matcher = RELATION_PATTERN.matcher(line);
				if(matcher.matches()) {
					final String typeName = matcher.group(1);
					final String idStr = matcher.group(2);
					String comment = null;
					if (matcher.groupCount() > 2) {
						comment = matcher.group(3);
					}
					if (stanza != null) {
						stanza.addRelation(typeName, idStr, comment);
					} else {
						System.err.println("OBOReader Warning: No stanza for relationship tag " + " at line " 
								+ lineReader.getLineNumber() + ".  Skipping");
					}
					continue;
				}
				
				matcher = IS_A_PATTERN.matcher(line);
				if(matcher.matches()) {
					final String idStr = matcher.group(1);
					String comment = null;
					if (matcher.groupCount() > 1) {
						comment = matcher.group(2);
					}
					if (stanza != null) {
						stanza.addRelation("is_a", idStr, comment);
					} else {
						System.err.println("OBOReader Warning: No stanza for relationship tag " + " at line " 
								+ lineReader.getLineNumber() + ".  Skipping");
					}
					continue;
				}
				
				matcher = TAG_PATTERN.matcher(line);
				if (matcher.matches()) {
					final String name = matcher.group(1);
					final String data = matcher.group(2);
					String comment = null;
					if (matcher.groupCount() > 2) {
						comment = matcher.group(3);
					}
					if (stanza != null) {
						stanza.addTag(name, data, comment, lineReader.getLineNumber());
					} else {
						// Tag lines before the first stanza header are kept as file-level
						// annotations, not node data.
						annotationList.add(new Annotation(name, data));
					}
					continue;
				}
				System.err.println("OBOReader Warning: Unrecognized format at line " 
						+ lineReader.getLineNumber() + ".  Skipping");
				continue;
			}
			// Flushes the last stanza, which no following header would flush.
			if (stanza != null) {
				graphBuilder.addStanza(stanza, stanzaLine);
			}
		} catch (IOException x) {
			throw new DataIOException (x.getMessage());
		}
		return;
	}
	
	private String writeLineException (String line, int lineNumber)
	{
		return "Unrecognized OBO format at input line " + lineNumber + ":  " + line;
	}

}
