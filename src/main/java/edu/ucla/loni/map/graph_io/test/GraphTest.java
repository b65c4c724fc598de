/*
 * Base class for the format tests. Each subclass passes a file extension, and setUp, which JUnit
 * runs before every test method, gathers the files under "/resources/data" whose extension matches
 * it, ignoring case. Subclasses read the result through getTestFileArray.
 */
package edu.ucla.loni.map.graph_io.test;

import edu.ucla.loni.map.graph_io.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URISyntaxException;

import junit.framework.TestCase;

public class GraphTest
    extends TestCase
{
    private String fileExtension;
    private File [] testFileArray;


    public GraphTest(String fileExtension)
    {
        this.fileExtension = fileExtension;
    }

    /**
     * Holds null until setUp has run, and stays null when setUp caught a read error.
     */
    protected File[] getTestFileArray() {
        return testFileArray;
    }


    @Override
    public void setUp()
    {
        FileFilter filter =
            new FileFilter() {
                @Override
                public boolean accept(File file)
                {
                    return Util.getFilenameExtension(file).
                               equalsIgnoreCase(fileExtension);
                }
            };

        try {
            testFileArray = Util.readFiles("/resources/data", filter, this.getClass());
        } catch (URISyntaxException ex) {
            System.err.println("Error converting test data directory to URI: " +
                               ex.getMessage());
            System.err.println("      Unable to carry out " + fileExtension +
                               " tests.");
        } catch (IOException ex) {
            System.err.println("IO Error reading test data files from jar:  " +
                               ex.getMessage());
            System.err.println("      Unable to carry out " + fileExtension +
                               " tests.");
        }
    }
}
