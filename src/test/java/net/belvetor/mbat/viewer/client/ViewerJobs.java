package net.belvetor.mbat.viewer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.plugins.workspace.ViewerFixture;
import net.belvetor.mbat.plugins.viewer.JLayerGUI2D;
import net.belvetor.mbat.plugins.viewer.JLayerImage2D;
import net.belvetor.mbat.preference.JPanelPluginWardrobe;
import net.belvetor.mbat.preference.mbPanelPlugin;
import net.belvetor.mbat.workspace.Viewer;
import net.belvetor.mbat.workspace.ViewerPreference;

import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;
import talraRix.core.dlLayerImage2D;
import zenlaLix.JControlPanel;
import zenlaLix.JControlPanelLayers;
import zenlaLix.JLayerGUI;

/**
 * The viewer client's jobs, driven as a user does through its toolbar, canvas and Controls frame.
 * Loaded by the started program's class loader (ViewerClientTest calls it there), so it reaches
 * the program's own objects with their types.
 */
public class ViewerJobs
{
    static Viewer viewer()
    {
        return (Viewer) JLayerGUI.getViewportManager();
    }

    static JControlPanelLayers controls()
    {
        return JControlPanel.getControlPanelLayers();
    }

    static JControlPanelLayers.LayersTable table()
    {
        return controls().getLayersTable();
    }

    static zenlaLix.JViewport shown()
    {
        // The viewport the Controls show, read from the layers table's model.
        return ((JControlPanelLayers.LayersTableModel) table().getModel()).getViewport();
    }

    static <T> T edt(Callable<T> callable) throws Exception
    {
        return ProgramRun.onEdt(callable);
    }

    static void later(Runnable runnable)
    {
        // For clicks that open a modal dialog: run later, the click does not block this thread,
        // which then finds and answers the dialog.
        SwingUtilities.invokeLater(runnable);
    }

    /** Repaints the canvas until the condition holds (up to 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // 200 rounds of 50 ms make the 10 s.
        for (int i = 0; i < 200; i++)
        {
            if (edt(condition))
                return;
            Viewer.repaint();
            Thread.sleep(50);
        }
        // The layers present go into the message to show how far loading got.
        throw new AssertionError("timed out; layers " + describeLayers());
    }

    /** The layers of the viewport the Controls show, bottom first. */
    static Vector<dlLayer> layers() throws Exception
    {
        // Copied on the event thread, so later changes to the viewport's list do not reach the
        // caller.
        return edt(() -> new Vector<dlLayer>(shown().getLayers()));
    }

    static dlLayerImage2D top() throws Exception
    {
        // The last element is the top layer; this throws when there are no layers.
        return (dlLayerImage2D) layers().lastElement();
    }

    static AbstractButton tool(String sText)
    {
        return ProgramRun.button(ProgramRun.find(Main.gui.getContentPane(), JToolBar.class, null), sText);
    }

    static void click(AbstractButton button) throws Exception
    {
        ProgramRun.click(button);
    }

    /** Waits for the showing dialog with this title and presses its button. */
    static void answer(String sTitle, String sButton) throws Exception
    {
        final Dialog dialog = ProgramRun.dialog(sTitle);
        edt(() -> {
            // A Swing button is clicked; an AWT Button has no doClick, so its action is dispatched
            // to it, matched on its trimmed label.
            AbstractButton button = ProgramRun.button(dialog, sButton);
            if (button != null)
                button.doClick(0);
            else
                for (Component each : all(dialog))
                    if (each instanceof Button && sButton.equals(((Button) each).getLabel().trim()))
                        each.dispatchEvent(new ActionEvent(each, ActionEvent.ACTION_PERFORMED, sButton));
            return null;
        });
    }

    /**
     * Depth first, each container before its children.
     */
    static List<Component> all(java.awt.Container container)
    {
        List<Component> found = new Vector<Component>();
        for (Component each : container.getComponents())
        {
            found.add(each);
            if (each instanceof java.awt.Container)
                found.addAll(all((java.awt.Container) each));
        }
        return found;
    }

