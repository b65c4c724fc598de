/*
 * Starts the viewer client once for the whole class from a fresh home folder. Before that it
 * writes sample images with ImageJ and a saved file-association map. Each test first resets the
 * client through the "fresh" job, then runs named ViewerJobs methods through the running program
 * and checks the strings they return. Teardown closes the run, disposes the windows it opened and
 * puts user.home back.
 */
package net.belvetor.mbat.viewer.client;

import static org.junit.Assert.assertEquals;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.process.ByteProcessor;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The viewer client (net.belvetor.mbat.viewer.client.Main) started as a user does, from the folder
 * holding plugins/, under Xvfb; ViewerJobs drives it inside the program's class loader. The images
 * are written here by ImageJ.
 */
public class ViewerClientTest
{
    /**
     * As a class rule the folder is shared by all tests and removed only after the last one.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so stop() can restore the property after the run.
     */
    private static String s_userHome;
    private static File s_home;
    private static ProgramRun s_run;
    /**
     * Snapshot taken before the client starts, so teardown disposes only windows the run added.
     */
    private static List<Window> s_windowsBefore;
    private static File s_png, s_tif, s_raw, s_pgm, s_float;

    /**
     * Pixel value is the column index plus nSeed*40, cut to a byte, and every row is the same;
     * with w=30 and nSeed=3, column 7 holds 127.
     */
    private static ByteProcessor image(int w, int h, int nSeed)
    {
        byte[] pixels = new byte[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = (byte) (i % w + nSeed * 40);
        return new ByteProcessor(w, h, pixels);
    }

    @BeforeClass
    public static void start() throws Exception
    {
        s_userHome = System.getProperty("user.home");
        s_png = new File(tmp.getRoot(), "gray.png");
        new FileSaver(new ImagePlus("gray", image(60, 40, 0))).saveAsPng(s_png.getPath());
        ImageStack stack = new ImageStack(60, 40);
        // Seeds 0, 1 and 2 make the three slices differ by 40 per pixel.
        for (int z = 0; z < 3; z++)
            stack.addSlice(image(60, 40, z));
        s_tif = new File(tmp.getRoot(), "stack.tif");
        new FileSaver(new ImagePlus("stack", stack)).saveAsTiffStack(s_tif.getPath());
        // 64x64 8-bit is the layout the Import>Raw dialog proposes
        s_raw = new File(tmp.getRoot(), "plain.raw");
        // Only the pixel bytes are written, with no header: 64*64 = 4096 bytes.
        Files.write(s_raw.toPath(), (byte[]) image(64, 64, 1).getPixels());
        s_pgm = new File(tmp.getRoot(), "portable.pgm");
        new FileSaver(new ImagePlus("portable", image(30, 20, 2))).saveAsPgm(s_pgm.getPath());
        s_float = new File(tmp.getRoot(), "float.tif");
        new FileSaver(new ImagePlus("float", image(30, 20, 3).convertToFloat())).saveAsTiff(s_float.getPath());
        // A separate folder, so fa.db below sits where the started program reads it.
        s_home = tmp.newFolder();
        // associations saved by an earlier start: .tif and .raw open as 2D images (the 3D layer
        // plug-ins list them too)
        HashMap<String, String> associations = new HashMap<String, String>();
        associations.put(".png", "2D Image");
        associations.put(".tif", "2D Image");
        associations.put(".raw", "2D RAW Image");
        // Serialized HashMap, the same format ViewerJobs.saved reads back.
        File db = new File(s_home, ".mbat/plugins/mbViewer/fa.db");
        db.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(db)))
        {
            out.writeObject(associations);
        }
        s_windowsBefore = Arrays.asList(Window.getWindows());
        // Every job call afterwards goes through this run.
        s_run = new ProgramRun(s_home, "net.belvetor.mbat.viewer.client.Main");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // The run is closed first; the loop below then removes whatever windows remain.
        s_run.close();
        // ImageJ's hidden frame and the dialogs of the run go too, so no later modal dialog meets them
        ProgramRun.onEdt(() -> {
            for (Window window : Window.getWindows())
                if (!s_windowsBefore.contains(window))
                    window.dispose();
            return null;
        });
        System.setProperty("user.home", s_userHome);
    }

    /**
     * The job's name and arguments go to s_run.call along with ViewerJobs's class name; the tests
     * compare the returned Object with expected strings.
     */
    private static Object job(String sJob, Object... args) throws Exception
    {
        return s_run.call(ViewerJobs.class.getName(), sJob, args);
    }

    private static void open(File... files) throws Exception
    {
        // The File array is passed as one argument, matching openFromFileMenu(String, File...).
        job("openFromFileMenu", "2D Image", files);
    }

    @Before
    public void fresh() throws Exception
    {
        // Each test starts from one shown viewport with no layers, unlinked and in Move mode.
        job("fresh");
    }

    @Test
    public void clientStartsWithToolbarCanvasAndControls() throws Exception
    {
        job("started");
    }

    @Test
    public void opensPngTiffStackAndRawFromTheFileMenu() throws Exception
    {
        open(s_png, s_tif);
        job("openFromFileMenu", "2D RAW Image", new File[] {s_raw});
        // Each entry is name, plug-in and image count; the TIFF stack counts 3 because it was
        // saved with three slices.
        assertEquals("gray.png 2D Image 1;stack.tif 2D Image 3;plain.raw 2D RAW Image 1;", job("describeLayers"));
    }

    @Test
    public void addsAnEmptyLayerAndOpensFilesIntoIt() throws Exception
    {
        job("addLayerThenFiles", s_png, s_tif);
        // the Info tab shows what was loaded into the layer
        assertEquals("Name=gray.png;Image size=60x40;Bytes per pixel=1;", job("metadata"));
    }

    @Test
    public void opensDroppedFilesByTheirAssociations() throws Exception
    {
        // The cast keeps the array as a single argument instead of spreading it into the varargs.
        job("dropAndLoad", (Object) new File[] {s_tif, s_raw, s_png, s_float});
        assertEquals("stack.tif 2D Image 3;plain.raw 2D RAW Image 1;gray.png 2D Image 1;float.tif 2D Image 1;", job("describeLayers"));
    }

    @Test
    public void layerRowControlsChangeTheLayer() throws Exception
    {
        open(s_tif);
        job("layerControls");
    }

    @Test
    public void moveScaleRotateZoomResetAndActualSize() throws Exception
    {
        open(s_png);
        job("transformLayer");
    }

    @Test
    public void linkAndUnlinkLayers() throws Exception
    {
        open(s_png, s_tif);
        job("linkLayers");
    }

    @Test
    public void dualViewWithLinkedViewportsAndFullScreen() throws Exception
    {
        open(s_png);
        job("dualViewAndLinkedViewports", s_tif);
    }

    @Test
    public void layersMoveUpAndDownAndAreDeleted() throws Exception
    {
        // Three layers are opened because reorderAndDelete needs at least three.
        open(s_png, s_tif);
        open(s_png);
        job("reorderAndDelete");
    }

    @Test
    public void infoTabAndStatusBarDescribeTheLayer() throws Exception
    {
        open(s_png, s_tif);
        // Table rows run top first, so row 0 is stack.tif, the layer opened last.
        assertEquals("Name=stack.tif;Image size=60x40;Bytes per pixel=1;", job("info", 0));
        assertEquals("Name=gray.png;Image size=60x40;Bytes per pixel=1;", job("info", 1));
        // the bottom row's pixel 5 holds 5, as every row of the first slice
        assertEquals("Image Coord: 5,0 ARGB (0 0 0 5)", job("statusBar", 5, 0));
        open(s_float);
        // The float image was built with seed 3, so column 7 holds 7 + 3*40 = 127 in every row.
        assertEquals("Image Coord: 7,19 ARGB (0 0 0 127)", job("statusBar", 7, 19));
    }

    @Test
    public void fileAssociationsAreEditedAndSavedToFaDb() throws Exception
    {
        // s_home is passed so the job can read fa.db after each Apply.
        job("fileAssociations", s_home, s_pgm);
    }

    @Test
    public void unreadableFilesGiveTheCodesMessages() throws Exception
    {
        // PNG name with text content, so the image reader fails; notes.xyz has an extension no
        // association lists.
        File broken = tmp.newFile("broken.png");
        Files.writeString(broken.toPath(), "not an image");
        job("unreadableFiles", broken, tmp.newFile("notes.xyz"));
    }
}
