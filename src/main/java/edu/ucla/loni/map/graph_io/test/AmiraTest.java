/*
 * Reads every Amira test file that GraphTest collected for the "am" extension and checks that each
 * one forms a hierarchy with exactly one root. For each file an AmiraReader lists the IDs, and an
 * ID counts as a root when none of its relation types is "parent". Reader exceptions are stored by
 * file name so that later files still run, and the test fails after the loop if any were stored.
 */
package edu.ucla.loni.map.graph_io.test;

import edu.ucla.loni.map.graph_io.hierarchy.AmiraReader;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Amira hierarchical file format tests
 */
public class AmiraTest
    extends GraphTest
{
    public AmiraTest()
    {
        super("am");
    }

    public static Test suite() {
        return new TestSuite(AmiraTest.class);
    }

    public void testRead()
    {
        File[] testFileArray = super.getTestFileArray();
        HashMap<String, Exception> exceptionList = new HashMap<String, Exception>();
        System.out.println("Test file count: " + testFileArray.length);

        for (File file : testFileArray) {
            // Each file must have exactly one root
            int rootCount = 0;
            try {
                AmiraReader amiraIO = new AmiraReader(file);
                Collection<String> idList = amiraIO.getIDList();
                // Assertion failures are Errors rather than Exceptions, so a failed check escapes
                // the catch below and stops the test at this file.
                assertTrue("IDList size > 1", idList.size() > 1);

                System.out.println("ID count in file \"" + file.getName() +
                                   "\": " + idList.size());

                for (String idStr : idList) {
                    boolean hasParent = false;
                    Collection<String> typeList =
                        amiraIO.getRelationTypeList(idStr);
                    for (String type : typeList) {
                        if (type.equals("parent")) {
                            hasParent = true;
                        }
                    }
                    if (!hasParent) {
                        rootCount++;
                    }
                }
                // Three IDs where two list a "parent" type give rootCount 1 and pass.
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
