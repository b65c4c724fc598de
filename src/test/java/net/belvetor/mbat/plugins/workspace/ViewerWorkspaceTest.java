package net.belvetor.mbat.plugins.workspace;

import static net.belvetor.mbat.applicationNEW.ProgramRun.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import com.jidesoft.swing.JideSplitButton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Viewer workspace in the main program with the layer plug-ins of plugins/viewer: volumes,
 * the cart, workspace files, export and analysis, driven through its menus as a user does.
 */
public class ViewerWorkspaceTest extends ViewerFixture
{
    @BeforeClass
    public static void start() throws Exception
    {
        File home = tmp.newFolder();
        knowViewerWorkspace(home, "image2d@Image2D", "image2draw@Image2DRAW", "browser@Browser", "image3d@Image3D",
                            "image3draw@Image3DRAW", "largevolume@LargeVolume");
        startViewer(home);
    }

    /** A 12x10 8-bit stack of 8 planes whose voxel (x,y,z) holds 20z+2x+y, written as TIFF. */
    private static File volume(String sName) throws Exception
    {
        return stack(sName, (x, y, z) -> 20 * z + 2 * x + y);
    }

    /** The AWT text fields under the container, in order. */
    private static void collect(Container container, List<TextField> fields)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof TextField)
                fields.add((TextField) component);
            else if (component instanceof Container)
                collect((Container) component, fields);
        }
    }

    /** Presses the button with this label in an ImageJ dialog. */
    private static void press(final Container dialog, String sLabel) throws Exception
    {
        for (Component component : dialog.getComponents())
        {
            if (component instanceof Button && sLabel.equals(((Button) component).getLabel().trim()))
            {
                final Button button = (Button) component;
                onEdt(new Callable<Object>() {
                    public Object call()
                    {
                        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
                        return null;
                    }
                });
                return;
            }
            if (component instanceof Container)
                press((Container) component, sLabel);
        }
    }

    /**
     * Through the layer's controls: the Image(s) slider steps to the last plane, YZ shows the sagittal
     * planes, Hot colours them, Display Origin follows its box, and a quarter turn right swaps the
     * numbers of coronal and sagittal planes.
     */
    private static void stepsPlanesColourMapOriginOrientation(Object layer) throws Exception
    {
        final Object gui = gui(layer);
        assertEquals(0, invoke(layer, "getActiveAxis"));
        slide(layer, 10);
        assertEquals(9, invoke(layer, "getActiveTextureIndex")); // the last of the 10 coronal planes
        ProgramRun.click((AbstractButton) invoke(gui, "getRadioButtonSAG"));
        assertEquals(1, invoke(layer, "getActiveAxis"));

        colormap(layer, "Hot");
        frame();
        assertEquals("Hot", String.valueOf(invoke(invoke(layer, "getTransferFunction1D"), "GetPresetTransferFunc")));

        AbstractButton origin = (AbstractButton) invoke(gui, "getCheckBoxShowOrigin");
        assertEquals(origin.isSelected(), invoke(layer, "getShowOrigin"));
        ProgramRun.click(origin);
        assertEquals(origin.isSelected(), invoke(layer, "getShowOrigin"));

        int nCoronal = (Integer) invoke(layer, "getTextureNum", 0);
        int nSagittal = (Integer) invoke(layer, "getTextureNum", 1);
        ProgramRun.click((AbstractButton) field(gui, "m_buttonRotateRight"));
        frame();
        assertEquals(nSagittal, invoke(layer, "getTextureNum", 0));
        assertEquals(nCoronal, invoke(layer, "getTextureNum", 1));

        // Roll Right turns the orientation a quarter about y, the way ROLL_RIGHT does: the first
        // column takes the third, the third the negated first
        float[] before = ((float[]) invoke(invoke(layer, "getOrientation"), "getMatrixOrientationInverse")).clone();
        ProgramRun.click((AbstractButton) field(gui, "m_buttonRollRight"));
        frame();
        float[] after = (float[]) invoke(invoke(layer, "getOrientation"), "getMatrixOrientationInverse");
        for (int i = 0; i < 4; i++)
        {
            assertEquals(before[8 + i], after[i], 1e-6f);
            assertEquals(-before[i], after[8 + i], 1e-6f);
        }
    }

    /** Moves the layer's Image(s) slider to the value. */
    private static void slide(final Object layer, final int nValue) throws Exception
    {
        onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return invoke(invoke(gui(layer), "getSliderSpinnerImages"), "setValue", nValue);
            }
        });
    }

    /** Chooses the colour map by name in the layer's Colormap box. */
    private static void colormap(Object layer, final String sName) throws Exception
    {
        final JComboBox<?> colormap = (JComboBox<?>) invoke(gui(layer), "getComboBoxColormap");
        onEdt(new Callable<Object>() {
            public Object call()
            {
                for (int i = 0; i < colormap.getItemCount(); i++)
                {
                    if (colormap.getItemAt(i).toString().equals(sName))
                        colormap.setSelectedIndex(i);
                }
                return null;
            }
        });
    }

    private static void onEdt(final Callable<Object> action) throws Exception
    {
        ProgramRun.onEdt(action);
    }

    private static void openMenu(String sMenu) throws Exception
    {
        final JMenu menu = (JMenu) s_run.menuItem(sMenu);
        onEdt(new Callable<Object>() {
            public Object call()
            {
                menu.setSelected(true); // the menu opens
                menu.setSelected(false);
                return null;
            }
        });
    }

    @Test
    public void switchesToTheViewerWorkspace() throws Exception
    {
        assertEquals("Viewer Workspace", invoke(workspace(), "getDisplayName"));
        assertTrue(((JPanel) invoke(workspace(), "getMainPanel")).isShowing());
        // View > Layers Control hides the Controls frame, and it stays hidden when the menu opens again
        Object docking = s_run.call("net.belvetor.mbat.docking.mbManagerDocking", "getInstance");
        openMenu("View");
        assertTrue(s_run.menuItem("View", "Layers Control").isSelected());
        s_run.choose("View", "Layers Control");
        openMenu("View");
        assertEquals(false, s_run.menuItem("View", "Layers Control").isSelected());
        assertEquals(true, invoke(docking, "isFrameHidden", "Controls"));
        s_run.choose("View", "Layers Control");
        assertEquals(false, invoke(docking, "isFrameHidden", "Controls"));

        assertEquals("3D Volume", s_run.menuItem("File", "Open", "3D Volume").getText());
        assertEquals("Export to image", s_run.menuItem("File", "Save", "Export to image").getText());
        s_run.menuItem("Analysis", "Process", "Smooth");
        List<?> viewports = (List<?>) invoke(field(workspace(), "m_viewer"), "getViewports");
        assertEquals(2, viewports.size());

        // another workspace takes the viewer's menus away; back in the viewer they return
        s_run.choose("Workspaces", "Welcome Workspace");
        List<String> menus = new Vector<String>();
        for (Component menu : s_run.frame.getJMenuBar().getComponents())
            menus.add(((JMenu) menu).getText());
        assertFalse(menus.contains("Analysis"));
        assertEquals("Cart", ((JMenu) s_run.menuItem("File", "Open")).getItem(0).getText());
        s_run.choose("Workspaces", "Viewer Workspace");
        assertEquals("3D Volume", s_run.menuItem("File", "Open", "3D Volume").getText());
    }

    @Test
    public void opensATiffStackAndStepsThroughItsPlanes() throws Exception
    {
        Object layer = open("3D Volume", volume("stack.tif"));
        assertEquals("stack.tif", invoke(layer, "getName"));
        assertEquals("JLayerImage3D", layer.getClass().getSimpleName());
        stepsPlanesColourMapOriginOrientation(layer);
    }

    /** A headerless 8-bit volume laid out in ImageJ's Import > Raw dialog as 12x10 pixels, 8 images. */
    @Test
    public void opensARawVolumeLaidOutInTheImportDialog() throws Exception
    {
        byte[] voxels = new byte[12 * 10 * 8];
        for (int i = 0; i < voxels.length; i++)
            voxels[i] = (byte) i;
        File file = new File(tmp.getRoot(), "volume.raw");
        Files.write(file.toPath(), voxels);

        int nLayers = layers().size();
        chooseFile("3D RAW Volume", file);
        final Dialog dialog = ProgramRun.dialog("Import>Raw...");
        onEdt(new Callable<Object>() {
            public Object call()
            {
                List<TextField> fields = new Vector<TextField>();
                collect(dialog, fields);
                String[] values = { "12", "10", "0", "8", "0" }; // width, height, offset, images, gap
                for (int i = 0; i < values.length; i++)
                    fields.get(i).setText(values[i]);
                return null;
            }
        });
        press(dialog, "OK");
        Object layer = waitForLayer(nLayers);
        assertEquals("volume.raw", invoke(layer, "getName"));
        assertEquals(10, invoke(layer, "getTextureNum", 0)); // one per row, column and image
        assertEquals(12, invoke(layer, "getTextureNum", 1));
        assertEquals(8, invoke(layer, "getTextureNum", 2));
    }

    /** The layers of the first viewport go; the cart is emptied. */
    @Before
    public void clear() throws Exception
    {
        ProgramRun.click((AbstractButton) invoke(layersPanel(), "getButtonTrash"));
        invoke(s_run.call("net.belvetor.mbat.cart.mbManagerCart", "getInstance"), "clear");
        invoke(s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance"), "refreshCartTable");
        frame();
    }

    private static Object layersPanel() throws Exception
    {
        return s_run.call("zenlaLix.JControlPanel", "getControlPanelLayers");
    }

    /** Selects the layer's row in the Layers table, as a click on it does. */
    private static void select(final Object layer) throws Exception
    {
        onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return invoke(layersPanel(), "setLayerSelection", layer);
            }
        });
    }

    /** Chooses the menu item and picks the file in the chooser it opens. */
    private static void chooseFile(final File file, String... menu) throws Exception
    {
        s_run.chooseLater(menu);
        final JFileChooser chooser = ProgramRun.inDialog(JFileChooser.class, null);
        onEdt(new Callable<Object>() {
            public Object call()
            {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
    }

    /** Waits up to 10 s for the file to be written: there, not empty, and no longer growing. */
    private static void waitForFile(File file) throws Exception
    {
        long nLength = -1;
        for (int i = 0; i < 100 && (nLength <= 0 || nLength != file.length()); i++)
        {
            nLength = file.length();
            Thread.sleep(100);
        }
        assertTrue(file + " missing", file.length() > 0);
    }

    @Test
    public void opensALargeVolume() throws Exception
    {
        Object layer = open("Large Volume", volume("large.tif"));
        assertEquals("LargeVolume", layer.getClass().getSimpleName());
        assertEquals(8, invoke(layer, "getTextureNum", 2));
        slide(layer, 2);
        assertEquals(1, invoke(layer, "getActiveTextureIndex"));
    }

    /** An HTTP server on a free loopback port serving the file at /volume.tif. */
    private static HttpServer serve(final File file) throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/volume.tif", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/tiff");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** A volume as the AIDB search gives it, its volume file at the URL, put into the cart and opened from it in the 3D layer. */
    private static Object openFromCart(String sURL) throws Exception
    {
        int nLayers = layers().size();
        putInCartAndOpen(sURL);
        return waitForLayer(nLayers);
    }

    private static void putInCartAndOpen(String sURL) throws Exception
    {
        Constructor<?> constructor = s_run.loader.loadClass("net.belvetor.mbat.plugins.search.aidb.AIDBVolume")
            .getDeclaredConstructor(String.class, Vector.class);
        constructor.setAccessible(true);
        Object volume = constructor.newInstance("brain", new Vector<String>());
        invoke(volume, "appendVolume3dURL", sURL);
        final Object cart = s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance");
        final Object event = s_run.make("net.belvetor.mbat.cart.mbCartEvent", "search", 0, volume);
        onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return invoke(cart, "onEvent", event);
            }
        });
        final JTable table = ProgramRun.find((Container) invoke(cart, "getMainPanel"), JTable.class, null);
        JideSplitButton split = (JideSplitButton) invoke(cart, "getSplitButtonOpen");
        AbstractButton item = null;
        List<String> items = new Vector<String>();
        for (Component each : split.getMenuComponents())
        {
            items.add(((AbstractButton) each).getText());
            if ("Open 3D Volume".equals(((AbstractButton) each).getText()))
                item = (AbstractButton) each;
        }
        // the layer plug-ins that load from the cart
        assertEquals(Arrays.asList("Open 2D Image", "Open 3D Volume", "Open Large Volume"), items);
        onEdt(new Callable<Object>() {
            public Object call()
            {
                table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
                return null;
            }
        });
        ProgramRun.click(item);
    }

    @Test
    public void opensAVolumeFromTheCart() throws Exception
    {
        HttpServer server = serve(volume("served.tif"));
        try
        {
            Object layer = openFromCart("http://127.0.0.1:" + server.getAddress().getPort() + "/volume.tif");
            assertTrue(((String) invoke(layer, "getName")).startsWith("brain ("));
            assertEquals(10, invoke(layer, "getTextureNum", 0));
        }
        finally
        {
            server.stop(0);
        }

        // an https address is checked by connecting to it, as an http one is
        putInCartAndOpen("https://127.0.0.1:" + server.getAddress().getPort() + "/volume.tif");
        final Dialog dialog = ProgramRun.dialog("Error loading object");
        String sMessage = String.valueOf(ProgramRun.find(dialog, JOptionPane.class, null).getMessage());
        onEdt(new Callable<Object>() {
            public Object call()
            {
                dialog.dispose();
                return null;
            }
        });
        assertTrue(sMessage, sMessage.endsWith("Connection refused"));
    }

    /** The export of the selected layer is written once, at the next frame, as a PNG of its plane's size. */
    @Test
    public void exportsTheViewToPNG() throws Exception
    {
        Object layer = open("3D Volume", volume("export.tif"));
        select(layer);
        File png = new File(tmp.getRoot(), "view.png");
        chooseFile(png, "File", "Save", "Export to image");
        frame();
        waitForFile(png);
        BufferedImage image = ImageIO.read(png);
        assertEquals(12, image.getWidth()); // the shown plane: 12 pixels across, 8 planes down
        assertEquals(8, image.getHeight());

        assertTrue(png.delete());
        frame();
        assertFalse(png.exists());
    }

    /** Analysis > Process > Smooth on the selected volume layer, all its planes: a corner voxel takes its neighbours' mean. */
    @Test
    public void smoothsTheSelectedLayer() throws Exception
    {
        Object layer = open("3D Volume", volume("smooth.tif"));
        select(layer);
        s_run.chooseLater("Analysis", "Process", "Smooth");
        final Dialog question = ProgramRun.dialog("Process Stack?");
        press(question, "Yes");
        Object stack = invoke(invoke(layer, "getImagePlus"), "getStack");
        for (int i = 0; i < 100 && voxel(stack, 8, 0, 0) != 141; i++)
            Thread.sleep(100);
        assertEquals(1, voxel(stack, 1, 0, 0)); // (0+0+2)/3 across, (0+0+1)/3 down
        assertEquals(141, voxel(stack, 8, 0, 0));
    }

    private static int voxel(Object stack, int nPlane, int x, int y) throws Exception
    {
        return (Integer) invoke(invoke(stack, "getProcessor", nPlane), "get", x, y);
    }

    /** Chooses File > Open > the item and picks the file, with "Add to existing workspace" off. */
    private static void openWorkspace(String sItem, File file) throws Exception
    {
        chooseFile(file, "File", "Open", sItem);
    }

    /** Waits up to 10 s for n layers in the first viewport. */
    private static void waitForLayers(int n) throws Exception
    {
        for (int i = 0; i < 100 && layers().size() != n; i++)
        {
            frame();
            Thread.sleep(100);
        }
        assertEquals(n, layers().size());
    }

    /** Two layers, one coloured Jet, the other showing its third plane, saved and opened again. */
    @Test
    public void savesAndOpensAWorkspaceWithTwoLayers() throws Exception
    {
        Object first = open("3D Volume", volume("first.tif"));
        colormap(first, "Jet");
        final Object second = open("Large Volume", volume("second.tif"));
        slide(second, 3);

        File ws = new File(tmp.newFolder(), "two.ws");
        chooseFile(ws, "File", "Save", "Workspace");
        waitForFile(new File(ws.getParentFile(), "two_ws_mtd"));
        waitForFile(ws); // written after the metadata

        ProgramRun.click((AbstractButton) invoke(layersPanel(), "getButtonTrash"));
        waitForLayers(0);
        openWorkspace("Workspace", ws);
        waitForLayers(2);
        Object restored = layers().get(0);
        assertEquals("first.tif", invoke(restored, "getName"));
        assertEquals("Jet", String.valueOf(invoke(restored, "getPresetTransferFunction")));
        restored = layers().get(1);
        assertEquals("LargeVolume", restored.getClass().getSimpleName());
        assertEquals("second.tif", invoke(restored, "getName"));
        assertEquals(2, invoke(restored, "getActiveTextureIndex"));
    }

    /**
     * A snapshot of a volume from the cart downloads its file beside the snapshot; opened again
     * with "Use downloaded files", it loads from there while its server is gone.
     */
    @Test
    public void savesAndOpensASnapshotWithTheDownloadedFiles() throws Exception
    {
        HttpServer server = serve(volume("remote.tif"));
        File snapshot = new File(tmp.newFolder(), "snap.wslocal");
        try
        {
            openFromCart("http://127.0.0.1:" + server.getAddress().getPort() + "/volume.tif");
            chooseFile(snapshot, "File", "Save", "Workspace Snapshot");
            waitForFile(new File(snapshot.getParentFile(), "snap_wslocal_mtd"));
            waitForFile(snapshot); // written after the metadata
        }
        finally
        {
            server.stop(0);
        }
        File[] downloaded = new File(snapshot.getParentFile(), "snap_downloaded_files").listFiles();
        assertEquals(1, downloaded.length);

        ProgramRun.click((AbstractButton) invoke(layersPanel(), "getButtonTrash"));
        waitForLayers(0);
        openWorkspace("Workspace Snapshot", snapshot);
        waitForLayers(1);
        assertTrue(((String) invoke(layers().get(0), "getName")).startsWith("brain ("));
        assertEquals(10, invoke(layers().get(0), "getTextureNum", 0));
    }

    /** A workspace file without its metadata file beside it cannot be opened: the message names the missing file. */
    @Test
    public void unreadableWorkspaceFileGivesTheMessage() throws Exception
    {
        File ws = new File(tmp.newFolder(), "bad.ws");
        Files.write(ws.toPath(), "not a workspace".getBytes());
        openWorkspace("Workspace", ws);
        final Dialog dialog = ProgramRun.dialog("Error opening workspace");
        assertEquals("Metadata file not found at location: " + new File(ws.getParentFile(), "bad_ws_mtd").getAbsolutePath(),
            ProgramRun.find(dialog, JOptionPane.class, null).getMessage());
        onEdt(new Callable<Object>() {
            public Object call()
            {
                dialog.dispose();
                return null;
            }
        });
        assertEquals(0, layers().size());
    }

    private static List<Object> layerNames() throws Exception
    {
        List<Object> names = new Vector<Object>();
        for (Object layer : layers())
            names.add(invoke(layer, "getName"));
        return names;
    }

    /** The Layers table lists the top layer first; two selected rows moved down keep their order. */
    @Test
    public void movesSelectedLayersDown() throws Exception
    {
        for (String sName : new String[] { "a.tif", "b.tif", "c.tif" })
            open("3D Volume", volume(sName));
        final JTable table = (JTable) invoke(layersPanel(), "getLayersTable");
        onEdt(new Callable<Object>() {
            public Object call()
            {
                table.setRowSelectionInterval(0, 1); // c and b
                return null;
            }
        });
        ProgramRun.click((AbstractButton) invoke(layersPanel(), "getButtonDown"));
        assertEquals(Arrays.asList("b.tif", "c.tif", "a.tif"), layerNames());
        assertEquals(2, table.getSelectedRowCount());
    }

    /**
     * A click on the layer's thumbnail of the XY plane (the HUD, stacked at the viewport's top left)
     * moves the coronal and sagittal planes to the clicked point; the XY plane stays.
     */
    @Test
    public void clickOnAThumbnailMovesThePlanes() throws Exception
    {
        Object layer = open("3D Volume", volume("hud.tif"));
        select(layer);
        frame();
        Component canvas = (Component) s_run.call("zenlaLix.JViewportManager", "getCanvas");
        Object thumbnail = ((List<?>) invoke(layer, "getHUDThumbnails")).get(2);
        assertEquals(2, invoke(thumbnail, "getAxis"));
        Point origin = (Point) invoke(thumbnail, "getOrigin");
        Point size = (Point) invoke(thumbnail, "getDimensions");
        Point screen = canvas.getLocationOnScreen();
        int[] before = { (Integer) invoke(layer, "getTextureIndex", 0), (Integer) invoke(layer, "getTextureIndex", 1),
                         (Integer) invoke(layer, "getTextureIndex", 2) };

        // a quarter of the way in from the thumbnail's lower left corner (GL counts y upwards)
        Robot robot = new Robot();
        robot.mouseMove(screen.x + origin.x + size.x / 4, screen.y + canvas.getHeight() - (origin.y + size.y / 4));
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        frame();
        assertTrue((Integer) invoke(layer, "getTextureIndex", 0) < before[0]);
        assertTrue((Integer) invoke(layer, "getTextureIndex", 1) < before[1]);
        assertEquals(before[2], invoke(layer, "getTextureIndex", 2));
    }
}
