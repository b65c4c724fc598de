/*
 * Tests the .lm landmark files. The first test runs the writer's main and then the reader's main,
 * each with System.out captured, and expects the reader to print the writer's pairs. The second
 * test writes a file whose annotations hold quotes, apostrophes, angle brackets and an ampersand,
 * and checks that they read back unchanged.
 */
package net.belvetor.mbat.plugins.registration.landmark.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import net.belvetor.mbat.plugins.registration.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The .lm landmark files: the writer's and reader's mains, and annotations of any text. */
public class LandmarkFileTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String mainOutput(Class<?> cls) throws Exception
    {
        // The old stream is kept and restored in finally, so a failing main does not leave
        // System.out redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try
        {
            // The cast to Object passes the empty array as main's one String[] argument instead of
            // spreading it as zero varargs.
            cls.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        // Line separators become \n, so the expected strings hold on any platform.
        return bytes.toString("UTF-8").replace(System.lineSeparator(), "\n");
    }

    @Test
    public void readerMainReadsWhatTheWriterMainWrote() throws Exception
    {
        assertEquals("done!\n", mainOutput(LandmarkFileWriter.class));
        // the landmark pairs, source then template, with the plane the reader names
        assertEquals("undefined\n[1.0, 1.0, 1.0] : p11\n[2.0, 2.0, 2.0] : p12\n[4.0, 4.0, 4.0] : p21\n[3.0, 3.0, 3.0] : p22\n",
            mainOutput(LandmarkFileReader.class));
    }

    @Test
    public void annotationsWithQuotesAndMarkupReadBack() throws Exception
    {
        String sAnnotation = "O'Brien's \"cell\" <b> & c";
        File file = tmp.newFile("quotes.lm");
        LandmarkFileWriter writer = new LandmarkFileWriter(file);
        writer.addMetaElement("source", "name", sAnnotation);
        // One landmark at (1, 2, 3) in coronal slice 2.
        writer.addLandmark(Constants.ORIENTATION_PLANE.CORONAL, 2, 1, 2, 3, sAnnotation);
        writer.addLandmarkPair(Constants.ORIENTATION_PLANE.CORONAL, 2, new LandmarkDetails(4, 5, 6, sAnnotation),
            new LandmarkDetails(7, 8, 9, "t"));
        // Flushing writes the file before the reader opens it.
        writer.flush();

        LandmarkFileReader reader = new LandmarkFileReader(new FileInputStream(file));
        // Slice 2 holds the single landmark and both landmarks of the pair, in the order written.
        assertEquals(3, reader.getLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, 2).size());
        assertEquals(sAnnotation, reader.getLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, 2).get(0).getAnnotation());
        assertEquals(sAnnotation, reader.getLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, 2).get(1).getAnnotation());
        // Index 2 is the pair's template landmark, and a delta of 0 asks for an exact float match.
        assertEquals(7, reader.getLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, 2).get(2).getX(), 0);
    }
}
