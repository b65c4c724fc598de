package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOWriter;
import edu.ucla.loni.map.graph_io.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Formatter;

/**
 * A class for writing a Medical Image Labs .lbl file from a brain structure
 * hierarchy (see the <code>LblReader</code> top level javadoc entry for an
 * explanation of the lbl format).
 */
public class LblWriter implements IOWriter{

    /**
     * An empty constructor
     */
    public LblWriter(){

    }

    /**
     * @see IOWriter#write
     */
    @Override
    public void write( File file, Collection<IONode> nodeList,
                       Collection<Annotation> annotList) throws IOException {
        BufferedWriter out = new BufferedWriter( new FileWriter( file ) );
        Formatter formatter = new Formatter( out );
        for( IONode node : nodeList ) {
            // The root is not a structure of the file: LblReader adds it when reading.
            Collection<String> parentList = node.getRelationList( "parent" );
            if( parentList == null || parentList.isEmpty() )
                continue;
            String colorStr = Util.ColortoC(node.getColor());
            // Each other node becomes one tab-separated line of ID, color, abbreviation and name;
            // a missing abbreviation or name is printed as "null".
            formatter.format( "%s\t%8s\t%s\t%s\n", node.getID(), colorStr,
                              node.getAttribute( "abbrev" ),
                              node.getAttribute( "name" ) );
        }
        // Closing the writer flushes the formatter's buffered output; if an exception occurs
        // earlier, the file is left unclosed.
        out.close();
    }
}
