package net.belvetor.mbat.applicationNEW;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;

/**
 * Starts the main program as a user does (mbMain.main, from the folder holding plugins/workspaces)
 * in a class loader of its own, so that each start has fresh singletons and a workspace plug-in
 * registered for a test stays out of the other tests. JIDE, whose look-and-feel extension lives in
 * the JVM-wide UIManager defaults, and the logging are shared with the tests' class loader. In that class path BrowserOpener is a double
 * that records the pages it is asked to open. The program's objects are reached by reflection,
 * its windows through Swing.
 */
public class ProgramRun
{
    /**
     * Compiled at first use into a temporary folder that comes first on every run's class path, so
     * this BrowserOpener shadows the program's.
     */
    private static final String BROWSER_DOUBLE = "package net.belvetor.common.util;\n"
        + "public class BrowserOpener {\n"
        + "  public static final java.util.List<String> opened = new java.util.Vector<String>();\n"
        + "  public static void openURL(String url) { opened.add(url); }\n"
        + "}\n";
    /**
     * Shared by all runs, so the double is compiled once per JVM.
     */
    private static File s_doubleDir;

    /** A workspace plug-in whose extension WorkspaceTest makes a TestWorkspace. */
    static final String TEST_WORKSPACE_MANIFEST = "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE plugin PUBLIC \"-//JPF//Java Plug-in Manifest 1.0\" \"http://jpf.sourceforge.net/plugin_1_0.dtd\">\n"
        + "<plugin id=\"test.workspace\" version=\"1.0\">\n"
        + " <requires><import plugin-id=\"net.belvetor.mbat.plugins.workspace.core\"/></requires>\n"
        + " <extension plugin-id=\"net.belvetor.mbat.plugins.workspace.core\" point-id=\"Workspace\" id=\"WorkspaceTest\">\n"
        + "  <parameter id=\"class\" value=\"" + TestWorkspace.class.getName() + "\"/>\n"
        + "  <parameter id=\"displayName\" value=\"Test Workspace\"/>\n"
        + "  <parameter id=\"pluginDesc\" value=\"A workspace for the tests.\"/>\n"
        + " </extension>\n"
        + "</plugin>\n";
    /**
     * Built once and shared by all runs.
     */
    private static File s_testWorkspacePlugins;

    public final URLClassLoader loader;
    public final JFrame frame;
    /** Titles of the dialogs that came up during the start (and were closed). */
    public final List<String> startDialogs = new Vector<String>();

    /** Starts with ~ at home, after registering the plug-in folders (the workspace core first). */
    public ProgramRun(File home, File... pluginDirs) throws Exception
    {
        this(home, "net.belvetor.mbat.applicationNEW.mbMain", pluginDirs);
    }

    /**
     * Starts the program with this main class in the same way; its window is the main program's
     * frame, or else the frame the start showed.
     */
    public ProgramRun(File home, String sMainClass, File... pluginDirs) throws Exception
    {
        // Frames that already exist, so a frame left by an earlier run is not taken for this one.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // Set before anything of the program is loaded, so the start finds its files under home.
        System.setProperty("user.home", home.getPath());
        loader = new ChildFirstLoader(classPath());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Code that loads classes through the thread's loader gets this run's classes during the
        // start. The previous loader is put back in the finally block.
        thread.setContextClassLoader(loader);
        // Started before main, since a modal dialog shown during the start would otherwise block
        // the start for good.
        Thread watchdog = closeDialogsMeanwhile();
        try
        {
            if (pluginDirs.length > 0)
            {
                Object manager = call("net.belvetor.mbat.pluginmanager.mbManagerPlugin", "getInstance");
                // A relative path: the working directory must be the folder holding
                // plugins/workspaces. It is registered before the extra folders.
                invoke(manager, "registerPluginsByDirectory", new File("plugins/workspaces"));
                for (File dir : pluginDirs)
                    invoke(manager, "registerPluginsByDirectory", dir);
            }
            // Cast to Object, so the empty array is main's single argument and is not spread as
            // the varargs.
            call(sMainClass, "main", (Object) new String[0]);
        }
        finally
        {
            // The watchdog is stopped and joined before the loader is put back, so no dialog is
            // closed after the start is over.
            watchdog.interrupt();
            watchdog.join();
            thread.setContextClassLoader(previous);
        }
        // When getParentFrame gives null, the first new showing JFrame is taken. frame stays null
        // if there is none.
        JFrame shown = (JFrame) call("net.belvetor.mbat.workspace.mbWorkspaceBase", "getParentFrame");
        for (Frame each : Frame.getFrames())
        {
            if (shown == null && each instanceof JFrame && each.isShowing() && !before.contains(each))
                shown = (JFrame) each;
        }
        frame = shown;
        // invokeAndWait returns only after every event queued before this empty task has run.
        onEdt(new Callable<Object>() {
            public Object call()
            {
                return null; // lets the start's queued events run
            }
        });
    }

