/*
 * Applies the single-root check to each BGX test file that GraphTest collected for the "bgx"
 * extension. A BgxReader per file supplies the ID list, which must hold more than one ID. Each ID
 * without a "parent" relation type is counted as a root, and exactly one root is required.
 * Exceptions from reading are kept per file name and checked only after every file has been tried.
 */
package edu.ucla.loni.map.graph_io.test;

import edu.ucla.loni.map.graph_io.hierarchy.BgxReader;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * BGX file format tests
 */
public class BGXTest
    extends GraphTest
{
    public BGXTest()
    {
        super("bgx");
    }

    public static Test suite() {
        return new TestSuite(BGXTest.class);
    }

    public void testRead()
    {
        HashMap<String, Exception> exceptionList = new HashMap<String, Exception>();
        File[] testFileArray = super.getTestFileArray();
        System.out.println("Test file count: " + testFileArray.length);
        for (File file : testFileArray) {
            // Each file must have exactly one root
            int rootCount = 0;
            try {
                BgxReader bgxIO = new BgxReader(file);
                Collection<String> idList = bgxIO.getIDList();
                // A failed assertion throws an Error, which the catch below does not take, so it
                // ends the test before later files are read.
                assertTrue("IDList size > 1", idList.size() > 1);

                System.out.println("ID count in file \"" + file.getName() +
                                   "\": " + idList.size());

                for (String idStr : idList) {
                    boolean hasParent = false;
                    Collection<String> typeList =
                        bgxIO.getRelationTypeList(idStr);
                    for (String type : typeList) {
                        if (type.equals("parent")) {
                            hasParent = true;
                        }
                    }
                    // Each parentless ID adds one here, so a file with two top-level IDs reaches 2
                    // and fails.
                    if (!hasParent) {
                        rootCount++;
                    }
                }
                assertTrue(rootCount == 1);
            }
            catch (Exception ex) {
                System.out.println("File \"" + file.getName() +
                                   " exception:  " + ex.getMessage());
                ex.printStackTrace();
                exceptionList.put(file.getName(), ex);
            }
        }
        assertTrue(exceptionList.size() == 0);
    }
}
