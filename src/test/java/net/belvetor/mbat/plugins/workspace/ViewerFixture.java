package net.belvetor.mbat.plugins.workspace;

import static net.belvetor.mbat.applicationNEW.ProgramRun.field;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;

import net.belvetor.mbat.applicationNEW.ProgramFixture;
import net.belvetor.mbat.applicationNEW.ProgramRun;

/**
 * Base of the tests that start the main program in its Viewer workspace with the layer plug-ins of
 * plugins/viewer, and open and draw layers in its first viewport as a user does. Not a test.
 */
public abstract class ViewerFixture extends ProgramFixture
{
    /** The value of a voxel of a stack. */
    protected interface VoxelValue
    {
        /**
         * Stored through ByteProcessor.set, which keeps only the low 8 bits, so only values 0 to
         * 255 come back unchanged.
         */
        int at(int x, int y, int z);
    }

    /**
     * The Viewer workspace with these layer plug-ins (ids under net.belvetor.mbat.plugins.viewer,
     * e.g. "image3d@Image3D"), enabled, as an earlier start that found them would have written.
     */
    protected static void knowViewerWorkspace(File home, String... layerIDs) throws Exception
    {
        // Each id gets the plug-in package in front: image3d@Image3D becomes
        // net.belvetor.mbat.plugins.viewer.image3d@Image3D.
        String[] uniqueIDs = new String[layerIDs.length];
        for (int i = 0; i < layerIDs.length; i++)
            uniqueIDs[i] = "net.belvetor.mbat.plugins.viewer." + layerIDs[i];
        ProgramRun.knowWorkspace(home, "net.belvetor.mbat.plugins.workspace.viewer@WorkspaceViewer", "Viewer Workspace",
            ProgramRun.plugins(uniqueIDs));
    }

    /** Starts the program with ~ at home and plugins/viewer, and goes to the Viewer workspace. */
    protected static void startViewer(File home) throws Exception
    {
        // plugins/viewer is resolved against the working directory.
        s_run = new ProgramRun(home, new File("plugins/viewer"));
        s_run.choose("Workspaces", "Viewer Workspace");
        // the viewports come with the canvas's first frame
        for (int i = 0; i < 100 && ((List<?>) s_run.invoke(viewer(), "getViewports")).size() < 2; i++)
            Thread.sleep(100);
    }

    /**
     * Calls the method on the event thread, where the program reads and changes its layers: never
     * in the middle of a frame, whose overlay sets a layer's axis, origin and opacity for its
     * thumbnails and puts them back after, nor of the load that adds a layer before its controls.
     */
    protected static Object invoke(final Object target, final String sMethod, final Object... args) throws Exception
    {
        // Already on the event thread, as from a task of onEdt or frame(), the method is called
        // directly rather than queued again.
        if (SwingUtilities.isEventDispatchThread())
            return s_run.invoke(target, sMethod, args);
        return ProgramRun.onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return s_run.invoke(target, sMethod, args);
            }
        });
    }

    protected static Object workspace() throws Exception
    {
        // The active workspace, which these tests take to be the Viewer one after startViewer.
        return invoke(s_run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance"), "getActiveWorkspace");
    }

    protected static Object viewer() throws Exception
    {
        // Read from the private field m_viewer.
        return field(workspace(), "m_viewer");
    }

    /** The layers of the first viewport. */
    protected static List<?> layers() throws Exception
    {
        List<?> viewports = (List<?>) invoke(viewer(), "getViewports");
        return (List<?>) invoke(viewports.get(0), "getLayers");
    }

    /** A 12x10 8-bit stack of 8 planes whose voxel (x,y,z) holds the value given, written as TIFF. */
    protected static File stack(String sName, VoxelValue value) throws Exception
    {
        ImageStack stack = new ImageStack(12, 10);
        for (int z = 0; z < 8; z++)
        {
            ByteProcessor plane = new ByteProcessor(12, 10);
            for (int y = 0; y < 10; y++)
                for (int x = 0; x < 12; x++)
                    plane.set(x, y, value.at(x, y, z));
            stack.addSlice(plane);
        }
        File file = new File(tmp.getRoot(), sName);
        IJ.saveAsTiff(new ImagePlus(sName, stack), file.getPath());
        return file;
    }

    /** Chooses File > Open > the plug-in, picks the file in the chooser and waits for the new layer. */
    protected static Object open(String sPlugin, final File file) throws Exception
    {
        // Counted before the open, because the new layer is expected at this index, after the
        // existing ones.
        int nLayers = layers().size();
        chooseFile(sPlugin, file);
        return waitForLayer(nLayers);
    }

    /** Chooses File > Open > the plug-in and picks the file in the chooser. */
    protected static void chooseFile(String sPlugin, final File file) throws Exception
    {
        s_run.chooseLater("File", "Open", sPlugin);
        pick(ProgramRun.inDialog(JFileChooser.class, null), file);
    }

    /**
     * Picks the files of one folder in the showing chooser once its list shows them, as a user does:
     * the chooser lists its folder in the background, and a file picked before it is listed is
     * dropped again, as the pick clears the list's earlier selection.
     */
    public static void pick(final JFileChooser chooser, final File... files) throws Exception
    {
        Callable<Boolean> listed = new Callable<Boolean>() {
            public Boolean call()
            {
                // All files must share the folder of the first. The folder is set again each
                // round, and the poll asks the chooser's list model.
                chooser.setCurrentDirectory(files[0].getParentFile());
                for (File file : files)
                {
                    if (!((BasicFileChooserUI) chooser.getUI()).getModel().contains(file))
                        return false;
                }
                return true;
            }
        };
        // Waits up to 10 s; the files are picked even if they were never listed.
        for (int i = 0; i < 100 && !ProgramRun.onEdt(listed); i++)
            Thread.sleep(100);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                chooser.setSelectedFiles(files);
                chooser.approveSelection();
                return null;
            }
        });
    }

    /** Waits up to 10 s for a layer beyond the first n of the first viewport, and returns it. */
    protected static Object waitForLayer(int n) throws Exception
    {
        // Up to 10 s (100 × 100 ms). Returns the layer at index n, the first beyond those counted.
        for (int i = 0; i < 100 && layers().size() <= n; i++)
            Thread.sleep(100);
        assertTrue("no new layer", layers().size() > n);
        return layers().get(n);
    }

    protected static Object gui(Object layer) throws Exception
    {
        return invoke(viewer(), "getJLayerGUI", layer);
    }

    /** Draws one frame of the canvas, as a paint does. */
    protected static void frame() throws Exception
    {
        // display is called on the event thread, where invoke then calls it directly.
        final Object canvas = s_run.call("zenlaLix.JViewportManager", "getCanvas");
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return invoke(canvas, "display");
            }
        });
    }
}