    private static class ChildFirstLoader extends URLClassLoader
    {
        /**
         * Shared with the tests' loader: JIDE, and the logging and the SOAP client (Axis) that find
         * their classes by the thread's loader.
         */
        private static boolean isShared(String sName)
        {
            // A class named here always comes from the parent, even when it is also on this
            // loader's class path, so both loaders see the same class.
            return sName.startsWith("com.jidesoft.") || sName.startsWith("org.apache.commons.logging.")
                || sName.startsWith("org.apache.log4j.") || sName.startsWith("org.apache.axis.")
                || sName.startsWith("org.apache.commons.discovery.") || sName.startsWith("javax.xml.");
        }

        ChildFirstLoader(URL[] urls)
        {
            // The parent is the tests' loader. Shared classes and the JDK's come from it.
            super(urls, ProgramRun.class.getClassLoader());
        }

        protected Class<?> loadClass(String sName, boolean bResolve) throws ClassNotFoundException
        {
            // The per-name lock keeps two threads from defining the same class twice, which would
            // throw a LinkageError.
            synchronized (getClassLoadingLock(sName))
            {
                Class<?> cls = findLoadedClass(sName);
                // Child first: the program's classes are defined again here even though the parent
                // has them, so each run has its own static state.
                if (cls == null && !isShared(sName))
                {
                    try
                    {
                        // A class not on this loader's path falls through to the parent below.
                        cls = findClass(sName);
                    }
                    catch (ClassNotFoundException e)
                    {
                        // a class of the JDK
                    }
                }
                if (cls == null)
                    return super.loadClass(sName, bResolve);
                if (bResolve)
                    resolveClass(cls);
                return cls;
            }
        }
    }

    /** A start must not wait on a modal dialog: one that comes up is noted and closed. */
    private Thread closeDialogsMeanwhile()
    {
        Thread watchdog = new Thread() {
            // Dialogs already hidden by the watchdog, so one still showing until its queued hide
            // runs is not noted twice. A dialog that stops showing is removed, so it is handled
            // again if shown again.
            private final List<Window> closed = new Vector<Window>();

            public void run()
            {
                try
                {
                    while (true)
                    {
                        for (Window window : Window.getWindows())
                        {
                            if (!window.isShowing())
                                closed.remove(window);
                            // closed once its modal wait has begun, on the event thread as a click
                            // would close it; the program that showed it disposes it
                            else if (window instanceof Dialog && !closed.contains(window)
                                    && onEdt(() -> modalWaitBegun((Dialog) window)))
                            {
                                closed.add(window);
                                startDialogs.add(((Dialog) window).getTitle());
                                // Queued, not waited for, so the watchdog keeps polling.
                                SwingUtilities.invokeLater(() -> window.setVisible(false));
                            }
                        }
                        // Windows are polled every 100 ms.
                        Thread.sleep(100);
                    }
                }
                catch (Exception e)
                {
                    // interrupted: the start is over
                }
            }
        };
        // A daemon, so the watchdog can never hold the JVM open.
        watchdog.setDaemon(true);
        watchdog.start();
        return watchdog;
    }

