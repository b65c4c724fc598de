/*
 * Runs the same one-root check on the ILF test files, those GraphTest matched to the "ilf"
 * extension. Each file goes through an IlfReader, and its ID list must have more than one entry.
 * IDs with no "parent" among their relation types are counted as roots, and there must be exactly
 * one. Exceptions are gathered per file name and fail the test only once the loop ends.
 */
package edu.ucla.loni.map.graph_io.test;

import edu.ucla.loni.map.graph_io.hierarchy.IlfReader;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * ILF file format tests
 */
public class ILFTest
    extends GraphTest
{
    public ILFTest()
    {
        super("ilf");
    }

    public static Test suite() {
        return new TestSuite(ILFTest.class);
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
                IlfReader ilfIO = new IlfReader(file);
                Collection<String> idList = ilfIO.getIDList();
                // Because a failed assertion is an Error, the handler below does not catch it, and
                // it aborts the remaining files.
                assertTrue("IDList size > 1", idList.size() > 1);

                System.out.println("ID count in file \"" + file.getName() +
                                   "\": " + idList.size());

                for (String idStr : idList) {
                    boolean hasParent = false;
                    Collection<String> typeList =
                        ilfIO.getRelationTypeList(idStr);
                    for (String type : typeList) {
                        if (type.equals("parent")) {
                            hasParent = true;
                        }
                    }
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
