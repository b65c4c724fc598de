/*
 * Tests the graph viewer plugins in two ways. The viewers and readers are called directly from the
 * test, and a graph view is docked in a running main program that is started once for the class.
 * The program's classes are reached by name through s_run and its loader, so the test uses
 * reflection, a proxy and class-name lookups instead of casts. Each docked-view test goes through
 * the same steps: dock a file's graph, listen to its events, choose a viewer, then send synthetic
 * mouse events to its prefuse display at the screen position of a named node. It then polls the
 * visible nodes or the recorded events. The waits sleep in short steps because layout and
 * animation go on after the calls return.
 */
package net.belvetor.mbat.graphViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import net.belvetor.mbat.applicationNEW.ProgramFixture;
import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.plugins.graph.mbLinearTreeViewer;
import net.belvetor.mbat.plugins.graph.mbRadialViewer;
import net.belvetor.mbat.plugins.prefusecommon.io.PrefuseReader;
import net.belvetor.mbat.search.SearchPrograms;

import org.junit.BeforeClass;
import org.junit.Test;

import prefuse.data.Graph;
import prefuse.data.Node;

/**
 * The graph viewers: the linear viewer's own start, the hierarchy files they read, and a graph
 * view docked in the main program (with the Search workspace) driven through its display.
 */
public class GraphViewerTest extends ProgramFixture
{
	/**
	 * A relative path resolved against the working directory, so the tests expect to run from the
	 * project root.
	 */
	private static final File DATA = new File("src/main/resources/resources/data");

	@BeforeClass
	public static void start() throws Exception
	{
		// The home folder is prepared with knowSearchWorkspace before ProgramRun starts the
		// program in it. searchKeywords later expects that Search workspace to be the active one.
		File home = tmp.newFolder();
		SearchPrograms.knowSearchWorkspace(home);
		s_run = new ProgramRun(home);
	}

	private static URL url(String sName) throws Exception
	{
		return new File(DATA, sName).toURI().toURL();
	}

	@Test
	public void linearTreeViewerMainShowsTheTree() throws Exception
	{
		// main opens its own frame and returns nothing, so the test looks for the frame among all
		// frames by its title.
		mbLinearTreeViewer.main(new String[] { new File(DATA, "brain.bgx").getPath() });
		JFrame frame = null;
		for (Frame each : Frame.getFrames())
		{
			if ("LR tree view".equals(each.getTitle()) && each.isShowing())
				frame = (JFrame) each;
		}
		try
		{
			assertTrue(frame.getWidth() >= 450);
			Component display = byClass(frame, "prefuse.Display");
			assertTrue(display.isShowing());
			waitVisible(display, "Root", "Forebrain", "Hindbrain", "Cerebral cortex");
		}
		finally
		{
			// Disposing in finally closes the window even when an assertion fails, so it is not
			// left open for later tests.
			frame.dispose();
		}
	}

