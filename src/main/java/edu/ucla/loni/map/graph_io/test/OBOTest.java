/*
 * Checks each OBO test file found for the "obo" extension for dangling references: every target ID
 * named by any relation of any term must itself be a term ID in the file. Files whose OBOReader
 * construction throws are recorded and skipped, and the test fails after the loop if any were
 * recorded. The term-count and reference checks for a file run after the loop over that file's
 * terms.
 */
package edu.ucla.loni.map.graph_io.test;

import edu.ucla.loni.map.graph_io.ontology.obo.OBOReader;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestSuite;

public class OBOTest
    extends GraphTest
{
    public OBOTest()
    {
        super("obo");
    }

    public static Test suite() {
        return new TestSuite(OBOTest.class);
    }

    public void testRead()
    {
        File[] testFileArray = super.getTestFileArray();
        HashMap<String, Exception> exceptionList = new HashMap<String, Exception>();
        System.out.println("Test file count: " + testFileArray.length);
        for (File file : testFileArray) {
            OBOReader reader;
            try {
                reader = new OBOReader(file);
            }
            catch (Exception ex) {
                System.out.println("File \"" + file.getName() +
                                   " exception:  " + ex.getMessage());
                ex.printStackTrace();
                exceptionList.put(file.getName(), ex);
                // The reader is unassigned on failure, so the checks below must not run for this
                // file.
                continue;
            }

            int missingRelationCount = 0;
            Collection<String> idList = reader.getIDList();
            for (String id : idList) {
                Collection<String> typeList = reader.getRelationTypeList(id);
                for (String relationType : typeList) {
                    Collection<String> targetIDList =
                        reader.getRelationList(id, relationType);
                    for (String targetID : targetIDList) {
                        // If term A has a relation to B but B is not defined in the file, this
                        // adds 1 and the file fails.
                        if (!idList.contains(targetID)) {
                            missingRelationCount++;
                        }
                    }
                }
            }
            assertTrue("No terms defined", idList.size() > 0);
            assertTrue("Undefined relation term IDS (count: " +
                       missingRelationCount + ")", missingRelationCount == 0);

            System.out.println("ID count in file \"" + file.getName() +
                               "\": " + idList.size());
        }

        assertTrue(exceptionList.size() == 0);
    }
}
