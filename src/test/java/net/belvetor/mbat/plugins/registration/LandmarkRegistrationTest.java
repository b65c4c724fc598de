/*
 * Drives landmark registration through the running program's GUI. It extends ProgramFixture, and
 * start in @BeforeClass does the setup once for every test. Setup writes a configuration that
 * enables the workspace, makes a textured TIFF stack as source and a blank PNG as template, and
 * opens both from the cart into the workspace's two lists. It then chooses Landmark Registration
 * and sends the images, keeping the method's instance and its two image panes in static fields.
 * The program's classes come from s_run's class loader, so the test reaches them by reflection,
 * through s_run's helpers and the local call, which also reaches non-public methods. Tests share
 * the panes' state, so each one that places landmarks starts with clear or placeThreeLandmarks.
 */
package net.belvetor.mbat.plugins.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.process.ByteProcessor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.belvetor.mbat.applicationNEW.ProgramFixture;
import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Landmark registration in the main program's Registration Workspace, driven as a user does: the
 * images come from the cart, landmarks are placed with the mouse (a Robot, since the panes read
 * the pointer's position), and warps are applied and their result put in the cart.
 */
public class LandmarkRegistrationTest extends ProgramFixture
{
    /**
     * The unique id of the method's extension; it enables the method in the configuration and
     * fetches its instance from the manager's cache.
     */
    static final String PLUGIN_ID = "net.belvetor.mbat.plugins.registration.landmark@LandmarkRegistration";

    /**
     * Set once in start and read by every test.
     */
    private static Robot s_robot;
    private static Object s_plugin;
    private static Container s_source;
    private static Container s_template;

    /** The configuration of an earlier start that enabled the workspace and its method. */
    static void knowRegistrationWorkspace(File home) throws Exception
    {
        ProgramRun.knowWorkspace(home, "net.belvetor.mbat.plugins.workspace.registration@WorkspaceRegistration", "Registration Workspace",
            ProgramRun.plugin(PLUGIN_ID, "Landmark Registration"));
    }

    /** A 48x40 stack of 30 slices, each voxel twice as deep as wide, with a texture. */
    private static File sourceStack() throws Exception
    {
        ImageStack stack = new ImageStack(48, 40);
        for (int z = 0; z < 30; z++)
        {
            byte[] pixels = new byte[48 * 40];
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = (byte) ((i % 48) * 5 + z * 7 + (i / 48) * 3);
            stack.addSlice(new ByteProcessor(48, 40, pixels));
        }
        ImagePlus imagePlus = new ImagePlus("source", stack);
        // With the default pixel width of 1, this is what stretches the coronal view vertically,
        // so a click at y 20 in the tests lands on a landmark at y 10.
        imagePlus.getCalibration().pixelDepth = 2;
        File file = new File(tmp.getRoot(), "source.tif");
        new FileSaver(imagePlus).saveAsTiffStack(file.getPath());
        return file;
    }

    private static File templateImage() throws Exception
    {
        // An all-black 64x64 image; only its size matters, since partners are placed relative to
        // it.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_GRAY);
        File file = new File(tmp.getRoot(), "template.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @BeforeClass
    public static void start() throws Exception
    {
        File home = tmp.newFolder();
        knowRegistrationWorkspace(home);
        File source = sourceStack();
        File template = templateImage();
        s_run = new ProgramRun(home);
        s_robot = new Robot();
        s_run.choose("Workspaces", "Registration Workspace");

        // the images come from the cart: Open puts the chosen row into the list last pressed
        addToCart(s_run.make("net.belvetor.mbat.core.datatypes.FileObject", source.getPath(), source.getName()));
        addToCart(s_run.make("net.belvetor.mbat.core.datatypes.FileObject", template.getPath(), template.getName()));
        JPanel cart = (JPanel) s_run.invoke(s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance"), "getMainPanel");
        final JTable cartTable = ProgramRun.find(cart, JTable.class, null);
        // In component order, index 0 is the source list and index 1 the template list. The first
        // Open goes to the source list, and pressing the template list makes it the target for the
        // second.
        List<Component> lists = all(s_run.frame.getContentPane(), "net.belvetor.mbat.workspace.Registration$JListFileChooser");
        openFromCart(cartTable, cart, 0);
        press(lists.get(1));
        openFromCart(cartTable, cart, 1);

        // The workspace's method chooser, found by its component name.
        final JComboBox method = ProgramRun.find(s_run.frame.getContentPane(), JComboBox.class, "jComboBox3");
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                method.setSelectedItem("Landmark Registration");
                return null;
            }
        });
        // s_plugin holds the manager first and then, on the next line, the method's instance; the
        // lookup comes after the method is chosen above.
        s_plugin = s_run.call("net.belvetor.mbat.pluginmanager.mbManagerPlugin", "getInstance");
        s_plugin = s_run.invoke(s_plugin, "getPluginFromCache", PLUGIN_ID);
        // Ticks the one row of each list, so that one image of each is sent.
        check(lists.get(0), 0);
        check(lists.get(1), 0);
        ProgramRun.click(workspaceButton("Send image(s) to active plugin"));

        // all searches depth first, so the first pane found is taken as the source and the second
        // as the template.
        List<Component> panes = all(panel(), "net.belvetor.mbat.plugins.registration.JImageContainer");
        s_source = (Container) panes.get(0);
        s_template = (Container) panes.get(1);
    }

    private static JPanel panel() throws Exception
    {
        return (JPanel) s_run.invoke(s_plugin, "getPanelMain");
    }

    /** The workspace's button of this tool tip (the method has an Apply button too). */
    private static AbstractButton workspaceButton(String sToolTip) throws Exception
    {
        // Buttons are matched by tool tip across the whole frame, and the first match is returned;
        // the method's own Apply button has a different tool tip.
        for (Component button : all(s_run.frame.getContentPane(), AbstractButton.class.getName()))
        {
            if (sToolTip.equals(((AbstractButton) button).getToolTipText()))
                return (AbstractButton) button;
        }
        throw new AssertionError("no button " + sToolTip);
    }

    private static void addToCart(Object object) throws Exception
    {
        // The event is delivered on the event thread because the cart updates its Swing table.
        final Object event = s_run.make("net.belvetor.mbat.cart.mbCartEvent", "test", 0, object);
        final Object cart = s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance");
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return s_run.invoke(cart, "onEvent", event);
            }
        });
    }

    private static void openFromCart(final JTable table, JPanel cart, final int nRow) throws Exception
    {
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                // Selecting a single row makes Open act on that row only.
                table.setRowSelectionInterval(nRow, nRow);
                return null;
            }
        });
        ProgramRun.click(ProgramRun.button(cart, "Open"));
    }

    /** A mouse press on the component, as on a list to make it the target. */
    private static void press(final Component component) throws Exception
    {
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                // A press with button 1 at (5, 5), dispatched straight to the component; no Robot
                // is needed because the list reads the event, not the pointer.
                component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                return null;
            }
        });
    }

    /** The components under the container of the class named, in their order. */
    static List<Component> all(Container container, String sClass) throws Exception
    {
        // Depth first: a matching container is added before any matching components inside it.
        List<Component> found = new Vector<Component>();
        // The class is loaded through the program's loader, so isInstance compares against the
        // class the program's components actually have.
        Class<?> cls = s_run.loader.loadClass(sClass);
        for (Component component : container.getComponents())
        {
            if (cls.isInstance(component))
                found.add(component);
            if (component instanceof Container)
                found.addAll(all((Container) component, sClass));
        }
        return found;
    }

    /** Calls a method the object's class or one of its superclasses has, public or not. */
    static Object call(Object target, String sMethod, Object... args) throws Exception
    {
        // Walks from the runtime class up to Object. The first declared method with this name and
        // parameter count wins, and parameter types are not checked.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass())
        {
            for (Method method : cls.getDeclaredMethods())
            {
                if (method.getName().equals(sMethod) && method.getParameterCount() == args.length)
                {
                    // This lets private and package-private methods be called too.
                    method.setAccessible(true);
                    // Anything the method throws reaches the caller wrapped in an
                    // InvocationTargetException.
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(sMethod);
    }

    private static Component image(Container pane) throws Exception
    {
        // The pane's displayed image component; clickAt and drag take coordinates relative to it.
        return (Component) call(pane, "getComponentImage");
    }

    private static Point onScreen(final Component component, final int x, final int y) throws Exception
    {
        return ProgramRun.onEdt(new Callable<Point>() {
            public Point call()
            {
                // The screen position is read on the event thread, and the component must be
                // showing for getLocationOnScreen to work.
                Point point = component.getLocationOnScreen();
                return new Point(point.x + x, point.y + y);
            }
        });
    }

    /** Lets the robot's and the program's events run. */
    private static void idle() throws Exception
    {
        // waitForIdle covers the robot's events, and the empty task then goes through the event
        // thread after the events the robot caused.
        s_robot.waitForIdle();
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                return null;
            }
        });
    }

    /** A left click at (x, y) of the pane's displayed image, in screen pixels. */
    private static void clickAt(Container pane, int x, int y) throws Exception
    {
        Point point = onScreen(image(pane), x, y);
        s_robot.mouseMove(point.x, point.y);
        idle();
        // Idling between move, press and release lets the pane handle each one apart.
        s_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        idle();
        s_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    /** Presses at one point of the pane's image, moves to the other and releases there. */
    private static void drag(Container pane, int x0, int y0, int x1, int y1) throws Exception
    {
        Point from = onScreen(image(pane), x0, y0);
        Point to = onScreen(image(pane), x1, y1);
        s_robot.mouseMove(from.x, from.y);
        idle();
        s_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        idle();
        // Four equal steps make the pane receive drag events along the way. For example, a move
        // from (26, 53) to (30, 45) passes offsets (27, 51), (28, 49), (29, 47) and (30, 45).
        for (int i = 1; i <= 4; i++)
        {
            s_robot.mouseMove(from.x + (to.x - from.x) * i / 4, from.y + (to.y - from.y) * i / 4);
            idle();
        }
        s_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    /** The landmarks of the displayed slice as "x,y" (and " #pair" where they have one). */
    private static List<String> landmarks(Container pane) throws Exception
    {
        List<String> texts = new Vector<String>();
        for (Object landmark : (List<?>) call(pane, "getDisplayedLandmarks"))
        {
            Object pairID = call(landmark, "getPairID");
            // getX and getY return a boxed Float, which is unboxed and then truncated, so 10.7
            // would show as 10.
            texts.add((int) (float) (Float) call(landmark, "getX") + "," + (int) (float) (Float) call(landmark, "getY")
                + (pairID == null ? "" : " #" + pairID));
        }
        return texts;
    }

    /** The number of landmarks in all slices of the plane. */
    private static int count(Container pane, String sPlane) throws Exception
    {
        // The enum is loaded through the program's loader, and its constant is read by name, such
        // as CORONAL.
        Class<?> plane = s_run.loader.loadClass("net.belvetor.mbat.plugins.registration.Constants$ORIENTATION_PLANE");
        return (Integer) call(call(pane, "getLandmarks"), "getLandmarkCount", plane.getField(sPlane).get(null));
    }

    private static void showSlice(Container pane, final int nSlice) throws Exception
    {
        // The pane's first slider chooses the slice; its value 1 is the first slice.
        final JSlider slider = ProgramRun.find(pane, JSlider.class, null);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                slider.setValue(nSlice);
                return null;
            }
        });
    }

    /** Chooses an item of the pane's Delete menu. */
    private static void delete(Container pane, String sItem) throws Exception
    {
        // Each menu component is cast to JMenuItem, and every item whose text matches is clicked.
        for (Component item : ((JMenu) call(pane, "getButtonDelete")).getMenuComponents())
        {
            if (sItem.equals(((JMenuItem) item).getText()))
                ProgramRun.click((JMenuItem) item);
        }
    }

    /** Both panes without landmarks, the source at its first coronal slice. */
    private static void clear() throws Exception
    {
        // The template's landmarks are deleted as well, so none are left without a partner.
        delete(s_source, "Delete landmarks in all slices");
        delete(s_template, "Delete landmarks in all slices");
        showSlice(s_source, 1);
    }

    /** Three landmarks at (10, 10), (40, 8) and (20, 25) of the first coronal source slice, and nothing else. */
    private static void placeThreeLandmarks() throws Exception
    {
        clear();
        // The view draws each voxel twice as high, so y 20, 16 and 50 give landmarks at y 10, 8
        // and 25.
        clickAt(s_source, 10, 20);
        clickAt(s_source, 40, 16);
        clickAt(s_source, 20, 50);
    }

    /** Clicks the button later and answers the file chooser it opens with the file. */
    private static void chooseFile(final AbstractButton button, final File file) throws Exception
    {
        // The click is queued with invokeLater so that the modal chooser it opens does not block
        // this thread; inDialog then finds the chooser.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                button.doClick(0);
            }
        });
        final JFileChooser chooser = ProgramRun.inDialog(JFileChooser.class, null);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
        idle();
    }

    private static void chooseWarp(String sWarp) throws Exception
    {
        // The method panel's first combo box is the warp chooser.
        final JComboBox warp = ProgramRun.find(panel(), JComboBox.class, null);
        for (int i = 0; i < warp.getItemCount(); i++)
        {
            if (warp.getItemAt(i).toString().equals(sWarp))
                warp.setSelectedIndex(i);
        }
        // Fails if no item has this text, since the selection then stays as it was.
        assertEquals(sWarp, warp.getSelectedItem().toString());
    }

    private static BufferedImage registered() throws Exception
    {
        List<?> objects = (List<?>) s_run.invoke(s_plugin, "getRegisteredObjects");
        // Each Apply is expected to leave exactly one registered object.
        assertEquals(1, objects.size());
        return (BufferedImage) s_run.invoke(objects.get(0), "getBufferedImage");
    }

    /** The displayed source slice as the warp reads it. */
    private static BufferedImage sourceSlice() throws Exception
    {
        BufferedImage slice = (BufferedImage) call(image(s_source), "getOrigImage");
        // The slice is redrawn into a TYPE_INT_RGB image before its getRGB values are compared.
        BufferedImage rgb = new BufferedImage(slice.getWidth(), slice.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(slice, 0, 0, null);
        return rgb;
    }

    /** Ticks a row of a source or template list. */
    private static void check(Component list, final int nRow) throws Exception
    {
        final JTable table = ProgramRun.find((Container) list, JTable.class, null);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                // editCellAt on column 0 starts the check box editor and doClick toggles it, so
                // checking the same row twice unticks it.
                table.editCellAt(nRow, 0);
                ((JCheckBox) table.getEditorComponent()).doClick(0);
                return null;
            }
        });
    }

    @Test
    public void showsTheSourceAndTemplateFromTheCart() throws Exception
    {
        // Labels start with a space; the source shows width x height x slices.
        assertEquals(" 48x40x30", ((JLabel) call(s_source, "getLabelImageDim")).getText());
        assertEquals(" 64x64", ((JLabel) call(s_template, "getLabelImageDim")).getText());
        assertEquals(" source.tif", ((JLabel) call(s_source, "getLabelFilename")).getText());
        assertEquals(" template.png", ((JLabel) call(s_template, "getLabelFilename")).getText());
        // a stack shows its coronal plane
        assertTrue(((JRadioButton) call(s_source, "getRadioButtonCORONAL")).isSelected());
    }

    @Test
    public void placesLandmarkPairsSavesAndLoadsThem() throws Exception
    {
        // The coronal slice is 48 wide and 30 high, so each template partner sits at x * 64 / 48
        // and y * 64 / 30, truncated. For example, (10, 10) gives (13, 21) and (40, 8) gives (53,
        // 17).
        placeThreeLandmarks();
        // the coronal view shows each voxel twice as high as wide: a click lands at half its height
        assertEquals(Arrays.asList("10,10 #1", "40,8 #2", "20,25 #3"), landmarks(s_source));
        // each partner at the same place relative to the template's size
        assertEquals(Arrays.asList("13,21 #1", "53,17 #2", "26,53 #3"), landmarks(s_template));
        // Moves pair 3's template landmark from (26, 53) to (30, 45).
        drag(s_template, 26, 53, 30, 45);
        assertEquals("30,45 #3", landmarks(s_template).get(2));

        File sourceFile = new File(tmp.getRoot(), "source.lm");
        File templateFile = new File(tmp.getRoot(), "template.lm");
        // The name has no extension, yet the file read back below is source.lm.
        chooseFile((AbstractButton) call(s_source, "getButtonSave"), new File(tmp.getRoot(), "source"));
        chooseFile((AbstractButton) call(s_template, "getButtonSave"), templateFile);
        // The saved file records the plane the landmarks were placed in.
        assertTrue(new String(Files.readAllBytes(sourceFile.toPath()), "UTF-8").contains("<plane id='coronal'>"));

        // deleting the source's landmarks deletes their partners
        delete(s_source, "Delete landmarks in all slices");
        assertEquals("[]", landmarks(s_source).toString());
        assertEquals("[]", landmarks(s_template).toString());

        // Loaded landmarks show no pair number, but the warp below still pairs them in their
        // order.
        chooseFile((AbstractButton) call(s_source, "getButtonLoad"), sourceFile);
        chooseFile((AbstractButton) call(s_template, "getButtonLoad"), templateFile);
        assertEquals(Arrays.asList("10,10", "40,8", "20,25"), landmarks(s_source));
        assertEquals(Arrays.asList("13,21", "53,17", "30,45"), landmarks(s_template));
        // loaded landmarks pair up in their order
        chooseWarp("Linear: best fit affine");
        ProgramRun.click(ProgramRun.button(panel(), "Apply"));
        // Best fit affine with three pairs in 2-D has six unknowns and six equations, so the fit
        // is exact and each landmark's pixel must match.
        assertRegistered(registered(), new int[][] { { 10, 10 }, { 40, 8 }, { 20, 25 } },
            new int[][] { { 13, 21 }, { 53, 17 }, { 30, 45 } });

        // a loaded landmark takes a click as a placed one does
        final List<Throwable> failures = new Vector<Throwable>();
        // Exceptions thrown on the event thread go to the default handler and never reach the
        // test, so they are collected here, and the old handler is restored in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e)
            {
                failures.add(e);
            }
        });
        try
        {
            // Clicks the first loaded landmark at its screen position.
            clickAt(s_source, 10, 20);
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", failures.toString());
        // The click selects the first displayed landmark.
        assertEquals(true, call(((List<?>) call(s_source, "getDisplayedLandmarks")).get(0), "isSelected"));
    }

    @Test
    public void deletesLandmarksInASliceAndInAllSlices() throws Exception
    {
        clear();
        // Two landmarks go on slice 1 and one on slice 3, three in all across the coronal plane.
        clickAt(s_source, 10, 20);
        clickAt(s_source, 40, 16);
        showSlice(s_source, 3);
        clickAt(s_source, 20, 50);
        assertEquals(3, count(s_source, "CORONAL"));
        assertEquals(3, landmarks(s_template).size());

        // Only slice 3's landmark and its template partner are removed.
        delete(s_source, "Delete landmarks in this slice");
        assertEquals(2, count(s_source, "CORONAL"));
        assertEquals(Arrays.asList("13,21 #1", "53,17 #2"), landmarks(s_template));

        // the selected landmark goes with its partner, and the later pairs move up a number
        showSlice(s_source, 1);
        // Clicking an existing landmark selects it.
        clickAt(s_source, 10, 20);
        // the split button's main part, left of its arrow
        Component deleteButton = (Component) call(s_source, "getButtonDelete");
        // At x 6, the point is inside the button's main part, and halfway down its height.
        Point point = onScreen(deleteButton, 6, deleteButton.getHeight() / 2);
        s_robot.mouseMove(point.x, point.y);
        s_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        s_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
        // The selected pair 1 is gone, and pair 2 is renumbered 1.
        assertEquals(Arrays.asList("40,8 #1"), landmarks(s_source));
        assertEquals(Arrays.asList("53,17 #1"), landmarks(s_template));

        showSlice(s_source, 3);
        clickAt(s_source, 20, 50);
        delete(s_source, "Delete landmarks in all slices");
        assertEquals(0, count(s_source, "CORONAL"));
        // The template's landmarks are counted in its transverse plane.
        assertEquals(0, count(s_template, "TRANSVERSE"));
    }

    private static void assertRegistered(BufferedImage registered, int[][] source, int[][] template) throws Exception
    {
        BufferedImage slice = sourceSlice();
        for (int i = 0; i < source.length; i++)
        {
            // The warp maps each template landmark to its source partner, so the registered pixel
            // at the template point equals the source pixel at the partner.
            assertEquals("pair " + i, slice.getRGB(source[i][0], source[i][1]),
                registered.getRGB(template[i][0], template[i][1]));
        }
    }

    @Test
    public void appliesLinearAndNonLinearWarpsAndAddsTheResultToTheCart() throws Exception
    {
        placeThreeLandmarks();
        chooseWarp("Linear: best fit affine");
        ProgramRun.click(ProgramRun.button(panel(), "Apply"));
        BufferedImage affine = registered();
        // The result has the template's size.
        assertEquals(64, affine.getWidth());
        assertEquals(64, affine.getHeight());
        // the template's pixel at each landmark shows the source's pixel at its partner
        assertRegistered(affine, new int[][] { { 10, 10 }, { 40, 8 }, { 20, 25 } },
            new int[][] { { 13, 21 }, { 53, 17 }, { 26, 53 } });

        // The click lands on source (30, 15), whose partner is (40, 32): 30 * 64 / 48 and 15 * 64
        // / 30.
        clickAt(s_source, 30, 30);
        chooseWarp("Non-linear: thin plate");
        ProgramRun.click(ProgramRun.button(panel(), "Apply"));
        BufferedImage spline = registered();
        assertRegistered(spline, new int[][] { { 10, 10 }, { 40, 8 }, { 20, 25 }, { 30, 15 } },
            new int[][] { { 13, 21 }, { 53, 17 }, { 26, 53 }, { 40, 32 } });
        boolean bDiffers = false;
        // Compares all 4096 pixels, with i % 64 as x and i / 64 as y; at least one must differ
        // between the two warps.
        for (int i = 0; i < 64 * 64; i++)
            bDiffers |= affine.getRGB(i % 64, i / 64) != spline.getRGB(i % 64, i / 64);
        assertTrue(bDiffers);

        JPanel cart = (JPanel) s_run.invoke(s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance"), "getMainPanel");
        JTable cartTable = ProgramRun.find(cart, JTable.class, null);
        // The new row is expected at index nRows.
        int nRows = cartTable.getRowCount();
        ProgramRun.click(workspaceButton("Add result to cart"));
        assertEquals(nRows + 1, cartTable.getRowCount());
        assertEquals("source.tif (registered)", cartTable.getValueAt(nRows, 0));
        assertEquals("BufferedImage", cartTable.getValueAt(nRows, 1));
    }

    @Test
    public void tooFewLandmarksGiveTheEstimatorsMessage() throws Exception
    {
        clear();
        clickAt(s_source, 10, 20);
        chooseWarp("Linear: best fit affine");
        final AbstractButton apply = ProgramRun.button(panel(), "Apply");
        // Queued with invokeLater because the modal error dialog would block a call that waits.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                apply.doClick(0);
            }
        });
        final JOptionPane message = ProgramRun.inDialog(JOptionPane.class, null);
        assertEquals("Registration error", ((Dialog) SwingUtilities.getWindowAncestor(message)).getTitle());
        assertEquals("For an N-dimensional warp, you must use least N landmarks.", message.getMessage());
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                // Closing the dialog keeps it from blocking later tests.
                SwingUtilities.getWindowAncestor(message).dispose();
                return null;
            }
        });
    }

    /** A list set to single selection by one method takes several objects again for another. */
    @Test
    public void listReturnsToMultipleSelection() throws Exception
    {
        // A new workspace object, apart from the one in the running frame.
        Object registration = s_run.make("net.belvetor.mbat.workspace.Registration", "WorkspaceRegistration");
        Component list = (Component) s_run.invoke(registration, "getListFileChooserSource");
        s_run.invoke(list, "addObject", s_run.make("net.belvetor.mbat.core.datatypes.FileObject", "/a.png", "a.png"));
        s_run.invoke(list, "addObject", s_run.make("net.belvetor.mbat.core.datatypes.FileObject", "/b.png", "b.png"));
        s_run.invoke(list, "setImageListSelectionMode", 1);
        s_run.invoke(list, "setImageListSelectionMode", 0);
        check(list, 0);
        check(list, 1);
        // Both ticked rows count as selected.
        assertEquals(2, ((List<?>) s_run.invoke(list, "getSelectedObjects")).size());
    }

    @Test
    public void registrationClientStarts() throws Exception
    {
        // A second program with its own home folder and main class; it is closed in finally.
        ProgramRun client = new ProgramRun(tmp.newFolder(), "net.belvetor.mbat.registration.client.Main");
        try
        {
            assertEquals("Registration Workspace", client.frame.getTitle());
            // The dialogs shown at start become the failure message.
            assertFalse(client.startDialogs.toString(), client.startDialogs.contains("File not found"));
            final JComboBox method = ProgramRun.find(client.frame.getContentPane(), JComboBox.class, "jComboBox3");
            ProgramRun.onEdt(new Callable<Object>() {
                public Object call()
                {
                    method.setSelectedItem("Landmark Registration");
                    return null;
                }
            });
            assertEquals("Landmark Registration", method.getSelectedItem());
            Class<?> pane = client.loader.loadClass("net.belvetor.mbat.plugins.registration.JImageContainer");
            assertTrue(ProgramRun.find(client.frame.getContentPane(), pane.asSubclass(Component.class), null).isShowing());
        }
        finally
        {
            client.close();
        }
    }
}