    private static URL[] classPath() throws Exception
    {
        // Under Maven Surefire the test class path is in this property; java.class.path may hold
        // only the booter. Elsewhere java.class.path is used.
        String sClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<URL> urls = new Vector<URL>();
        // The double comes first, so its BrowserOpener is found before the program's.
        urls.add(browserDouble().toURI().toURL());
        for (String entry : sClassPath.split(File.pathSeparator))
        {
            // Empty entries, from doubled or trailing separators, are skipped.
            if (entry.length() > 0)
                urls.add(new File(entry).toURI().toURL());
        }
        return urls.toArray(new URL[0]);
    }

    private static synchronized File browserDouble() throws Exception
    {
        if (s_doubleDir == null)
        {
            File dir = Files.createTempDirectory("mbat-browser").toFile();
            File source = new File(dir, "net/belvetor/common/util/BrowserOpener.java");
            source.getParentFile().mkdirs();
            Files.writeString(source.toPath(), BROWSER_DOUBLE);
            // Needs a JDK, since a JRE has no system compiler. Without -d the class file is
            // written beside the source, so the folder is the package root.
            if (ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()) != 0)
                throw new IllegalStateException("cannot compile the BrowserOpener double");
            s_doubleDir = dir;
        }
        return s_doubleDir;
    }

    /** The pages the program handed to BrowserOpener. */
    @SuppressWarnings("unchecked")
    public List<String> openedPages() throws Exception
    {
        // Loaded through this run's loader, so the list is the one this run's program added to.
        // Each run has its own list.
        return (List<String>) loader.loadClass("net.belvetor.common.util.BrowserOpener").getField("opened").get(null);
    }

    /** A plug-in folder with one archive holding the manifest. */
    public static File pluginFolder(String sManifest) throws Exception
    {
        File dir = Files.createTempDirectory("mbat-plugins").toFile();
        // The archive holds plugin.xml at its root.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "plugin.zip"))))
        {
            zip.putNextEntry(new ZipEntry("plugin.xml"));
            zip.write(sManifest.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /** The folder of the test workspace plug-in. */
    public static synchronized File testWorkspacePlugins() throws Exception
    {
        if (s_testWorkspacePlugins == null)
            s_testWorkspacePlugins = pluginFolder(TEST_WORKSPACE_MANIFEST);
        return s_testWorkspacePlugins;
    }

    /**
     * Adds the test workspace, enabled, with one enabled tool plugin "ToolTest", to the
     * configuration under home (made with its defaults if there is none), as an earlier start that
     * found them would have.
     */
    public static void knowTestWorkspace(File home) throws Exception
    {
        knowWorkspace(home, "test.workspace@WorkspaceTest", "Test Workspace", plugin("test.tool@ToolTest", "Test Tool"));
    }

    /**
     * Adds the workspace (its extension's unique id, its id the part after the '@'), enabled, with
     * these plug-ins, to the configuration under home (made with its defaults if there is none), as
     * an earlier start that found them would have.
     */
    public static void knowWorkspace(File home, String sUniqueID, String sDisplayName, Plugin... plugins) throws Exception
    {
        JManagerConfig config = readConfig(home);
        Workspace workspace = new Workspace();
        // The id is the part after '@', e.g. "test.workspace@WorkspaceTest" gives "WorkspaceTest".
        // Without '@', indexOf gives -1 and the whole string becomes the id.
        workspace.id = sUniqueID.substring(sUniqueID.indexOf('@') + 1);
        workspace.uniqueID = sUniqueID;
        workspace.displayname = sDisplayName;
        workspace.enabled = true;
        for (Plugin plugin : plugins)
            workspace.addPlugin(plugin);
        config.getWorkspaces().add(workspace);
        // Written under home, since readConfig pointed user.home there.
        config.saveConfig();
    }

    /** An enabled plug-in of a workspace's configuration: its extension's unique id, its id the part after the '@'. */
    public static Plugin plugin(String sUniqueID, String sDisplayName)
    {
        Plugin plugin = new Plugin();
        plugin.id = sUniqueID.substring(sUniqueID.indexOf('@') + 1);
        plugin.uniqueID = sUniqueID;
        plugin.displayname = sDisplayName;
        plugin.enabled = true;
        return plugin;
    }

    /** Enabled plug-ins of these unique ids, each named by its id. */
    public static Plugin[] plugins(String... uniqueIDs)
    {
        Plugin[] plugins = new Plugin[uniqueIDs.length];
        for (int i = 0; i < uniqueIDs.length; i++)
            plugins[i] = plugin(uniqueIDs[i], uniqueIDs[i].substring(uniqueIDs[i].indexOf('@') + 1));
        return plugins;
    }

    /** The configuration under home as a start reads it (written with its defaults if there is none). */
    public static JManagerConfig readConfig(File home) throws Exception
    {
        // user.home is left pointing at home afterwards.
        System.setProperty("user.home", home.getPath());
        Field instance = JManagerConfig.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        // Cleared before the call, so getInstance reads the configuration under this home instead
        // of a cached one. Cleared after, so the next read does the same.
        instance.set(null, null);
        JManagerConfig config = JManagerConfig.getInstance();
        instance.set(null, null);
        return config;
    }

    /** The value of the field, declared in the object's class or one above it, whatever its access. */
    public static Object field(Object target, String sName) throws Exception
    {
        // Walks up from the runtime class. A field declared lower hides one of the same name
        // declared above it.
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

    /** Makes one of the program's objects. */
    public Object make(String sClass, Object... args) throws Exception
    {
        // The first public constructor with this count and compatible arguments is used. When
        // several fit, the order of getConstructors decides, which is unspecified.
        for (Constructor<?> constructor : loader.loadClass(sClass).getConstructors())
        {
            if (constructor.getParameterCount() == args.length && accepts(constructor.getParameterTypes(), args))
                return constructor.newInstance(args);
        }
        throw new NoSuchMethodException(sClass);
    }

    /** Calls a public static method of the program. */
    public Object call(String sClass, String sMethod, Object... args) throws Exception
    {
        // Loaded through this run's loader, so the static state is this run's.
        return invokeOn(loader.loadClass(sClass), null, sMethod, args);
    }

    /** Calls a public method of one of the program's objects. */
    public Object invoke(Object target, String sMethod, Object... args) throws Exception
    {
        return invokeOn(target.getClass(), target, sMethod, args);
    }

    private static Object invokeOn(Class<?> cls, Object target, String sMethod, Object... args) throws Exception
    {
        for (Method method : cls.getMethods())
        {
            if (method.getName().equals(sMethod) && method.getParameterCount() == args.length
                && accepts(method.getParameterTypes(), args))
            {
                try
                {
                    return method.invoke(target, args);
                }
                catch (InvocationTargetException e)
                {
                    // The program's exception is rethrown as it was thrown. An Error stays
                    // wrapped.
                    if (e.getCause() instanceof Exception)
                        throw (Exception) e.getCause();
                    throw e;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + sMethod);
    }

    private static boolean accepts(Class<?>[] types, Object[] args)
    {
        for (int i = 0; i < types.length; i++)
        {
            // A null fits any parameter here. A primitive parameter is not checked, so a mismatch
            // there fails in invoke.
            if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i]))
                return false;
        }
        return true;
    }

    /** The menu item at the path of texts from the menu bar, e.g. "File", "Save", "Cart". */
    public JMenuItem menuItem(String... path)
    {
        // The first path text is looked up among the menu bar's items, each later one among the
        // menu found before it.
        Component[] components = frame.getJMenuBar().getComponents();
        JMenuItem item = null;
        for (String sText : path)
        {
            item = null;
            for (Component component : components)
            {
                // When several items have the same text, the last one wins.
                if (component instanceof JMenuItem && sText.equals(((JMenuItem) component).getText()))
                    item = (JMenuItem) component;
            }
            if (item == null)
                throw new AssertionError("no menu item " + sText);
            if (item instanceof JMenu)
                components = ((JMenu) item).getMenuComponents();
        }
        return item;
    }

    /** Chooses the menu item and waits until its action is done. */
    public void choose(String... path) throws Exception
    {
        // Waits on the event thread, so for an item opening a modal dialog it would not return
        // until the dialog closed.
        click(menuItem(path));
    }

    /** Chooses the menu item without waiting, for items that open a modal dialog. */
    public void chooseLater(String... path)
    {
        final JMenuItem item = menuItem(path);
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                item.doClick(0);
            }
        });
    }

    /** Waits up to 10 s for a showing dialog with this title. */
    public static Dialog dialog(String sTitle) throws Exception
    {
        // 100 polls of 100 ms make the 10 s.
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof Dialog && window.isShowing() && sTitle.equals(((Dialog) window).getTitle()))
                    return (Dialog) window;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + sTitle);
    }

    /** Waits up to 10 s for a showing dialog holding a component of the class with the name (any if null). */
    public static <T extends Component> T inDialog(Class<T> cls, String sName) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof Dialog && window.isShowing())
                {
                    T found = find(window, cls, sName);
                    if (found != null)
                        return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + cls.getSimpleName() + " " + sName);
    }

    /** The first button under the container with this text. */
    public static AbstractButton button(Container container, String sText)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof AbstractButton && sText.equals(((AbstractButton) component).getText()))
                return (AbstractButton) component;
            if (component instanceof Container)
            {
                AbstractButton found = button((Container) component, sText);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Clicks the button and waits until its action is done. */
    public static void click(final AbstractButton button) throws Exception
    {
        onEdt(new Callable<Object>() {
            public Object call()
            {
                // A press time of 0, so the click returns at once.
                button.doClick(0);
                return null;
            }
        });
    }

    /** The first component under the container that has the class (by simple name) and name. */
    public static <T extends Component> T find(Container container, Class<T> cls, String sName)
    {
        for (Component component : container.getComponents())
        {
            // Depth first: a component's children are searched before its next sibling.
            if (cls.isInstance(component) && (sName == null || sName.equals(component.getName())))
                return cls.cast(component);
            if (component instanceof Container)
            {
                T found = find((Container) component, cls, sName);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Whether the modal dialog's wait has begun (always, for a dialog that is not modal); called on
     * the event thread, which then pumps inside the wait. A modal dialog hidden before its wait
     * begins leaves the thread that showed it waiting for good.
     */
    public static boolean modalWaitBegun(Dialog dialog)
    {
        // A modal show pumps events through WaitDispatchSupport, so finding it on the event
        // thread's stack means a wait has begun.
        return !dialog.isModal() || Arrays.stream(Thread.currentThread().getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith("java.awt.WaitDispatchSupport"));
    }

    /**
     * Must not be called on the event thread, where invokeAndWait throws an Error.
     */
    public static <T> T onEdt(final Callable<T> callable) throws Exception
    {
        // A list, so a null result still counts as the one element get(0) reads.
        final List<Object> result = new Vector<Object>();
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                try
                {
                    result.add(callable.call());
                }
                catch (Exception e)
                {
                    // Any exception, checked or not, is rethrown on the calling thread. An Error
                    // escapes the task and arrives wrapped by invokeAndWait.
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null)
            throw failure[0];
        @SuppressWarnings("unchecked")
        T value = (T) result.get(0);
        return value;
    }

    public void close() throws Exception
    {
        onEdt(new Callable<Object>() {
            public Object call()
            {
                // The frame is disposed before the loader closes. After close, classes of this run
                // that were not yet loaded can no longer be loaded.
                frame.dispose();
                return null;
            }
        });
        loader.close();
    }
}