    /** The text of the showing option pane with this title; the dialog is then closed. */
    static String message(String sTitle) throws Exception
    {
        final Dialog dialog = ProgramRun.dialog(sTitle);
        return edt(() -> {
            JOptionPane pane = ProgramRun.find(dialog, JOptionPane.class, null);
            String sMessage = String.valueOf(pane.getMessage());
            // Closed without pressing any of its buttons.
            dialog.dispose();
            return sMessage;
        });
    }

    /** Back to one viewport shown without layers, the viewports unlinked, in Move mode. */
    public static void fresh() throws Exception
    {
        // Both viewports must exist before the toolbar and Controls are used.
        waitFor(() -> viewer().getViewports().size() == 2);
        // The toggle reads "Dualview" only while both viewports are shown; a click goes back to
        // one.
        AbstractButton toggle = tool("Dualview");
        if (toggle != null)
            click(toggle);
        // Key 4 unlinks the viewports.
        key(KeyEvent.VK_4);
        click(tool("Move"));
        // Trash deletes every layer of the shown viewport.
        click(controls().getButtonTrash());
    }

    /** The client shows its toolbar, the canvas with two viewports (one shown) and the Controls. */
    public static void started() throws Exception
    {
        JFrame frame = Main.gui;
        assertEquals("Comparison Workspace", frame.getTitle());
        waitFor(() -> viewer().getViewports().size() == 2);
        for (String text : new String[] {"Move", "Scale", "Rotate", "Cross", "+", "-", "Reset", "Actual Size", "Link", "Unlink", "Fullscreen"})
            assertNotNull(text, tool(text));
        assertTrue(Viewer.getCanvas().isShowing());
        assertTrue(controls().getComponentMain().isShowing());
        JTabbedPane tabs = ProgramRun.find((JPanel) viewer().getComponentControl(), JTabbedPane.class, null);
        assertEquals("Layers", tabs.getTitleAt(0));
        assertEquals("Info", tabs.getTitleAt(1));
        assertTrue(edt(() -> viewer().getViewports().get(0).getIsVisible() && !viewer().getViewports().get(1).getIsVisible()));
        List<String> fileMenu = new Vector<String>();
        for (Component item : controls().getButtonFile().getMenuComponents())
            fileMenu.add(((AbstractButton) item).getText());
        assertTrue(fileMenu.toString(), fileMenu.containsAll(Arrays.asList("2D Image", "2D RAW Image")));
        assertFalse(fileMenu.contains("Browser"));
    }

    /** Chooses the plug-in in the Controls' File menu and opens the files in its chooser. */
    public static void openFromFileMenu(String sPlugin, File... files) throws Exception
    {
        final int nBefore = layers().size();
        edt(() -> {
            for (Component item : controls().getButtonFile().getMenuComponents())
                if (item instanceof AbstractButton && ((AbstractButton) item).getText().equals(sPlugin))
                    later(() -> ((AbstractButton) item).doClick(0));
            return null;
        });
        ViewerFixture.pick(ProgramRun.inDialog(JFileChooser.class, null), files);
        // Each RAW file brings its own Import>Raw dialog, answered in turn.
        if (sPlugin.contains("RAW"))
            for (int i = 0; i < files.length; i++)
                importRaw();
        // One new layer per file.
        waitFor(() -> shown().getLayers().size() == nBefore + files.length);
    }

