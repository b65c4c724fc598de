/*
 * Drives the program's cart through one shared run. ADD events fill the cart, and its table lists
 * what it holds. The Open split button and the Remove button send OPEN and REMOVE events to cart
 * listeners. File > Save Cart and File > Open Cart write a cart file with its metadata and read it
 * back, either replacing or adding. Every call into the program goes through the run's loader and
 * its call, invoke and make helpers. Before each test the cart manager is cleared and the table
 * refreshed, so no test sees another's objects.
 */
package net.belvetor.mbat.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;

import net.belvetor.mbat.applicationNEW.ProgramFixture;
import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.swing.JideSplitButton;

/** The cart of the main program: its panel, and saving and opening it from the File menu. */
public class JManagerCartTest extends ProgramFixture
{
    @BeforeClass
    public static void start() throws Exception
    {
        File home = tmp.newFolder();
        ProgramRun.knowTestWorkspace(home);
        // The test workspace is registered before start, so the save test can choose it and find
        // it named in the metadata.
        s_run = new ProgramRun(home, ProgramRun.testWorkspacePlugins());
    }

    private static Object cart() throws Exception
    {
        return s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance");
    }

    private static JPanel panel() throws Exception
    {
        return (JPanel) s_run.invoke(cart(), "getMainPanel");
    }

    private static Object fileObject(String sName) throws Exception
    {
        // Each file object gets the path /data/ plus its name, along with the name itself, so
        // listed() shows "a.nii" and getFullPathFileName gives "/data/a.nii".
        return s_run.make("net.belvetor.mbat.core.datatypes.FileObject", "/data/" + sName, sName);
    }

