package org.taltenor.mbat.plugins.viewer;

import static net.belvetor.mbat.applicationNEW.ProgramRun.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.mbl.MBLServer;
import stubs.taltenor.TaltenorServer;

/**
 * Taltenor and MBL layers added in the viewer and driven through their controls. Taltenor layers
 * log in to the replacement of the Taltenor server through their server panel; what one shows is
 * its slice buffer (BGRA rows, as the server sends them), checked against the demo atlas's volumes
 * (48 x 32 x 40 voxels, the knife offset in units of half the x size). MBL layers reach the
 * replacement of the Mouse Brain Library at the catalog's fixed address through the JVM's HTTP
 * proxy setting; its section images are enlarged 4 times.
 */
public class RemoteLayersTest {
    static final int X = 48, Y = 32, Z = 40;
    static TaltenorServer server;
    static MBLServer mblServer;
    static String oldProxyHost, oldProxyPort;
    static ViewerHost host;
    static byte[] nissl, expression;
    static short[] labels;

    @BeforeClass
    public static void start() throws Exception {
        server = new TaltenorServer(0, 0, new File("stubs/data/taltenor"));
        mblServer = new MBLServer(0, new File("stubs/data/mbl/sets.xml"));
        oldProxyHost = System.getProperty("http.proxyHost");
        oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mblServer.getPort()));
        host = new ViewerHost();
        nissl = read("demo/nissl.raw.gz");
        expression = read("demo/expression.raw.gz");
        labels = new short[X * Y * Z];
        ByteBuffer.wrap(read("demo/labels.raw.gz")).asShortBuffer().get(labels);
    }

    @AfterClass
    public static void stop() throws Exception {
        host.close();
        server.close();
        mblServer.close();
        restore("http.proxyHost", oldProxyHost);
        restore("http.proxyPort", oldProxyPort);
    }

    static void restore(String sKey, String sValue) {
        if (sValue == null)
            System.clearProperty(sKey);
        else
            System.setProperty(sKey, sValue);
    }

    static byte[] read(String sFile) throws IOException {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(new File("stubs/data/taltenor", sFile).toPath()))) {
            return in.readAllBytes();
        }
    }

    /**
     * A new Taltenor layer logged in to the server that ~/.mbat/plugins/mbViewer/Taltenor/servers.xml
     * lists, with the atlas of this line in the server's list (-1: a click below the last name).
     */
    static Taltenor login(int nAtlasLine) throws Exception {
        File dir = new File(host.home, ".mbat/plugins/mbViewer/Taltenor");
        dir.mkdirs();
        Files.writeString(new File(dir, "servers.xml").toPath(), "<java><object class=\"java.util.ArrayList\"><void method=\"add\">"
            + "<object class=\"org.taltenor.mbat.plugins.viewer.TaltenorServerID\"><void property=\"serverName\"><string>localhost</string></void>"
            + "<void property=\"binaryPort\"><int>" + server.getAcpPort() + "</int></void><void property=\"xmlPort\"><int>"
            + server.getXmlPort() + "</int></void></object></void></object></java>");
        Taltenor layer = (Taltenor) host.addLayer("Taltenor");
        TaltenorUI ui = ui(layer);
        onEdt(() -> {
            ui.serverBox.setSelectedItem("localhost");
            ui.loginButton.doClick();
            return null;
        });
        AtlasSelectionDialog choose = (AtlasSelectionDialog) ViewerHost.dialog("Select a dataset to view:");
        onEdt(() -> {
            choose.nameList.setCaretPosition(nAtlasLine < 0 ? choose.nameList.getDocument().getLength()
                : choose.nameList.getLineStartOffset(nAtlasLine));
            choose.nameList.dispatchEvent(new MouseEvent(choose.nameList, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            choose.ok.dispatchEvent(new MouseEvent(choose.ok, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            return null;
        });
        ViewerHost.waitFor(() -> layer.isConnected() && layer.didTexInit);
        return layer;
    }

    static TaltenorUI ui(Taltenor layer) {
        return (TaltenorUI) layer.createLayerGUIFactory();
    }

    /** Waits until the layer's slice shows, at each pixel, the colour the function gives (0 for black). */
    static void waitForSlice(Taltenor layer, int nWidth, int nRows, PixelRule rule) throws Exception {
        int nStride = 4 * (1 + nWidth / 4);
        String[] last = new String[1];
        try {
            ViewerHost.waitFor(() -> {
                ByteBuffer buffer = layer.activeBuff;
                if (buffer == null || buffer.capacity() < 4 * nStride * nRows)
                    return false;
                byte[] bgra = buffer.array().clone();
                for (int v = 0; v < nRows; v++) {
                    for (int h = 0; h < nWidth; h++) {
                        int i = 4 * (v * nStride + h);
                        int rgb = (bgra[i + 2] & 0xff) << 16 | (bgra[i + 1] & 0xff) << 8 | (bgra[i] & 0xff);
                        if (rgb != rule.rgb(h, v)) {
                            last[0] = "pixel " + h + "," + v + ": " + Integer.toHexString(rgb) + " instead of " + Integer.toHexString(rule.rgb(h, v));
                            return false;
                        }
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError(last[0]);
        }
    }

    interface PixelRule {
        int rgb(int h, int v);
    }

    static int voxel(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < X && y < Y && z < Z ? x + X * (y + Y * z) : -1;
    }

    /** The Nissl channel in grey at the voxel; black outside the volume. */
    static int grey(int voxel) {
        return voxel < 0 ? 0 : 0x010101 * (nissl[voxel] & 0xff);
    }

    static void spin(JComboBox<?> box, Object item) throws Exception {
        onEdt(() -> {
            box.setSelectedItem(item);
            return null;
        });
    }

    static void set(JDoubleSliderSpinner control, double value) throws Exception {
        onEdt(() -> {
            control.getSpinner().setValue(value);
            return null;
        });
    }

    static void click(AbstractButton button) throws Exception {
        ProgramRun.click(button);
    }

    /** Clicks the button, whose colour dialog comes up, and chooses the colour there. */
    static void chooseColour(AbstractButton button, Color colour) throws Exception {
        onEdt(() -> {
            javax.swing.SwingUtilities.invokeLater(button::doClick);
            return null;
        });
        Dialog dialog = ViewerHost.dialog("Choose a color:");
        onEdt(() -> {
            ProgramRun.find(dialog, JColorChooser.class, null).setColor(colour);
            ProgramRun.button(dialog, "OK").doClick();
            return null;
        });
        onEdt(() -> null); // the button's action goes on once the dialog is closed
    }

    /**
     * Chooses the item in the box, ticks the box that shows it, gives it the colour, and waits until
     * the slice shows what the rule gives.
     */
    static void showInColour(Taltenor layer, JComboBox<?> box, Object item, AbstractButton show, AbstractButton colourButton,
                             Color colour, PixelRule rule) throws Exception {
        spin(box, item);
        click(show);
        chooseColour(colourButton, colour);
        waitForSlice(layer, X, Y, rule);
    }

    /**
     * Login with the server of servers.xml, the atlas chosen in the list, a slice along each axis
     * at a knife moved along it, the knife turned, zoom in and out, then logout.
     */
    @Test
    public void sliceAtlasAlongEachAxisMoveTurnAndZoomTheKnife() throws Exception {
        Taltenor layer = login(0);
        TaltenorUI ui = ui(layer);
        assertEquals("localhost - Mouse demo", layer.getName());

        // coronal (the first axis): x across, y down, z at the knife
        set(ui.knifePosition, 0.1);
        System.out.println("DEBUG offset " + layer.knifeOffset + " " + ui.knifePosition.getSpinner().getValue()+ " " + ((javax.swing.SpinnerNumberModel)ui.knifePosition.getSpinner().getModel()).getMaximum());
        waitForSlice(layer, X, Y, (h, v) -> grey(voxel(h, v, 22)));
        click(ui.sliceSagittal);
        set(ui.knifePosition, 0.1);
        waitForSlice(layer, Z, Y, (h, v) -> grey(voxel(26, v, h)));
        click(ui.sliceHorizontal);
        set(ui.knifePosition, 0.1);
        waitForSlice(layer, X, Z, (h, v) -> grey(voxel(h, 18, v)));

        // coronal again, the knife turned a quarter about z: row v shows x = v + 8 and column h shows y = 39 - h
        click(ui.sliceCoronal);
        set(ui.knifePosition, 0.1);
        set(ui.knifeZAxis, 90);
        waitForSlice(layer, X, Y, (h, v) -> grey(voxel(v + 8, 39 - h, 22)));
        // turned about y, the status bar's atlas coordinates are those of the turned knife
        set(ui.knifeZAxis, 0);
        set(ui.knifeYAxis, 30);
        assertEquals("Atlas space: (  0.217, -0.250,  0.225)", layer.getAtlasCoord(30, 10));
        click(ui.knifeReset);
        waitForSlice(layer, X, Y, (h, v) -> grey(voxel(h, v, 20)));

        // zoom 2 in and 3 out about the slice's centre
        onEdt(() -> {
            ui.zoomControl.getSpinner().setValue(2);
            return null;
        });
        waitForSlice(layer, X, Y, (h, v) -> grey(voxel((int) Math.floor(24 + (h - 23.5) / 2), (int) Math.floor(16 + (v - 15.5) / 2), 20)));
        onEdt(() -> {
            ui.zoomControl.getSpinner().setValue(-3);
            return null;
        });
        waitForSlice(layer, X, Y, (h, v) -> grey(voxel((int) Math.floor(24 + (h - 23.5) * 3), (int) Math.floor(16 + (v - 15.5) * 3), 20)));

        click(ui.loginButton);
        assertFalse(layer.isConnected());
        assertEquals("Login", ui.loginButton.getText());
        assertEquals("No labels", ((LabelBean) ui.labelsBox.getItemAt(0)).abbr);
    }

    /**
     * Labels drawn over the slice, all hidden but one coloured anew, dimmed; the expression channel
     * shown in a colour of its own; the transforms the server gives read in the status bar.
     */
    @Test
    public void labelsChannelsAndTransforms() throws Exception {
        Taltenor layer = login(0);
        TaltenorUI ui = ui(layer);
        // the hippocampus alone, red, half over the Nissl grey
        click(ui.drawLabels);
        spin(ui.labelsBox, ui.labelsBox.getItemAt(ui.labelsBox.getItemCount() - 1)); // Select None
        LabelBean hip = (LabelBean) ui.labelsBox.getItemAt(1);
        assertEquals("HIP", hip.abbr);
        showInColour(layer, ui.labelsBox, hip, ui.showLabels, ui.labelColor, Color.RED, (h, v) -> {
            int g = nissl[voxel(h, v, 20)] & 0xff;
            return labels[voxel(h, v, 20)] == 2 ? blend(g, 0xff0000, 0.5) : 0x010101 * g;
        });
        click(ui.dimLabels);
        waitForSlice(layer, X, Y, (h, v) -> {
            int g = nissl[voxel(h, v, 20)] & 0xff;
            return labels[voxel(h, v, 20)] == 2 ? blend(g, 0xff0000, 0.25) : 0x010101 * g;
        });
        click(ui.drawLabels);

        // Expression in blue, added to the white Nissl channel
        ChannelBean expr = (ChannelBean) ui.channelsBox.getItemAt(1);
        assertEquals("Expression", expr.name);
        showInColour(layer, ui.channelsBox, expr, ui.showChannels, ui.channelColor, Color.BLUE, (h, v) -> {
            int g = nissl[voxel(h, v, 20)] & 0xff;
            return 0x010100 * g + Math.min(255, g + (expression[voxel(h, v, 20)] & 0xff));
        });

        // the "Voxel" transform maps atlas space back onto the volume's voxels
        ViewerHost.waitFor(() -> ui.transformsBox.getItemCount() == 2);
        spin(ui.transformsBox, "Voxel");
        assertEquals("Voxel: ( 10.000,  5.000, 20.000)", layer.getMappedCoord(10, 5));
        click(ui.loginButton);
        // logged out, the atlas's transforms are gone with its labels and channels
        ViewerHost.waitFor(() -> !layer.isConnected());
        assertEquals("[none available]", onEdt(() -> items(ui.transformsBox).toString()));
    }

    static int blend(int g, int rgb, double mix) {
        int result = 0;
        for (int shift = 16; shift >= 0; shift -= 8)
            result |= (int) Math.min(255, Math.round((1 - mix) * g + mix * (rgb >> shift & 0xff))) << shift;
        return result;
    }

    /**
     * All of the 200 labels of the parcel atlas, the last in the list (chosen by a click below it),
     * shown again after none: the update spans packets.
     */
    @Test
    public void manyLabelsShownAgainAfterNone() throws Exception {
        Taltenor layer = login(-1);
        TaltenorUI ui = ui(layer);
        assertEquals("localhost - Mouse parcels", layer.getName());
        click(ui.drawLabels);
        ViewerHost.waitFor(() -> ui.labelsBox.getItemCount() == 203);
        int n = 203;
        spin(ui.labelsBox, ui.labelsBox.getItemAt(n - 1)); // Select None
        waitForSlice(layer, X, Y, (h, v) -> grey(voxel(h, v, 20)));
        spin(ui.labelsBox, ui.labelsBox.getItemAt(n - 2)); // Select All
        short[] parcels = new short[X * Y * Z];
        ByteBuffer.wrap(read("parcels/labels.raw.gz")).asShortBuffer().get(parcels);
        waitForSlice(layer, X, Y, (h, v) -> {
            int vox = voxel(h, v, 20);
            int label = parcels[vox];
            return label == 0 ? grey(vox) : blend(nissl[vox] & 0xff, ((LabelBean) ui.labelsBox.getItemAt(label - 1)).color.getRGB() & 0xffffff, 0.5);
        });
        click(ui.loginButton);
    }

    /** A port nothing listens on: the message the layer has, and the layer stays logged out. */
    @Test
    public void wrongPortGivesTheMessage() throws Exception {
        int nPort;
        try (ServerSocket free = new ServerSocket(0)) {
            nPort = free.getLocalPort();
        }
        Taltenor layer = (Taltenor) host.addLayer("Taltenor");
        TaltenorUI ui = ui(layer);
        onEdt(() -> {
            ui.serverBox.setSelectedItem("localhost");
            ui.binPortText.setText(String.valueOf(nPort));
            ui.loginButton.doClick();
            return null;
        });
        Dialog message = ViewerHost.dialog("Message");
        JOptionPane pane = ProgramRun.find(message, JOptionPane.class, null);
        assertEquals("Can not connect to the server:\nlocalhost", pane.getMessage());
        onEdt(() -> {
            message.dispose();
            return null;
        });
        assertFalse(layer.isConnected());
        assertTrue(ui.loginButton.getText().equals("Login"));
    }

    /** A server that closes the link it has just taken: the layer's connection ends and closes its socket. */
    @Test
    public void linkClosedByTheServerEndsTheConnection() throws Exception {
        try (ServerSocket closing = new ServerSocket(0)) {
            closing.setSoTimeout(20000);
            Taltenor layer = (Taltenor) host.addLayer("Taltenor");
            TaltenorUI ui = ui(layer);
            onEdt(() -> {
                ui.serverBox.setSelectedItem("localhost");
                ui.binPortText.setText(String.valueOf(closing.getLocalPort()));
                ui.loginButton.doClick();
                return null;
            });
            closing.accept().close();
            ViewerHost.waitFor(() -> !layer.bin.itsSocket.isOpen());
        }
    }

    /** A transforms reply that comes in two parts is read whole, then parsed. */
    @Test
    public void transformsReplyInTwoPartsIsReadWhole() throws Exception {
        try (ServerSocket xmlServer = new ServerSocket(0)) {
            Taltenor layer = (Taltenor) host.addLayer("Taltenor");
            ui(layer);
            ServerConnectionXML xml = new ServerConnectionXML(new InetSocketAddress("localhost", xmlServer.getLocalPort()), layer);
            xml.requestTransforms("demo");
            Thread worker = new Thread(xml);
            worker.setDaemon(true);
            worker.start();
            try (Socket link = xmlServer.accept()) {
                link.getInputStream().read(new byte[4096]);
                OutputStream out = link.getOutputStream();
                out.write("<?xml version=\"1.0\"?><response><transform name=\"Voxel\"><forward>1 0 0 0".getBytes());
                out.flush();
                Thread.sleep(300);
                out.write(" 0 1 0 0 0 0 1 0</forward></transform></response>".getBytes());
                out.flush();
                ViewerHost.waitFor(() -> Arrays.asList(layer.getTransforms()).contains("Voxel"));
            }
        }
    }

    /** A new MBL layer showing the set chosen in its Set ID box, with the contours of its section. */
    static MBL mbl(int nSet) throws Exception {
        MBL layer = (MBL) host.addLayer("MBL");
        MBLUI ui = (MBLUI) layer.createLayerGUIFactory();
        spin(ui.celloidinBox, nSet);
        ViewerHost.waitFor(() -> layer.itsImage != null && ui.contourBox.getItemCount() > 1);
        return layer;
    }

    static void section(MBL layer, int n) throws Exception {
        onEdt(() -> {
            ((MBLUI) layer.createLayerGUIFactory()).frameControl.getSpinner().setValue(n);
            return null;
        });
    }

    /** Waits until the layer's image is the coronal Nissl section at z, 4 pixels a voxel, dorsal side up. */
    static void waitForSection(MBL layer, int z) throws Exception {
        ViewerHost.waitFor(() -> {
            java.awt.image.Raster image = layer.itsImage.getRaster();
            if (image.getWidth() != 4 * X || image.getHeight() != 4 * Y)
                return false;
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    if (image.getSample(x, y, 0) != (nissl[voxel(x / 4, Y - 1 - y / 4, z)] & 0xff))
                        return false;
            return true;
        });
    }

    static java.util.List<Object> items(JComboBox<?> box) {
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++)
            items.add(box.getItemAt(i));
        return items;
    }

    /**
     * A coronal set of 9 sections, section n at knife offset (2n+1)/9 · 40/48 − 40/48 and z =
     * (2n+1)·40/18; the layer steps through them from the largest offset down (step k shows
     * section 8 − k). It opens at the middle one, steps to the next and to the first; the
     * hippocampus contour shown and coloured keeps its state from section to section.
     */
    @Test
    public void mblSetSectionsAndContours() throws Exception {
        MBL layer = mbl(1051);
        MBLUI ui = (MBLUI) layer.createLayerGUIFactory();
        assertEquals("Mouse Brain Library: 1051", layer.getName());
        assertEquals(4, ui.getFrameID());
        waitForSection(layer, 20);

        spin(ui.contourBox, "Hippocampus");
        chooseColour(ui.contourColor, Color.BLUE);
        assertTrue(layer.getContourState("Hippocampus") && ui.isShowingContours());
        assertEquals(Color.BLUE, layer.getContourColor("Hippocampus"));

        section(layer, 3);
        waitForSection(layer, 24);
        ViewerHost.waitFor(() -> items(ui.contourBox).contains("Hippocampus") && layer.sectionContours.containsKey("Hippocampus"));
        assertTrue(layer.getContourState("Hippocampus"));
        assertEquals(Color.BLUE, layer.getContourColor("Hippocampus"));
        assertEquals("Section 3", layer.getSectionID());

        section(layer, 0);
        waitForSection(layer, 37);
        ViewerHost.waitFor(() -> layer.sectionContours.isEmpty() && items(ui.contourBox).size() == 1);
        assertEquals(0, ui.getFrameID());
    }

    /**
     * A Taltenor layer and an MBL layer linked from the MBL layer's co-navigation menu: a section
     * chosen in the MBL layer moves the Taltenor knife to it, and the Taltenor knife moved brings
     * up the MBL section it falls in, with that section's contours.
     */
    @Test
    public void linkedTaltenorAndMBLMoveTogether() throws Exception {
        Taltenor taltenor = login(0);
        TaltenorUI tui = ui(taltenor);
        MBL layer = mbl(1051);
        MBLUI ui = (MBLUI) layer.createLayerGUIFactory();
        onEdt(() -> {
            ui.updateValues(false);
            for (java.awt.Component item : ui.coNavPopup.getComponents())
                if (item instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) item).getText().equals(taltenor.getPluginName()))
                    ((javax.swing.JMenuItem) item).doClick();
            return null;
        });
        assertTrue(layer.linkedPlugins.contains(taltenor) && taltenor.linkedPlugins.contains(layer));
        // the Taltenor layer's menu lists the MBL layer added after it, ticked
        assertTrue(onEdt(() -> {
            for (java.awt.Component item : tui.coNavPopup.getComponents())
                if (item instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) item).getText().equals(layer.getPluginName())
                    && ((javax.swing.JMenuItem) item).isSelected())
                    return true;
            return false;
        }));

        // the set's step 6 is section 2 at offset 5/9 · 40/48 − 40/48 = −0.370370, z = 11
        section(layer, 6);
        waitForSlice(taltenor, X, Y, (h, v) -> grey(voxel(h, v, 11)));
        assertEquals(-0.370370, taltenor.getKnifeOffset(), 1e-9);
        assertEquals(-0.370370, (Double) tui.knifePosition.getSpinner().getValue(), 1e-9);

        // offset −0.5 falls in the slab of section 1 (z = 6), where the cortex and brainstem are cut
        set(tui.knifePosition, -0.5);
        ViewerHost.waitFor(() -> ui.getFrameID() == 7);
        waitForSection(layer, 6);
        ViewerHost.waitFor(() -> layer.sectionContours.keySet().toString().equals("[Brainstem, Brainstem (2), Cortex]"));

        // logging out asks to unlink the session from the others first
        onEdt(() -> {
            javax.swing.SwingUtilities.invokeLater(tui.loginButton::doClick);
            return null;
        });
        Dialog confirm = ViewerHost.dialog(null);
        onEdt(() -> {
            ProgramRun.button(confirm, "Yes").doClick();
            return null;
        });
        ViewerHost.waitFor(() -> !taltenor.isConnected());
        assertFalse(layer.linkedPlugins.contains(taltenor) || taltenor.linkedPlugins.contains(layer));
    }
}