	@Test
	public void hierarchyFilesLoadAndAnUnreadableFileGivesTheMessage() throws Exception
	{
		// the viewers read .ilf (with the root it leaves out), .bgx and .obo, parents before children
		for (String sFile : Arrays.asList("brain.ilf", "brain.bgx", "brain.obo"))
		{
			assertTrue(sFile, new mbLinearTreeViewer().initializeFromURL(url(sFile)));
			assertTrue(sFile, new mbRadialViewer().initializeFromURL(url(sFile)));
		}
		// The .ilf graph gets a node 0 named Root, which the file itself leaves out.
		Graph ilf = new PrefuseReader().openGraph(url("brain.ilf"));
		assertEquals("Root", ilf.getNode(0).getString("name"));
		assertEquals(Arrays.asList("Cerebral cortex", "Hippocampus"), children(ilf, 1));
		// getNodeIndex turns the node ID 4 into its row. The colour column holds the label colour
		// as a single int.
		assertEquals(0xff4040c0, ilf.getNode(ilf.getNodeIndex(4)).getInt("color"));
		Graph bgx = new PrefuseReader().openGraph(url("brain.bgx"));
		assertEquals(Arrays.asList("Forebrain", "Hindbrain"), children(bgx, 0));
		Graph obo = new PrefuseReader().openGraph(url("brain.obo"));
		// The OBO children are sorted before comparing, while the ILF and BGX children are
		// compared in the order the graph returns them.
		assertEquals(Arrays.asList("forebrain", "hindbrain"), sorted(children(obo, 0)));
		assertEquals(Arrays.asList("cerebral cortex"), children(obo, 1));
		// the tree layouts root at the spanning tree's root: the top term
		assertEquals("brain", obo.getSpanningTree().getRoot().getString("name"));

		// the host's graph reads .ilf and .obo nodes; .bgx has no host reader
		assertEquals("Hippocampus", new mbGraph(url("brain.ilf")).getGraphNodeForId("4").getName());
		assertEquals("hippocampus", new mbGraph(url("brain.obo")).getGraphNodeForId("BR:0000004").getName());
		// The docking ID of a graph is its file name. That name is also the key that dock, undock
		// and the hidden-frame checks use.
		assertEquals("brain.bgx", mbManagerGraph.getInstance().getGraphDockingManagerID(new mbGraph(url("brain.bgx"))));

		File text = tmp.newFile("brain.txt");
		Files.writeString(text.toPath(), "brain");
		try
		{
			new mbGraph(text.toURI().toURL());
			fail();
		}
		catch (Exception e)
		{
			// mbGraph's message starts with the path followed by the phrase. The PrefuseReader
			// message below has the phrase first and the path after it. Each is asserted exactly
			// as it is produced.
			assertTrue(e.getMessage(), e.getMessage().startsWith(text.toURI().getPath() + " (Unsupported graph file format)"));
		}
		try
		{
			new PrefuseReader().openGraph(text.toURI().toURL());
			fail();
		}
		catch (IOException e)
		{
			assertEquals(" (Unsupported graph file format)" + text.toURI().getPath(), e.getMessage());
		}
		File broken = tmp.newFile("broken.ilf");
		// The markup is cut off, and both viewers report this by returning false from
		// initializeFromURL rather than by throwing.
		Files.writeString(broken.toPath(), "<milf><structure><label id=\"x\"/>");
		assertFalse(new mbLinearTreeViewer().initializeFromURL(broken.toURI().toURL()));
		assertFalse(new mbRadialViewer().initializeFromURL(broken.toURI().toURL()));
	}