    /** As a workspace's "Add to cart" does: an ADD event to the cart. */
    private static void add(Object object) throws Exception
    {
        // The event is built on the test thread but handled on the Swing event thread, because the
        // cart's table is Swing state.
        final Object event = s_run.make("net.belvetor.mbat.cart.mbCartEvent", "test", mbCartEvent.ADD, object);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call() throws Exception
            {
                return s_run.invoke(cart(), "onEvent", event);
            }
        });
    }

    private static List<Object> listed() throws Exception
    {
        JTable table = ProgramRun.find(panel(), JTable.class, null);
        List<Object> names = new Vector<Object>();
        // Column 0 of each row holds the name of the listed object.
        for (int row = 0; row < table.getRowCount(); row++)
            names.add(table.getValueAt(row, 0));
        return names;
    }

    private static void selectRow(final int row) throws Exception
    {
        final JTable table = ProgramRun.find(panel(), JTable.class, null);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                table.setRowSelectionInterval(row, row);
                return null;
            }
        });
    }

    @Before
    public void emptyCart() throws Exception
    {
        // The manager's list is cleared and the table then redrawn from it, so listed() starts
        // empty.
        s_run.invoke(s_run.call("net.belvetor.mbat.cart.mbManagerCart", "getInstance"), "clear");
        s_run.invoke(cart(), "refreshCartTable");
    }

    @Test
    public void addedObjectsAreListedOpenedAndRemoved() throws Exception
    {
        Object a = fileObject("a.nii");
        Object b = fileObject("b.nii");
        add(a);
        add(b);
        // Adding the same object a a second time adds no row, so only two names are listed.
        add(a);
        assertEquals(Arrays.asList("a.nii", "b.nii"), listed());

        final List<Object> events = new Vector<Object>();
        Object listener = Proxy.newProxyInstance(s_run.loader,
            new Class<?>[] { s_run.loader.loadClass("net.belvetor.mbat.cart.mbCartListener") }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    // The proxy answers equals and hashCode by identity, so removeCartListener can
                    // find this same listener; it records onEvent calls and returns null for every
                    // other method.
                    if (method.getName().equals("equals"))
                        return proxy == args[0];
                    if (method.getName().equals("hashCode"))
                        return System.identityHashCode(proxy);
                    if (method.getName().equals("onEvent"))
                        events.add(args[0]);
                    return null;
                }
            });
        s_run.invoke(cart(), "addCartListener", listener);
        try
        {
            // a workspace fills the Open split button with one item per plugin, as the viewer does
            @SuppressWarnings({ "unchecked", "rawtypes" })
            Object splitType = Enum.valueOf((Class) s_run.loader.loadClass("net.belvetor.mbat.cart.JManagerCart$BUTTONOPEN_TYPE"),
                "JIDESPLITBUTTON");
            s_run.invoke(cart(), "setButtonOpenType", splitType);
            JideSplitButton split = (JideSplitButton) s_run.invoke(cart(), "getSplitButtonOpen");
            ButtonGroup group = (ButtonGroup) s_run.invoke(cart(), "getButtonGroupOpen");
            JRadioButtonMenuItem item = new JRadioButtonMenuItem("Open Test Layer");
            item.setActionCommand("Test Layer");
            // The item gets the split button's own action listeners, so clicking it runs the
            // cart's open handling; its action command, "Test Layer", becomes the event's plugin
            // ID.
            for (ActionListener actionListener : split.getActionListeners())
                item.addActionListener(actionListener);
            group.add(item);
            split.add(item);

            // Row 1 holds b, so the OPEN event must carry that very object.
            selectRow(1);
            ProgramRun.click(item);
            assertEquals(1, events.size());
            assertEquals(mbCartEvent.OPEN, s_run.invoke(events.get(0), "getID"));
            assertSame(b, s_run.invoke(events.get(0), "getObject"));
            assertEquals("Test Layer", s_run.invoke(events.get(0), "getPluginID"));

            // Row 0 holds a; Remove sends REMOVE for it and leaves only b in the table.
            selectRow(0);
            ProgramRun.click(ProgramRun.button(panel(), "Remove"));
            assertEquals(2, events.size());
            assertEquals(mbCartEvent.REMOVE, s_run.invoke(events.get(1), "getID"));
            assertSame(a, s_run.invoke(events.get(1), "getObject"));
            assertEquals(Arrays.asList("b.nii"), listed());
        }
        finally
        {
            // Removed in finally, so a failed assertion does not leave a recording listener on the
            // shared cart.
            s_run.invoke(cart(), "removeCartListener", listener);
        }
    }

    /** Picks the file in the chooser that the menu item opens, as the user does. */
    private static void chooseFile(final File file, final Boolean bAddToCart) throws Exception
    {
        // Finds the chooser in the dialog that the menu item picked by chooseLater opened.
        final JFileChooser chooser = ProgramRun.inDialog(JFileChooser.class, null);
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                // Null leaves the accessory's add-to-cart check box as it is; true or false sets
                // it before the file is approved.
                if (bAddToCart != null)
                    ProgramRun.find(chooser.getAccessory(), JCheckBox.class, null).setSelected(bAddToCart);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
        // the menu item's action goes on after the chooser closes
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                return null;
            }
        });
    }

    @Test
    public void savedCartIsOpenedAgainReplacingOrAdding() throws Exception
    {
        // the cart's metadata names the workspaces in use
        s_run.choose("Workspaces", "Test Workspace");
        add(fileObject("a.nii"));
        add(fileObject("b.nii"));
        // and an image as the registration's Add to Cart puts it there
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        // One pixel gets a known colour, so the reopened image can be checked at (1, 2).
        image.setRGB(1, 2, 0x123456);
        add(s_run.make("net.belvetor.mbat.core.datatypes.BufferedImageObject", image, "source.tif (registered)"));

        File dir = tmp.newFolder();
        s_run.chooseLater("File", "Save", "Cart");
        // Choosing "x" writes x.cart, with the extension added, and x_mtd beside it.
        chooseFile(new File(dir, "x"), null);
        File cartFile = new File(dir, "x.cart");
        assertTrue(cartFile.isFile());
        assertTrue(Files.readString(new File(dir, "x_mtd").toPath()).contains("test.workspace@WorkspaceTest"));

        // Called by hand, so the open checks start from a cart holding only c.nii.
        emptyCart();
        add(fileObject("c.nii"));
        s_run.chooseLater("File", "Open", "Cart");
        // With the box ticked, the saved objects are appended after c.nii; with it cleared, as
        // below, they replace the cart's contents.
        chooseFile(cartFile, true);
        assertEquals(Arrays.asList("c.nii", "a.nii", "b.nii", "source.tif (registered)"), listed());
        assertTrue(panel().isShowing());

        s_run.chooseLater("File", "Open", "Cart");
        chooseFile(cartFile, false);
        assertEquals(Arrays.asList("a.nii", "b.nii", "source.tif (registered)"), listed());
        Object first = s_run.invoke(s_run.call("net.belvetor.mbat.cart.mbManagerCart", "getInstance"), "get", 0);
        // Shows that the objects were rebuilt with their data and not only their names; the pixel
        // is masked to RGB because getRGB returns an alpha byte as well.
        assertEquals("/data/a.nii", s_run.invoke(first, "getFullPathFileName"));
        Object registered = s_run.invoke(s_run.call("net.belvetor.mbat.cart.mbManagerCart", "getInstance"), "get", 2);
        assertEquals(0x123456, ((BufferedImage) s_run.invoke(registered, "getBufferedImage")).getRGB(1, 2) & 0xffffff);

        // a cart that cannot be written (its folder does not exist) is reported, not lost silently
        s_run.chooseLater("File", "Save", "Cart");
        chooseFile(new File(new File(dir, "missing"), "y"), null);
        // The error dialog has to appear, and it is disposed on the event thread so the shared run
        // can go on.
        final Dialog error = ProgramRun.dialog("Error saving cart");
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                error.dispose();
                return null;
            }
        });
    }
}