    /**
     * The Controls' + menu makes an empty 2D image layer; files opened with "Add to active layer"
     * ticked become its images.
     */
    public static void addLayerThenFiles(File png, File tif) throws Exception
    {
        edt(() -> {
            for (Component item : controls().getButtonAdd().getMenuComponents())
                if (((AbstractButton) item).getText().equals("2D Image"))
                    ((AbstractButton) item).doClick(0);
            return null;
        });
        waitFor(() -> shown().getLayers().size() == 1);
        final dlLayerImage2D layer = top();
        assertEquals(0, layer.getTextureNum());
        for (File file : new File[] {png, tif})
        {
            edt(() -> {
                for (Component item : controls().getButtonFile().getMenuComponents())
                    if (((AbstractButton) item).getText().equals("2D Image"))
                        later(() -> ((AbstractButton) item).doClick(0));
                return null;
            });
            final JFileChooser chooser = ProgramRun.inDialog(JFileChooser.class, null);
            edt(() -> {
                javax.swing.JCheckBox add = ProgramRun.find((java.awt.Container) chooser.getAccessory(), javax.swing.JCheckBox.class, null);
                // doClick toggles, so a box already ticked is left alone.
                if (!add.isSelected())
                    add.doClick(0);
                return null;
            });
            ViewerFixture.pick(chooser, file);
        }
        // The PNG's one image and the stack's three make 4.
        waitFor(() -> layer.getTextureNum() == 4);
        assertEquals(1, layers().size());
        assertEquals(4, ((JLayerGUI2D) edt(() -> viewer().getJLayerGUI(layer))).getSliderSpinnerImages().getSlider().getMaximum());
    }

    /** Lays a RAW file out as 64x64 8-bit in ImageJ's Import>Raw dialog. */
    static void importRaw() throws Exception
    {
        final Dialog dialog = ProgramRun.dialog("Import>Raw...");
        edt(() -> {
            int nField = 0;
            for (Component each : all(dialog))
                if (each instanceof java.awt.TextField && nField++ < 2)
                    ((java.awt.TextField) each).setText("64");
            return null;
        });
        answer("Import>Raw...", "OK");
    }

