package org.taltenor.mbat.plugins.viewer;

import static net.belvetor.mbat.applicationNEW.ProgramRun.onEdt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.workspace.Viewer;
import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;
import zenlaLix.JControlPanel;
import zenlaLix.JControlPanelLayers;

/**
 * The viewer client's window (net.belvetor.mbat.viewer.client.Main: the Viewer with its Controls)
 * with the packed layer plug-ins of plugins/viewer and ~ in a folder of its own; layers are added
 * as the Controls' "+" button adds them.
 */
class ViewerHost {
    final File home;
    /**
     * Both properties are kept so that close() can restore them after the constructor has
     * overwritten them.
     */
    final String oldHome = System.getProperty("user.home");
    final String oldMenuBar = System.getProperty("NO_MENUBAR");
    JFrame frame;
    Viewer viewer;

    ViewerHost() throws Exception {
        // The program's home goes to a new temporary folder, so each host starts in a folder of
        // its own.
        home = Files.createTempDirectory("mbat-home").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("NO_MENUBAR", "NO_MENUBAR");
        mbManagerPlugin.getInstance().registerPluginsByDirectory(new File("plugins/viewer"));
        // Swing components are built and shown on the event thread. onEdt hands back the
        // callable's value, hence the return null.
        onEdt(() -> {
            frame = new JFrame("Comparison Workspace");
            viewer = new Viewer("WorkspaceViewer");
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(viewer.getComponentMain(), BorderLayout.CENTER);
            panel.add(viewer.getComponentControl(), BorderLayout.EAST);
            frame.getContentPane().add(panel);
            frame.setSize(1024, 768);
            frame.setVisible(true);
            return null;
        });
        // The constructor returns only once the viewer has both its viewports, or it throws an
        // AssertionError after 20 s.
        waitFor(() -> viewer.getViewports().size() == 2);
    }

    void close() throws Exception {
        // The frame is disposed on the event thread before the properties are set back.
        onEdt(() -> {
            frame.dispose();
            return null;
        });
        System.setProperty("user.home", oldHome);
        // NO_MENUBAR is cleared only when it had no value before the host set it.
        if (oldMenuBar == null)
            System.clearProperty("NO_MENUBAR");
    }

    /** Chooses the plug-in in the "+" button's menu, clicks the button and waits for its new layer. */
    dlLayer addLayer(String sPlugin) throws Exception {
        // Layers are added to, and read back from, the first viewport only.
        dlGLViewport viewport = viewer.getViewports().firstElement();
        // The count is taken before the click, so the wait ends on the new layer, which is then
        // taken as the last one.
        int nBefore = viewport.getLayers().size();
        onEdt(() -> {
            JControlPanelLayers layers = JControlPanel.getControlPanelLayers();
            Enumeration<AbstractButton> items = layers.getButtonGroupAdd().getElements();
            while (items.hasMoreElements()) {
                AbstractButton item = items.nextElement();
                // The text must match exactly. With no matching item, the earlier selection stays
                // as it was.
                if (item.getText().equals(sPlugin))
                    item.setSelected(true);
            }
            // a click on the button part (doClick opens the split button's menu)
            for (ActionListener listener : layers.getButtonAdd().getActionListeners())
                listener.actionPerformed(new ActionEvent(layers.getButtonAdd(), ActionEvent.ACTION_PERFORMED, "+"));
            return null;
        });
        waitFor(() -> viewport.getLayers().size() > nBefore);
        return viewport.getLayers().lastElement();
    }

    /** Polls the condition on the event thread for up to 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked on the event thread, where the viewer's state changes. It is
        // checked before the deadline, so a condition that turns true at the last poll still
        // passes.
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * The showing dialog with this title (null for none), after up to 20 s, once its modal wait has
     * begun (the event thread pumps for it): one closed before would leave the thread that shows it
     * waiting for good.
     */
    static Dialog dialog(String sTitle) throws Exception {
        // The result lives in a one-element array because the lambda can only capture effectively
        // final locals.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Objects.equals lets a null title match a dialog without a title. When several
            // dialogs match, the last one in Window.getWindows() wins.
            for (Window window : Window.getWindows())
                if (window instanceof Dialog && window.isShowing() && java.util.Objects.equals(sTitle, ((Dialog) window).getTitle()))
                    found[0] = (Dialog) window;
            return found[0] != null && ProgramRun.modalWaitBegun(found[0]);
        });
        return found[0];
    }
}
