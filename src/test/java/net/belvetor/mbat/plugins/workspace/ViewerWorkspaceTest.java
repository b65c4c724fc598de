package net.belvetor.mbat.plugins.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPanel;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;

import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Viewer workspace in the main program with the layer plug-ins of plugins/viewer: volumes,
 * the cart, workspace files, export and analysis, driven through its menus as a user does.
 */
public class ViewerWorkspaceTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static String s_userHome;
    private static ProgramRun s_run;

    @BeforeClass
    public static void start() throws Exception
    {
        s_userHome = System.getProperty("user.home");
        File home = tmp.newFolder();
        knowViewerWorkspace(home);
        s_run = new ProgramRun(home, new File("plugins/viewer"));
        s_run.choose("Workspaces", "Viewer Workspace");
        // the viewports come with the canvas's first frame
        for (int i = 0; i < 100 && ((List<?>) s_run.invoke(viewer(), "getViewports")).size() < 2; i++)
            Thread.sleep(100);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (s_run != null)
            s_run.close();
        System.setProperty("user.home", s_userHome);
    }

    /** The Viewer workspace with its layer plug-ins, enabled, as an earlier start that found them would have written. */
    private static void knowViewerWorkspace(File home) throws Exception
    {
        JManagerConfig config = ProgramRun.readConfig(home);
        Workspace workspace = new Workspace();
        workspace.id = "WorkspaceViewer";
        workspace.uniqueID = "net.belvetor.mbat.plugins.workspace.viewer@WorkspaceViewer";
        workspace.displayname = "Viewer Workspace";
        workspace.enabled = true;
        for (String sID : new String[] { "image2d@Image2D", "image2draw@Image2DRAW", "browser@Browser", "image3d@Image3D",
                                         "image3draw@Image3DRAW", "largevolume@LargeVolume" })
        {
            Plugin plugin = new Plugin();
            plugin.uniqueID = "net.belvetor.mbat.plugins.viewer." + sID;
            plugin.id = sID.substring(sID.indexOf('@') + 1);
            plugin.displayname = plugin.id;
            plugin.enabled = true;
            workspace.addPlugin(plugin);
        }
        config.getWorkspaces().add(workspace);
        config.saveConfig();
    }

    private static Object workspace() throws Exception
    {
        return s_run.invoke(s_run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance"), "getActiveWorkspace");
    }

    private static Object field(Object target, String sName) throws Exception
    {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass())
        {
            try
            {
                Field field = cls.getDeclaredField(sName);
                field.setAccessible(true);
                return field.get(target);
            }
            catch (NoSuchFieldException e)
            {
            }
        }
        throw new NoSuchFieldException(sName);
    }

    private static Object viewer() throws Exception
    {
        return field(workspace(), "m_viewer");
    }

    /** The layers of the first viewport. */
    private static List<?> layers() throws Exception
    {
        List<?> viewports = (List<?>) s_run.invoke(viewer(), "getViewports");
        return (List<?>) s_run.invoke(viewports.get(0), "getLayers");
    }

    /** A 12x10 8-bit stack of 8 planes whose voxel (x,y,z) holds 20z+2x+y, written as TIFF. */
    private static File volume(String sName) throws Exception
    {
        ImageStack stack = new ImageStack(12, 10);
        for (int z = 0; z < 8; z++)
        {
            ByteProcessor plane = new ByteProcessor(12, 10);
            for (int y = 0; y < 10; y++)
                for (int x = 0; x < 12; x++)
                    plane.set(x, y, 20 * z + 2 * x + y);
            stack.addSlice(plane);
        }
        File file = new File(tmp.getRoot(), sName);
        IJ.saveAsTiff(new ImagePlus(sName, stack), file.getPath());
        return file;
    }

    /** Chooses File > Open > the plug-in, picks the file in the chooser and waits for the new layer. */
    private static Object open(String sPlugin, final File file) throws Exception
    {
        int nLayers = layers().size();
        s_run.chooseLater("File", "Open", sPlugin);
        final JFileChooser chooser = ProgramRun.inDialog(JFileChooser.class, null);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                chooser.setSelectedFiles(new File[] { file });
                chooser.approveSelection();
                return null;
            }
        });
        return waitForLayer(nLayers);
    }

    /** Waits up to 10 s for a layer beyond the first n of the first viewport, and returns it. */
    private static Object waitForLayer(int n) throws Exception
    {
        for (int i = 0; i < 100 && layers().size() <= n; i++)
            Thread.sleep(100);
        assertTrue("no new layer", layers().size() > n);
        return layers().get(n);
    }

    private static Object gui(Object layer) throws Exception
    {
        return s_run.invoke(viewer(), "getJLayerGUI", layer);
    }

    /** Draws one frame of the canvas, as a paint does. */
    private static void frame() throws Exception
    {
        final Object canvas = s_run.call("zenlaLix.JViewportManager", "getCanvas");
        onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return s_run.invoke(canvas, "display");
            }
        });
    }

    /**
     * Through the layer's controls: the Image(s) slider steps the plane, YZ shows the sagittal
     * planes, Hot colours them, Display Origin follows its box, and a quarter turn right swaps the
     * numbers of coronal and sagittal planes.
     */
    private static void stepsPlanesColourMapOriginOrientation(Object layer) throws Exception
    {
        final Object gui = gui(layer);
        assertEquals(0, s_run.invoke(layer, "getActiveAxis"));
        onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return s_run.invoke(s_run.invoke(gui, "getSliderSpinnerImages"), "setValue", 3);
            }
        });
        assertEquals(2, s_run.invoke(layer, "getActiveTextureIndex"));
        ProgramRun.click((AbstractButton) s_run.invoke(gui, "getRadioButtonSAG"));
        assertEquals(1, s_run.invoke(layer, "getActiveAxis"));

        final JComboBox<?> colormap = (JComboBox<?>) s_run.invoke(gui, "getComboBoxColormap");
        onEdt(new Callable<Object>() {
            public Object call()
            {
                for (int i = 0; i < colormap.getItemCount(); i++)
                {
                    if (colormap.getItemAt(i).toString().equals("Hot"))
                        colormap.setSelectedIndex(i);
                }
                return null;
            }
        });
        frame();
        assertEquals("Hot", String.valueOf(s_run.invoke(s_run.invoke(layer, "getTransferFunction1D"), "GetPresetTransferFunc")));

        AbstractButton origin = (AbstractButton) s_run.invoke(gui, "getCheckBoxShowOrigin");
        assertEquals(origin.isSelected(), s_run.invoke(layer, "getShowOrigin"));
        ProgramRun.click(origin);
        assertEquals(origin.isSelected(), s_run.invoke(layer, "getShowOrigin"));

        int nCoronal = (Integer) s_run.invoke(layer, "getTextureNum", 0);
        int nSagittal = (Integer) s_run.invoke(layer, "getTextureNum", 1);
        ProgramRun.click((AbstractButton) field(gui, "m_buttonRotateRight"));
        frame();
        assertEquals(nSagittal, s_run.invoke(layer, "getTextureNum", 0));
        assertEquals(nCoronal, s_run.invoke(layer, "getTextureNum", 1));
    }

    private static void onEdt(final Callable<Object> action) throws Exception
    {
        ProgramRun.onEdt(action);
    }

    @Test
    public void switchesToTheViewerWorkspace() throws Exception
    {
        assertEquals("Viewer Workspace", s_run.invoke(workspace(), "getDisplayName"));
        assertTrue(((JPanel) s_run.invoke(workspace(), "getMainPanel")).isShowing());
        final JMenu view = (JMenu) s_run.menuItem("View");
        onEdt(new Callable<Object>() {
            public Object call()
            {
                view.setSelected(true); // the menu opens
                return null;
            }
        });
        assertTrue(s_run.menuItem("View", "Layers Control").isSelected());
        assertEquals("3D Volume", s_run.menuItem("File", "Open", "3D Volume").getText());
        assertEquals("Export to image", s_run.menuItem("File", "Save", "Export to image").getText());
        s_run.menuItem("Analysis", "Process", "Smooth");
        List<?> viewports = (List<?>) s_run.invoke(field(workspace(), "m_viewer"), "getViewports");
        assertEquals(2, viewports.size());
    }

    @Test
    public void opensATiffStackAndStepsThroughItsPlanes() throws Exception
    {
        Object layer = open("3D Volume", volume("stack.tif"));
        assertEquals("stack.tif", s_run.invoke(layer, "getName"));
        assertEquals("JLayerImage3D", layer.getClass().getSimpleName());
        stepsPlanesColourMapOriginOrientation(layer);
    }
}