    /** Drops the files on the viewer's main panel. */
    public static void drop(File... files) throws Exception
    {
        // Later, because the drop may open modal dialogs (Import>Raw, errors, the plug-in
        // question) that the caller answers.
        later(() -> {
            Transferable transferable = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
                public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
                // The files as a List, the form javaFileListFlavor carries, in the order given.
                public Object getTransferData(DataFlavor flavor) { return Arrays.asList(files); }
            };
            JPanel panel = viewer().getComponentMain();
            // The handler is called directly, with no drag gesture.
            panel.getTransferHandler().importData(new TransferHandler.TransferSupport(panel, transferable));
        });
    }

    /** Drops the files and waits until they are layers. */
    public static void dropAndLoad(File... files) throws Exception
    {
        final int nBefore = layers().size();
        drop(files);
        for (File file : files)
            if (file.getName().endsWith(".raw"))
                importRaw();
        waitFor(() -> shown().getLayers().size() == nBefore + files.length);
    }

    /** Layer names bottom first, with each one's plug-in and number of images. */
    public static String describeLayers() throws Exception
    {
        return edt(() -> {
            StringBuilder s = new StringBuilder();
            for (dlLayer layer : shown().getLayers())
                s.append(layer.getName()).append(' ').append(layer.getParentPluginName()).append(' ')
                    .append(((dlLayerImage2D) layer).getTextureNum()).append(';');
            return s.toString();
        });
    }

    /** The newest layer's row: the opacity, image, contrast, brightness, plane and mirror controls. */
    public static void layerControls() throws Exception
    {
        final dlLayerImage2D layer = top();
        final JLayerGUI2D gui = (JLayerGUI2D) edt(() -> viewer().getJLayerGUI(layer));
        edt(() -> {
            gui.getSliderSpinnerOpacity().getSlider().setValue(53);
            return null;
        });
        // The slider runs in hundredths: 53 gives 0.53.
        assertEquals(0.53f, layer.getOpacity(), 1e-6);
        assertEquals(53, gui.getSliderSpinnerOpacity().getSlider().getValue());

        assertEquals(3, layer.getTextureNum());
        assertTrue(gui.getSliderSpinnerImages().getSlider().isEnabled());
        edt(() -> {
            gui.getSliderSpinnerImages().getSlider().setValue(2);
            return null;
        });
        // The image slider counts from 1, the texture index from 0: value 2 is index 1.
        assertEquals(1, layer.getActiveTextureIndex());
        // the arrow keys on the canvas step the image and the opacity; the row follows
        key(KeyEvent.VK_LEFT);
        key(KeyEvent.VK_UP);
        // Left stepped the image from index 1 to 0, Up raised the opacity one step from 53 to 54.
        assertEquals(0, layer.getActiveTextureIndex());
        assertEquals(1, gui.getSliderSpinnerImages().getSlider().getValue());
        assertEquals(54, gui.getSliderSpinnerOpacity().getSlider().getValue());

        // contrast 29 and brightness 53 stay as set, also after the row is read back from the layer
        edt(() -> {
            gui.getSliderSpinnerContrast().getSlider().setValue(29);
            gui.getSliderSpinnerBrightness().getSlider().setValue(53);
            gui.updateValues(true);
            return null;
        });
        assertEquals(1.58f, layer.getActiveTextureSlice().getContrastScale(), 1e-5);
        assertEquals(0.53f, layer.getActiveTextureSlice().getBrightnessBias(), 1e-5);
        assertEquals(29, gui.getSliderSpinnerContrast().getSlider().getValue());
        assertEquals(53, gui.getSliderSpinnerBrightness().getSlider().getValue());

        click(gui.getRadioButtonSAG());
        // SAG is axis 1, COR axis 0.
        assertEquals(1, layer.getActiveAxis());
        click(gui.getRadioButtonCOR());
        assertEquals(0, layer.getActiveAxis());
        click(gui.getCheckBoxCORFlip());
        assertTrue(layer.getFlip(0));
        // The COR flip sets the flip of axis 0 only.
        assertFalse(layer.getFlip(1));

        click(gui.getCheckBoxVisible());
        assertFalse(layer.getIsVisible());
        // A hidden layer's opacity cannot be changed from its row.
        assertFalse(gui.getSliderSpinnerOpacity().isEnabled());
        click(gui.getCheckBoxVisible());
        assertTrue(layer.getIsVisible());
    }

    /** The centre of the shown viewport on the screen. */
    static Point canvasCentre() throws Exception
    {
        return edt(() -> {
            Point p = Viewer.getCanvas().getLocationOnScreen();
            return new Point(p.x + Viewer.getCanvas().getWidth() / 2, p.y + Viewer.getCanvas().getHeight() / 2);
        });
    }

    /** Drags with the mouse from the point by (dx, dy). */
    static void drag(Point from, int dx, int dy) throws Exception
    {
        Robot robot = new Robot();
        // 20 ms between the robot's events.
        robot.setAutoDelay(20);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // the viewer reads the pointer's position as it handles each event
        robot.waitForIdle();
        // Five steps; the integer division puts the last one exactly at (dx, dy): dx 30 gives 6,
        // 12, 18, 24, 30.
        for (int i = 1; i <= 5; i++)
        {
            robot.mouseMove(from.x + dx * i / 5, from.y + dy * i / 5);
            robot.waitForIdle();
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        // An empty job on the event thread: events the robot queued are handled before the caller
        // checks.
        edt(() -> null);
    }

    /** Move, Scale and Rotate drag the selected layer; + and - zoom; Reset and Actual Size undo. */
    public static void transformLayer() throws Exception
    {
        final dlLayerImage2D layer = top();
        Point centre = canvasCentre();
        click(tool("Move"));
        drag(centre, 30, -20);
        Point2D.Float moved = (Point2D.Float) layer.getTextureTranslation().clone();
        assertEquals(30, moved.x, 2);
        // A drag 20 pixels up gives +20 in y, so the layer's y runs upward; 2 pixels of slack.
        assertEquals(20, moved.y, 2);

        float fScale = layer.getTextureScale().x;
        click(tool("Scale"));
        // Starts where the moved layer's centre now lies.
        drag(new Point(centre.x + 30, centre.y - 20), 40, 0);
        assertNotEquals(fScale, layer.getTextureScale().x, 1e-3);

        click(tool("Rotate"));
        drag(new Point(centre.x + 30, centre.y - 20), 0, 40);
        assertNotEquals(0, layer.getTextureRotation(), 1e-3);

        click(tool("Actual Size"));
        assertEquals(1f, layer.getTextureScale().x, 1e-6);
        click(tool("+"));
        assertTrue(layer.getTextureScale().x > 1f);
        float fZoomed = layer.getTextureScale().x;
        click(tool("-"));
        assertTrue(layer.getTextureScale().x < fZoomed);

        click(tool("Reset"));
        assertEquals(0, layer.getTextureTranslation().x, 1e-6);
        assertEquals(0, layer.getTextureTranslation().y, 1e-6);
        assertEquals(0, layer.getTextureRotation(), 1e-6);

        // Cross shows the layer's crosshair, which a press puts on the image point under the mouse
        click(tool("Cross"));
        assertTrue(layer.getIsCrosshairEnabled());
        // Right of and below the centre; with y counted from the bottom the crosshair's relative x
        // is over 0.5 and y under 0.5.
        press(new Point(centre.x + 60, centre.y + 40), false, 0);
        final JLayerImage2D image = (JLayerImage2D) layer;
        waitFor(() -> image.getCrossHairRel().x > 0.55f);
        assertTrue(image.getCrossHairRel().x < 1f);
        assertTrue(image.getCrossHairRel().y < 0.45f);
        click(tool("Move"));
        assertFalse(layer.getIsCrosshairEnabled());
    }

    /** Presses on a row of the layers table, with Ctrl to add it to the selection. */
    static void pressRow(int nRow, boolean bAdd) throws Exception
    {
        edt(() -> {
            java.awt.Rectangle cell = table().getCellRect(nRow, 0, false);
            // Both the extended and the older Ctrl mask, so a listener reading either sees Ctrl
            // held.
            int nModifiers = bAdd ? InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK : 0;
            // Dispatched to the table on the event thread; no screen position or robot needed.
            MouseEvent press = new MouseEvent(table(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), nModifiers,
                cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1);
            table().dispatchEvent(press);
            table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), nModifiers,
                cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Links the two top layers: the opacity of one goes to the other; unlinked, it does not. */
    public static void linkLayers() throws Exception
    {
        Vector<dlLayer> layers = layers();
        final dlLayerImage2D a = (dlLayerImage2D) layers.get(layers.size() - 1);
        final dlLayerImage2D b = (dlLayerImage2D) layers.get(layers.size() - 2);
        // Row 0 is the top layer a, row 1 the one below, b.
        pressRow(0, false);
        pressRow(1, true);
        assertEquals(2, edt(() -> shown().getSelectedLayers().size()).intValue());
        click(tool("Link"));
        assertTrue(a.getLinkedObjectList().contains(b));
        // Only a selected, so b can follow the slider only through the link.
        pressRow(0, false);
        slideOpacity(a, 30);
        assertEquals(0.3f, b.getOpacity(), 1e-6);

        // b selected again with Ctrl so Unlink has both.
        pressRow(1, true);
        click(tool("Unlink"));
        assertFalse(a.getLinkedObjectList().contains(b));
        pressRow(0, false);
        slideOpacity(a, 70);
        // Unlinked, b keeps 0.3 while a goes to 0.7.
        assertEquals(0.3f, b.getOpacity(), 1e-6);
    }

    /** Moves the opacity slider of the layer's row to the value. */
    static void slideOpacity(dlLayerImage2D layer, int nValue) throws Exception
    {
        edt(() -> {
            ((JLayerGUI2D) viewer().getJLayerGUI(layer)).getSliderSpinnerOpacity().getSlider().setValue(nValue);
            return null;
        });
    }

    static void key(int nKeyCode) throws Exception
    {
        edt(() -> {
            // the key listener the viewer put on its canvas (Xvfb gives the canvas no key focus)
            KeyEvent e = new KeyEvent(Viewer.getCanvas(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, nKeyCode, (char) nKeyCode);
            for (java.awt.event.KeyListener listener : Viewer.getCanvas().getKeyListeners())
                listener.keyPressed(e);
            return null;
        });
    }

    /** Presses (with Ctrl held if bAdd) at the point and drags by (dx, 0). */
    static void press(Point at, boolean bAdd, int dx) throws Exception
    {
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        // Ctrl is held through the press, moves and release.
        if (bAdd)
            robot.keyPress(KeyEvent.VK_CONTROL);
        robot.mouseMove(at.x, at.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        // With dx 0 there are no moves: a plain click.
        for (int i = 1; i <= 5 && dx != 0; i++)
        {
            robot.mouseMove(at.x + dx * i / 5, at.y);
            robot.waitForIdle();
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        if (bAdd)
            robot.keyRelease(KeyEvent.VK_CONTROL);
        robot.waitForIdle();
        edt(() -> null);
    }

    /**
     * Dual view shows both viewports side by side; a press in the right one shows its layers in the
     * Controls, where a file opens into it. With the viewports linked (key 3), a drag in the left
     * one (Ctrl keeps the right one's selection) moves the right one's layer too; key 4 unlinks.
     * Fullscreen shows one again.
     */
    public static void dualViewAndLinkedViewports(File file) throws Exception
    {
        AbstractButton toggle = tool("Fullscreen");
        click(toggle);
        // The toggle names the view the next click brings.
        assertEquals("Dualview", toggle.getText());
        final int nWidth = Viewer.getCanvas().getWidth();
        final dlGLViewport left = viewer().getViewports().get(0), right = viewer().getViewports().get(1);
        // Two halves: with a width of 800 the right one starts at 400 and the left one is 400
        // wide.
        assertTrue(edt(() -> left.getIsVisible() && right.getIsVisible() && right.getOrigin().x == nWidth / 2
            && left.getDimensions().x == nWidth / 2));
        final dlLayerImage2D leftLayer = top();
        Point centre = canvasCentre();
        // A quarter of the width from the centre is the middle of each half.
        Point inLeft = new Point(centre.x - nWidth / 4, centre.y), inRight = new Point(centre.x + nWidth / 4, centre.y);
        press(inRight, false, 0);
        // The press makes the Controls show the right viewport.
        waitFor(() -> shown() == right);
        openFromFileMenu("2D Image", file);
        final dlLayerImage2D rightLayer = top();
        assertTrue(rightLayer.getIsActive());

        press(inLeft, true, 0);
        waitFor(() -> shown() == left);
        // Selects the left viewport's top layer, so both layers are active.
        pressRow(0, false);
        assertTrue(leftLayer.getIsActive() && rightLayer.getIsActive());
        key(KeyEvent.VK_3);
        // Linked: the 20-pixel drag moves both layers.
        press(inLeft, true, 20);
        assertEquals(20, leftLayer.getTextureTranslation().x, 2);
        assertEquals(20, rightLayer.getTextureTranslation().x, 2);

        key(KeyEvent.VK_4);
        press(inLeft, true, 20);
        // Unlinked: the left layer reaches 20 + 20 = 40, the right one stays at 20.
        assertEquals(40, leftLayer.getTextureTranslation().x, 2);
        assertEquals(20, rightLayer.getTextureTranslation().x, 2);

        click(toggle);
        assertEquals("Fullscreen", toggle.getText());
        assertTrue(edt(() -> left.getIsVisible() && !right.getIsVisible() && left.getDimensions().x == nWidth));
    }

    /** Up and Down move the selected row's layer; a row's remove button and Trash delete layers. */
    public static void reorderAndDelete() throws Exception
    {
        Vector<dlLayer> before = layers();
        // The middle and bottom steps below need three layers.
        assertTrue(before.size() >= 3);
        dlLayer top = before.lastElement();
        pressRow(0, false);
        click(controls().getButtonDown());
        assertEquals(top, layers().get(before.size() - 2));
        // The selection follows the moved layer to row 1.
        assertEquals(1, table().getSelectedRow());
        click(controls().getButtonUp());
        // Up puts the order back as it was.
        assertEquals(before, layers());

        // the middle and the bottom row selected, the bottom one active: Down moves the middle
        // layer below it, and the bottom row's layer stays the active one
        final dlLayer bottom = before.firstElement();
        pressRow(1, false);
        pressRow(2, true);
        assertEquals(bottom, edt(() -> shown().getActiveLayer()));
        click(controls().getButtonDown());
        assertEquals(before.get(1), layers().firstElement());
        assertEquals(bottom, edt(() -> shown().getActiveLayer()));

        // The layer second from the top in the first order; earlier moves have not removed it.
        final dlLayer middle = before.get(before.size() - 2);
        click(edt(() -> viewer().getJLayerGUI(middle).getButtonRemoveLayer()));
        assertFalse(layers().contains(middle));
        assertEquals(before.size() - 1, layers().size());
        assertEquals(before.size() - 1, table().getRowCount());

        click(controls().getButtonTrash());
        assertEquals(0, layers().size());
        assertEquals(0, table().getRowCount());
    }

    /** The Info tab's Metadata table after a press on the row: the layer's name, size and bytes per pixel. */
    public static String info(Integer nRow) throws Exception
    {
        pressRow(nRow, false);
        return metadata();
    }

    /** The Info tab's Metadata table as it stands. */
    public static String metadata() throws Exception
    {
        return edt(() -> {
            JTable metadata = ProgramRun.find((java.awt.Container) JControlPanel.getControlPanelInfo().getComponentMain(), JTable.class, null);
            StringBuilder s = new StringBuilder();
            for (int row = 0; row < metadata.getRowCount(); row++)
                s.append(metadata.getValueAt(row, 0)).append('=').append(metadata.getValueAt(row, 1)).append(';');
            return s.toString();
        });
    }

    /** The status bar's text for the image point (x, y), y counted from the image's bottom row. */
    public static String statusBar(Integer x, Integer y) throws Exception
    {
        final dlLayerImage2D layer = top();
        // getDeclaredMethod looks only at the layer's own class, so the method must be declared
        // there; it is not public.
        java.lang.reflect.Method text = layer.getClass().getDeclaredMethod("getStatusBarTextImageCoords", Point.class, int.class, int.class);
        text.setAccessible(true);
        return (String) text.invoke(layer, new Point(x, y), layer.getActiveTexture().getWidth(), layer.getActiveTexture().getHeight());
    }

    static ViewerPreference preference()
    {
        for (mbPanelPlugin panel : JPanelPluginWardrobe.getPluginPanels())
            if (panel instanceof ViewerPreference)
                return (ViewerPreference) panel;
        throw new AssertionError("no viewer preference page");
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> saved(File home) throws Exception
    {
        // The path start() in ViewerClientTest writes.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(home, ".mbat/plugins/mbViewer/fa.db"))))
        {
            return (HashMap<String, String>) in.readObject();
        }
    }

    static void selectAssociation(final String sExtension) throws Exception
    {
        edt(() -> {
            JTable associations = ProgramRun.find(preference(), JTable.class, null);
            for (int row = 0; row < associations.getRowCount(); row++)
                if (sExtension.equals(associations.getValueAt(row, 0)))
                    associations.setRowSelectionInterval(row, row);
            return null;
        });
    }

    /** Fills the Add/Edit Extension dialog and presses OK. */
    static void extensionDialog(String sTitle, String sExtension, String sPlugin) throws Exception
    {
        final Dialog dialog = ProgramRun.dialog(sTitle);
        edt(() -> {
            // Null leaves the field as the dialog opened it, as for Edit.
            if (sExtension != null)
                ProgramRun.find(dialog, JTextField.class, null).setText(sExtension);
            ProgramRun.find(dialog, JComboBox.class, null).setSelectedItem(sPlugin);
            return null;
        });
        answer(sTitle, "OK");
    }

    /**
     * The file associations: Add .pgm for 2D Image and Apply (a dropped .pgm file then opens as a
     * 2D image layer), Edit it to 2D RAW Image, Remove it, Restore Defaults; fa.db holds what was
     * applied.
     */
    public static void fileAssociations(File home, File pgm) throws Exception
    {
        final ViewerPreference preference = preference();
        assertEquals("2D Image", preference.getPluginFileAssocation(".png"));
        assertEquals("2D RAW Image", preference.getPluginFileAssocation(".raw"));
        assertEquals(null, preference.getPluginFileAssocation(".pgm"));

        // Later, as Add opens a modal dialog.
        later(() -> ProgramRun.button(preference, "Add").doClick(0));
        extensionDialog("Add Extension", ".pgm", "2D Image");
        waitFor(() -> "2D Image".equals(preference.getPluginFileAssocation(".pgm")));
        click(ProgramRun.button(preference, "Apply"));
        // Apply writes the associations to fa.db.
        assertEquals("2D Image", saved(home).get(".pgm"));
        // Cancel of the Preferences dialog with no edit since Apply keeps what was applied
        edt(() -> {
            preference.getCancelListener().actionPerformed(new ActionEvent(preference, ActionEvent.ACTION_PERFORMED, "Cancel"));
            return null;
        });
        assertEquals("2D Image", preference.getPluginFileAssocation(".pgm"));
        dropAndLoad(pgm);
        assertEquals("2D Image", top().getParentPluginName());
        assertEquals(pgm.getName(), top().getName());

        selectAssociation(".pgm");
        later(() -> ProgramRun.button(preference, "Edit").doClick(0));
        extensionDialog("Edit Extension", null, "2D RAW Image");
        waitFor(() -> "2D RAW Image".equals(preference.getPluginFileAssocation(".pgm")));

        selectAssociation(".pgm");
        later(() -> ProgramRun.button(preference, "Remove").doClick(0));
        // Remove asks for confirmation first.
        answer("Remove extension", "Yes");
        waitFor(() -> preference.getPluginFileAssocation(".pgm") == null);

        edt(() -> {
            // A changed entry, so Restore Defaults can be seen to undo it.
            preference.setPluginFileAssociation(".png", "2D RAW Image");
            return null;
        });
        click(ProgramRun.button(preference, "Restore Defaults"));
        assertEquals("2D Image", preference.getPluginFileAssocation(".png"));
        click(ProgramRun.button(preference, "Apply"));
        HashMap<String, String> saved = saved(home);
        assertEquals(null, saved.get(".pgm"));
        assertEquals("2D Image", saved.get(".png"));
        // .tif and .raw are also endings of the 3D layer plug-ins: one of them keeps each
        assertTrue(Arrays.asList("2D Image", "3D Volume", "Large Volume").contains(saved.get(".tif")));
        assertTrue(Arrays.asList("2D RAW Image", "3D RAW Volume").contains(saved.get(".raw")));

        // the other tests open .tif and .raw files as 2D images, as the associations the start read
        edt(() -> {
            preference.setPluginFileAssociation(".tif", "2D Image");
            preference.setPluginFileAssociation(".raw", "2D RAW Image");
            return null;
        });
    }

    /**
     * A file that the image layer cannot read is reported with the reader's message and makes no
     * layer; a file of an unknown type asks which plug-in should open it.
     */
    public static void unreadableFiles(File broken, File unknown) throws Exception
    {
        final int nBefore = layers().size();
        drop(broken);
        // message() also closes the error dialog.
        String sMessage = message("Error loading object");
        assertTrue(sMessage, sMessage.contains("(Unknown format or bad data)"));
        assertEquals(nBefore, layers().size());

        drop(unknown);
        Dialog dialog = ProgramRun.dialog("Open files");
        String sQuestion = edt(() -> String.valueOf(ProgramRun.find(dialog, JOptionPane.class, null).getMessage()));
        assertEquals("Select the viewer plugin to open " + unknown.getName() + " :", sQuestion);
        answer("Open files", "Cancel");
        Viewer.repaint();
        // A repaint and an empty job let the cancelled drop finish before the count.
        edt(() -> null);
        assertEquals(nBefore, layers().size());
    }
}
