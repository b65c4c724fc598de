/*
 * A JUnit rule that starts the editor through Main.main on the event thread before each test and
 * disposes every window after it. onEdt runs reads and changes on the event thread and returns
 * their result. Actions that may open a modal dialog are queued with later, so the test thread can
 * wait for that dialog through waitFor and inDialog. Components are found by a recursive walk that
 * also enters menu popups. Helpers drive menus, file choosers, option panes, tree popups and mouse
 * drags, and hierarchy() snapshots the node model.
 */
package net.belvetor.hierarchyEditor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import net.belvetor.hierarchyEditor.gui.graph.jtree.JTreeModel;
import net.belvetor.hierarchyEditor.gui.status.StatusBar;

import org.junit.rules.ExternalResource;

/**
 * Starts the hierarchy editor as its Main does (before each test; closes it
 * after) and drives it the way a user does: menus, file choosers, popups and
 * option panes. Not a test.
 */
class EditorFixture extends ExternalResource {

    /**
     * Set by start and used by the instance helpers. They are read and changed only inside onEdt.
     */
    JFrame frame;
    JTree tree;
    NodeModel nodeModel;

    @Override
    protected void before() {
        start();
    }

    @Override
    protected void after() {
        close();
    }

    /**
     * Runs Main.main on the event thread, then takes the main frame, the first JTree in it, and
     * the node model behind that tree's model.
     */
    void start() {
        onEdt(() -> {
            Main.main(new String[0]);
            frame = Main.getMainFrame();
            tree = find(frame, JTree.class, c -> true);
            nodeModel = ((JTreeModel) tree.getModel()).getNodeModel();
            return null;
        });
    }