	@Test
	public void linearViewInTheMainProgram() throws Exception
	{
		final JPanel view = dock("brain.ilf");
		// Sorted, because only the set of viewer names is checked, not their order.
		assertEquals(Arrays.asList("Linear tree view", "Radial tree viewer"), sorted(items(ProgramRun.find(view, JComboBox.class, null))));
		// Listening starts before a viewer is chosen, so every event of the chosen viewer is
		// recorded.
		List<String> events = listen(view);
		Component display = choose(view, "Linear tree view");
		waitVisible(display, "Root", "Forebrain", "Hindbrain", "Cerebral cortex", "Hippocampus");

		// a click collapses a node, the next expands it
		click(display, "Forebrain", 1, 0);
		waitVisible(display, "Root", "Forebrain", "Hindbrain");
		click(display, "Forebrain", 1, 0);
		waitVisible(display, "Root", "Forebrain", "Hindbrain", "Cerebral cortex", "Hippocampus");

		// a double click selects the subtree: the node (clear and add), then each descendant
		click(display, "Forebrain", 2, 0);
		// Entries read "id:node". The double-clicked node 1 comes with ID 257 (0x101), and its
		// descendants 3 and 4 come with ID 1.
		waitFor(events, "257:1", "1:3", "1:4");
		// a second double click deselects it; expanded again, a leaf of it double clicked is selected
		events.clear();
		click(display, "Forebrain", 2, 0);
		waitVisible(display, "Root", "Forebrain", "Hindbrain");
		click(display, "Forebrain", 1, 0);
		waitVisible(display, "Root", "Forebrain", "Hindbrain", "Cerebral cortex", "Hippocampus");
		click(display, "Hippocampus", 2, 0);
		// Nodes 1, 3 and 4 each come with ID 16 (0x10), then the leaf 4 comes with 257.
		waitFor(events, "16:1", "16:3", "16:4", "257:4");
		// the subtree again: the node, still expanded as the leaf's parent, deselected, then selected
		events.clear();
		click(display, "Forebrain", 2, 0);
		click(display, "Forebrain", 2, 0);
		waitFor(events, "16:1", "16:3", "16:4", "257:1", "1:3", "1:4");

		// search by name prefix, then choose the match
		events.clear();
		// The view's search box is filled with a name prefix. Its drop-down lists each match with
		// the abbreviation in brackets.
		final JComboBox<?> matches = search(view, "hip");
		assertEquals(Arrays.asList("[HIP] Hippocampus"), items(matches));
		// Choosing the match from the drop-down on the event thread selects node 4.
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call()
			{
				matches.setSelectedIndex(0);
				return null;
			}
		});
		waitFor(events, "257:4");

		// the right-click menu sends the highlighted, the clicked and the found names to the search
		sendToSearch(display, "Hindbrain", MouseEvent.MOUSE_CLICKED);
		// Each name is followed by one space, so the expected text ends with a space.
		assertEquals("Forebrain Cerebral cortex Hippocampus Hindbrain ", searchKeywords());

		// Undocking leaves no frame for this file, so later docks of the same file start fresh.
		undock("brain.ilf");
	}

	@Test
	public void radialViewInTheMainProgram() throws Exception
	{
		final JPanel view = dock("brain.bgx");
		List<String> events = listen(view);
		Component display = choose(view, "Radial tree viewer");
		waitVisible(display, "Root", "Forebrain", "Hindbrain", "Cerebral cortex");

		// double clicks select a node (clear and add), add one with shift, and deselect
		click(display, "Hindbrain", 2, 0);
		// In brain.bgx, Hindbrain is node 2 and Forebrain is node 1. The Shift double click adds
		// node 1 (ID 1), and the plain one that follows deselects it (ID 16).
		click(display, "Forebrain", 2, InputEvent.SHIFT_DOWN_MASK);
		click(display, "Forebrain", 2, 0);
		waitFor(events, "257:2", "1:1", "16:1");

		// what the search finds becomes the selection
		events.clear();
		// The single match for "cer" is selected without choosing it from the drop-down.
		search(view, "cer");
		waitFor(events, "257:3");

		// This viewer is sent a press where the linear viewer is sent a click. The id picks which
		// event carries the right button.
		sendToSearch(display, "Root", MouseEvent.MOUSE_PRESSED);
		assertEquals("Hindbrain Cerebral cortex ", searchKeywords());

		undock("brain.bgx");
	}

	// --- the program's objects

	/** Docks a view of the file's graph as the program does and returns it, showing. */
	private static JPanel dock(String sFile) throws Exception
	{
		// Each call builds a new mbGraph in the program's loader. undock does the same for the
		// same file rather than reusing this object.
		final Object graph = s_run.make("net.belvetor.mbat.graphViewer.mbGraph", url(sFile));
		final Object manager = s_run.call("net.belvetor.mbat.graphViewer.mbManagerGraph", "getInstance");
		JPanel view = ProgramRun.onEdt(new Callable<JPanel>() {
			public JPanel call() throws Exception
			{
				// Runs on the event thread because docking creates and shows Swing components. The
				// returned object is the view panel.
				return (JPanel) s_run.invoke(manager, "addToDockingManager", graph);
			}
		});
		assertEquals(sFile, s_run.invoke(manager, "getGraphDockingManagerID", graph));
		// The docking frame is keyed by the file name and must not be hidden.
		assertFalse((Boolean) s_run.invoke(docking(), "isFrameHidden", sFile));
		assertTrue(view.isShowing());
		return view;
	}

	/** Chooses the viewer in the view; returns its display. */
	private static Component choose(JPanel view, final String sViewer) throws Exception
	{
		final JComboBox<?> viewers = ProgramRun.find(view, JComboBox.class, null);
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call()
			{
				viewers.setSelectedItem(sViewer);
				return null;
			}
		});
		// The display is looked up only after the selection, so it belongs to the newly chosen
		// viewer. The lookup goes by class name because prefuse.Display from the program's loader
		// is not the class the test sees.
		Component display = byClass(view, "prefuse.Display");
		Thread.sleep(500); // the new display is sized and placed
		return display;
	}

	private static void undock(String sFile) throws Exception
	{
		final Object graph = s_run.make("net.belvetor.mbat.graphViewer.mbGraph", url(sFile));
		final Object manager = s_run.call("net.belvetor.mbat.graphViewer.mbManagerGraph", "getInstance");
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() throws Exception
			{
				return s_run.invoke(manager, "removeFromDockingManager", graph);
			}
		});
		// After removal the docking manager has no frame under the file name.
		assertNull(s_run.invoke(s_run.invoke(docking(), "getJIDEDockingManager"), "getFrame", sFile));
	}

	private static Object docking() throws Exception
	{
		return s_run.call("net.belvetor.mbat.docking.mbManagerDocking", "getInstance");
	}

	/** The events the view hands on, as "mask:node". */
	private static List<String> listen(JPanel view) throws Exception
	{
		// A Vector, because events are added from the program's threads while the test reads the
		// list.
		final List<String> events = new Vector<String>();
		Class<?> listenerClass = s_run.loader.loadClass("net.belvetor.mbat.graphViewer.mbGraphListener");
		// The listener interface exists only in the program's loader, so a dynamic proxy
		// implements it. Each call to onEvent is recorded, and every method returns null.
		Object listener = Proxy.newProxyInstance(s_run.loader, new Class<?>[] { listenerClass }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if (method.getName().equals("onEvent"))
					events.add(((AWTEvent) args[0]).getID() + ":" + s_run.invoke(args[0], "getNodeID"));
				return null;
			}
		});
		s_run.invoke(view, "addGraphListener", listener);
		return events;
	}

	private static String searchKeywords() throws Exception
	{
		Object manager = s_run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance");
		Object workspace = s_run.invoke(manager, "getActiveWorkspace");
		// The menu action is expected to have switched to the Search workspace.
		assertEquals("Search Workspace", s_run.invoke(workspace, "getDisplayName"));
		return ProgramRun.find((JPanel) s_run.invoke(workspace, "getMainPanel"), JTextField.class, null).getText();
	}

	// --- the display

	private static Component byClass(Container container, String sClass)
	{
		// Depth-first and in component order. Returns the first component whose class name is
		// exactly sClass, or null when there is none.
		for (Component component : container.getComponents())
		{
			if (component.getClass().getName().equals(sClass))
				return component;
			if (component instanceof Container)
			{
				Component found = byClass((Container) component, sClass);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Picks the first public method with the name and argument count. Only the first argument's
	 * type is matched, so overloads that differ only in later parameters are not told apart.
	 * Throws NoSuchMethodException when nothing fits.
	 */
	private static Object call(Object target, String sMethod, Object... args) throws Exception
	{
		for (Method method : target.getClass().getMethods())
		{
			if (method.getName().equals(sMethod) && method.getParameterCount() == args.length
				&& (args.length == 0 || method.getParameterTypes()[0].isInstance(args[0])))
				return method.invoke(target, args);
		}
		throw new NoSuchMethodException(sMethod);
	}

	/** The node items of the display's tree. */
	private static List<Object> nodes(Component display) throws Exception
	{
		List<Object> nodes = new Vector<Object>();
		Object vis = call(display, "getVisualization");
		// The display's tree items are in the visualization group "tree.nodes".
		for (Iterator<?> it = (Iterator<?>) call(vis, "items", "tree.nodes"); it.hasNext();)
			nodes.add(it.next());
		return nodes;
	}

	private static Object node(Component display, String sName) throws Exception
	{
		for (Object item : nodes(display))
		{
			if (sName.equals(call(item, "getString", "name")))
				return item;
		}
		// A missing node fails the test with its name.
		throw new AssertionError("no node " + sName);
	}

	/** Waits up to 5 s until the display shows these nodes, laid out, and no others. */
	private static void waitVisible(Component display, String... names) throws Exception
	{
		List<String> visible = null;
		// 50 tries, 100 ms apart, so about 5 seconds.
		for (int i = 0; i < 50; i++)
		{
			visible = new Vector<String>();
			// Locks the visualization while reading, as prefuse's actions and painting do, so the
			// items do not change during the loop.
			synchronized (call(display, "getVisualization")) // as prefuse's actions and painting
			{
				for (Object item : nodes(display))
				{
					// A node whose bounds still have zero width has not been laid out yet, so it
					// does not count as shown.
					if ((Boolean) call(item, "isVisible") && ((Rectangle2D) call(item, "getBounds")).getWidth() > 0)
						visible.add((String) call(item, "getString", "name"));
				}
			}
			if (sorted(visible).equals(sorted(Arrays.asList(names))))
				return;
			Thread.sleep(100);
		}
		// After the last try, the assertion reports the expected names next to the last set seen.
		assertEquals(sorted(Arrays.asList(names)), sorted(visible));
	}

	/** Waits up to 5 s for these events, then the animations to end. */
	private static void waitFor(List<String> events, String... expected) throws Exception
	{
		// The loop stops once at least as many events have arrived as are expected. The list must
		// then match exactly, so 5 events where 3 are expected fail.
		for (int i = 0; i < 50 && events.size() < expected.length; i++)
			Thread.sleep(100);
		assertEquals(Arrays.asList(expected), events);
		// Leaves 700 ms for animations before the next step.
		Thread.sleep(700);
	}

	/** Clicks (or double clicks) the node where the display shows it, as the mouse does. */
	private static void click(final Component display, String sName, final int nClicks, final int modifiers) throws Exception
	{
		final Point2D at = where(display, sName);
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call()
			{
				// A double click is sent as a full press, release and click with count 1, then
				// another with count 2, as a real mouse produces.
				for (int n = 1; n <= nClicks; n++)
				{
					// Only the press carries BUTTON1_DOWN_MASK, because the button is no longer
					// down at release and click.
					mouse(display, MouseEvent.MOUSE_PRESSED, at, modifiers | InputEvent.BUTTON1_DOWN_MASK, n, MouseEvent.BUTTON1);
					mouse(display, MouseEvent.MOUSE_RELEASED, at, modifiers, n, MouseEvent.BUTTON1);
					mouse(display, MouseEvent.MOUSE_CLICKED, at, modifiers, n, MouseEvent.BUTTON1);
				}
				return null;
			}
		});
		// The test pauses 1000 ms after a single click and 100 ms after a double click.
		Thread.sleep(nClicks == 1 ? 1000 : 100);
	}

	private static Point2D where(Component display, String sName) throws Exception
	{
		// The bounds are in the display's item coordinates. The display transform maps their
		// centre to the pixel the mouse events use.
		Rectangle2D bounds;
		synchronized (call(display, "getVisualization"))
		{
			bounds = (Rectangle2D) call(node(display, sName), "getBounds");
		}
		Point2D at = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
		return ((AffineTransform) call(display, "getTransform")).transform(at, null);
	}

	private static void mouse(Component display, int id, Point2D at, int modifiers, int nClicks, int button)
	{
		int x = (int) at.getX(), y = (int) at.getY();
		if (id == MouseEvent.MOUSE_PRESSED)
			display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
		display.dispatchEvent(new MouseEvent(display, id, System.currentTimeMillis(), modifiers, x, y, nClicks, false, button));
	}

	/** Types the text into the view's search box; returns the drop-down of the matches. */
	private static JComboBox<?> search(JPanel view, final String sText) throws Exception
	{
		final JTextField field = ProgramRun.find(view, JTextField.class, null);
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call()
			{
				field.setText(sText);
				return null;
			}
		});
		// The matches drop-down is expected in the same parent as the search field.
		return ProgramRun.find(field.getParent(), JComboBox.class, null);
	}

	/** Right-clicks (or presses) the node and chooses "Send to Search Workspace" in its menu. */
	private static void sendToSearch(final Component display, String sName, final int id) throws Exception
	{
		final Point2D at = where(display, sName);
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call()
			{
				mouse(display, MouseEvent.MOUSE_MOVED, at, 0, 0, 0);
				// The right button, with id choosing either MOUSE_PRESSED or MOUSE_CLICKED.
				mouse(display, id, at, InputEvent.BUTTON3_MASK, 1, MouseEvent.BUTTON3);
				return null;
			}
		});
		// A second event-thread task reads the open popup from the menu selection path.
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call()
			{
				for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath())
				{
					if (element instanceof JPopupMenu)
					{
						// The first item of the popup must be the Send to Search Workspace entry.
						JMenuItem item = (JMenuItem) ((JPopupMenu) element).getComponent(0);
						assertEquals("Send to Search Workspace", item.getText());
						((JPopupMenu) element).setVisible(false);
						item.doClick(0);
						return null;
					}
				}
				throw new AssertionError("no menu");
			}
		});
	}

	// --- values

	private static List<String> children(Graph graph, int id)
	{
		List<String> names = new Vector<String>();
		// getNodeIndex maps the ID to a row, and outNeighbors gives the nodes that its edges point
		// to.
		for (Iterator<?> it = graph.getNode(graph.getNodeIndex(id)).outNeighbors(); it.hasNext();)
			names.add(((Node) it.next()).getString("name"));
		return names;
	}

	private static List<String> sorted(List<String> list)
	{
		// Sorts a copy, so the caller's list keeps its order.
		List<String> copy = new Vector<String>(list);
		java.util.Collections.sort(copy);
		return copy;
	}

	private static List<String> items(JComboBox<?> combo)
	{
		List<String> items = new Vector<String>();
		for (int i = 0; i < combo.getItemCount(); i++)
			items.add(String.valueOf(combo.getItemAt(i)));
		return items;
	}
}