    /**
     * Disposes every window in the JVM, including dialogs left open, so the next test starts
     * without stray windows.
     */
    void close() {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    /** A file of the sample data shipped under /resources/data. */
    static File data(String name) {
        // Resolves a resource to a file. A missing resource, or one that is not a plain file, ends
        // in an IllegalStateException.
        try {
            return new File(EditorFixture.class.getResource("/resources/data/" + name).toURI());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---------------------------------------------------------------- Swing access

    static <T> T onEdt(Callable<T> call) {
        // invokeAndWait cannot be called from the event thread itself, so there the call runs
        // directly. Checked exceptions are wrapped so callers need no throws clause.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return call.call();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        // A one-element array carries the result out of the lambda that runs on the event thread.
        Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = call.call();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
        } catch (Exception ex) {
            // Exceptions from the call arrive wrapped by invokeAndWait and are rethrown unchecked.
            throw new RuntimeException(ex);
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** For actions that may open a modal dialog. */
    static void later(Runnable action) {
        // invokeLater returns at once. Running the action through onEdt would instead block the
        // test thread until a modal dialog it opened was closed.
        SwingUtilities.invokeLater(action);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls the condition on the event thread every 50 ms for up to 20 seconds. On timeout it
        // fails with the titles and option-pane messages of every showing dialog.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (onEdt(() -> condition.getAsBoolean())) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        fail("Timed out waiting for " + what + "; showing: " + onEdt(EditorFixture::showingDialogs));
    }

    /**
     * Lists every showing dialog as its title, followed by the message of the option pane inside
     * it, if there is one.
     */
    private static String showingDialogs() {
        StringBuilder sb = new StringBuilder();
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                JOptionPane pane = find(window, JOptionPane.class, c -> true);
                sb.append("[").append(((JDialog) window).getTitle())
                  .append(pane == null ? "" : ": " + pane.getMessage()).append("] ");
            }
        }
        return sb.toString();
    }

    static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        // Returns the first match of a depth-first walk that checks each component before its
        // children, or null when nothing matches.
        List<T> all = findAll(root, type, test);
        return all.isEmpty() ? null : all.get(0);
    }

    static <T> List<T> findAll(Component root, Class<T> type, Predicate<T> test) {
        Vector<T> found = new Vector<T>();
        collect(root, type, test, found);
        return found;
    }

    private static <T> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
        // Tests the component itself, then a JMenu's menu components, then any container's
        // children. A JMenu's items are reached through getMenuComponents, not as its children.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            found.add(type.cast(c));
        }
        if (c instanceof JMenu) {
            for (Component item : ((JMenu) c).getMenuComponents()) {
                collect(item, type, test, found);
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, test, found);
            }
        }
    }

    /** Waits for a showing dialog that holds a component of the given type. */
    static <T extends Component> T inDialog(Class<T> type) {
        // The condition stores its match here. The first showing dialog that holds such a
        // component wins.
        Object[] found = new Object[1];
        waitFor("a dialog with a " + type.getSimpleName(), () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    found[0] = find(window, type, c -> true);
                    if (found[0] != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Clicks the button of the showing option pane and returns its message. */
    static String answer(String button) {
        // Waits for a showing option pane, then reads its message and clicks the button with that
        // text on the event thread. The test fails if the pane has no such button.
        JOptionPane pane = inDialog(JOptionPane.class);
        return onEdt(() -> {
            String message = String.valueOf(pane.getMessage());
            AbstractButton b = find(pane, AbstractButton.class, x -> button.equals(x.getText()));
            assertNotNull("button " + button, b);
            b.doClick();
            return message;
        });
    }

    // ---------------------------------------------------------------- menus and files

    void menu(String... path) {
        // Each step searches under the item found at the previous step, starting from the menu
        // bar. A missing step fails the test, and the click is queued with later in case it opens
        // a dialog.
        JMenuItem item = onEdt(() -> {
            Component c = frame.getJMenuBar();
            for (String text : path) {
                c = find(c, JMenuItem.class, x -> text.equals(x.getText()));
                assertNotNull("menu item " + text, c);
            }
            return (JMenuItem) c;
        });
        later(item::doClick);
    }

    /**
     * The same lookup, but with no assertion and no click. If any step is missing, the later steps
     * search under null and the result is null.
     */
    JMenuItem menuItem(String... path) {
        return onEdt(() -> {
            Component c = frame.getJMenuBar();
            for (String text : path) {
                c = find(c, JMenuItem.class, x -> text.equals(x.getText()));
            }
            return (JMenuItem) c;
        });
    }

    /** Picks the file in the showing file chooser, with the filter for ext when given. */
    static void choose(File file, String ext) {
        // Waits for a file chooser. For each filter whose description contains "(ext)", it selects
        // that filter, so the last match wins. It then sets the file and approves.
        JFileChooser chooser = inDialog(JFileChooser.class);
        onEdt(() -> {
            if (ext != null) {
                for (FileFilter filter : chooser.getChoosableFileFilters()) {
                    if (filter.getDescription().contains("(" + ext + ")")) {
                        chooser.setFileFilter(filter);
                    }
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    /** File > Open of a hierarchy; returns once it is read. */
    void open(File file) {
        // The root is captured before opening, so the wait below ends once the model holds a new
        // root object.
        GraphNode root = onEdt(nodeModel::getRootNode);
        menu("File", "Open");
        choose(file, null);
        waitFor("the read of " + file, () -> nodeModel.getRootNode() != root);
        waitForStatus();
    }

    /** Waits until the status bar shows no read in progress. */
    void waitForStatus() {
        // Waits until the status bar exists and holds no label that shows an icon.
        waitFor("the end of reading", () -> find(frame, StatusBar.class, b -> true) != null
                && find(find(frame, StatusBar.class, b -> true), JLabel.class, l -> l.getIcon() != null) == null);
    }

    /** Save As with the filter for ext; returns once the file (named with ext) is written. */
    void saveAs(File name, String ext) {
        menu("File", "Save As");
        choose(name, ext);
        // The file written is the chosen name with "." and ext appended.
        File file = new File(name.getPath() + "." + ext);
        // The write counts as finished when the length is nonzero and unchanged across two polls
        // 50 ms apart.
        long[] last = {-1};
        waitFor("the write of " + file, () -> {
            long length = file.length();
            boolean stable = length > 0 && length == last[0];
            last[0] = length;
            return stable;
        });
    }

    // ---------------------------------------------------------------- tree and popups

    TreePath path(int id) {
        // Builds the tree path from the node model's path for that ID.
        return new TreePath(nodeModel.getNodePath(id));
    }

    void select(int id) {
        onEdt(() -> {
            tree.setSelectionPath(path(id));
            return null;
        });
    }

    /**
     * Expands and scrolls to the row on the event thread, so getPathBounds gives the row's
     * rectangle in tree coordinates.
     */
    Rectangle rowBounds(int id) {
        return onEdt(() -> {
            TreePath path = path(id);
            tree.makeVisible(path);
            tree.scrollPathToVisible(path);
            return tree.getPathBounds(path);
        });
    }

    /** Right-clicks the node's row and picks the item of the hierarchy popup. */
    void popup(int id, String item) {
        Rectangle r = rowBounds(id);
        // Clicks 5 pixels inside the row's left edge, at its vertical middle.
        popup(tree, r.x + 5, r.y + r.height / 2, item);
    }

    /** Right-clicks the component at (x, y) and picks the item of the popup menu that opens. */
    static void popup(Component c, int x, int y, String item) {
        JMenuItem menuItem = onEdt(() -> {
            // Sends a right-button press, marked as the popup trigger, straight to the component.
            // The popup that opens is read from the first element of the selected menu path, and
            // that path is then cleared to close the popup before the item's click is queued.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
            MenuElement[] selected = MenuSelectionManager.defaultManager().getSelectedPath();
            JPopupMenu popup = (JPopupMenu) selected[0];
            JMenuItem found = find(popup, JMenuItem.class, m -> item.equals(m.getText()));
            assertNotNull("popup item " + item, found);
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return found;
        });
        later(menuItem::doClick);
    }

    /** Drags one node's row onto another's with the mouse. */
    void drag(int fromID, int toID) throws Exception {
        Rectangle from = rowBounds(fromID);
        Rectangle to = rowBounds(toID);
        Point origin = onEdt(tree::getLocationOnScreen);
        // Robot moves the real pointer in 20 steps from the centre of one row to the centre of the
        // other, converting to screen coordinates through the tree's on-screen origin. It needs a
        // screen, and waitForIdle lets the drop be handled before returning.
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        int x = origin.x + from.x + from.width / 2, y = origin.y + from.y + from.height / 2;
        int tx = origin.x + to.x + to.width / 2, ty = origin.y + to.y + to.height / 2;
        robot.mouseMove(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(x + (tx - x) * i / 20, y + (ty - y) * i / 20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    /** The hierarchy, one line a node: ID, parent ID, child IDs (in any order), name, abbreviation, description, OBO ID, color. */
    String hierarchy() {
        return onEdt(() -> {
            // A TreeSet sorts the lines, and the child IDs within each line, so the snapshot does
            // not depend on the order of the node list.
            TreeSet<String> lines = new TreeSet<String>();
            for (GraphNode n : nodeModel.getNodeList()) {
                lines.add(n.getID() + " parent=" + n.getParentID() + " children=" + new TreeSet<Integer>(n.getChildIDList())
                        + " name=" + n.getName() + " abbrev=" + n.getAbbreviation() + " desc=" + n.getDescription()
                        + " obo=" + n.getOBOID() + " color=" + Integer.toHexString(n.getColor().getRGB()));
            }
            return String.join("\n", lines);
        });
    }

    GraphNode node(int id) {
        return onEdt(() -> nodeModel.getNode(id));
    }

    void waitForNode(int id, String name) {
        // Waits until a node with that ID exists and has that name.
        waitFor("node " + id + " named " + name,
                () -> nodeModel.getNode(id) != null && name.equals(nodeModel.getNode(id).getName()));
    }
}
