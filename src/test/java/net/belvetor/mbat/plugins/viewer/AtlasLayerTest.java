package net.belvetor.mbat.plugins.viewer;

import static net.belvetor.mbat.applicationNEW.ProgramRun.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.plugins.search.SourcesReplacement;
import net.belvetor.mbat.plugins.workspace.ViewerFixture;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * An atlas of the Atlas editor in the Viewer workspace of the main program, as a 3D atlas layer:
 * its volumes and label sets switched, the label colours, background and mask through the layer's
 * controls, and its hierarchies docked as graph views whose selection selects the labels; and an
 * ABA image series of the search opened from the cart as an ABA layer.
 */
public class AtlasLayerTest extends ViewerFixture
{
    @ClassRule
    public static SourcesReplacement sources = new SourcesReplacement();

    @BeforeClass
    public static void start() throws Exception
    {
        File home = tmp.newFolder();
        knowViewerWorkspace(home, "image3d@Image3D", "image3datlas@Image3DAtlas", "largevolumeatlas@LargeVolumeAtlas", "aba@ABA");
        startViewer(home);
    }

    /** An ILF hierarchy of two labels under a third, with their colours. */
    private static File hierarchy(String sName, int nParent, int nFirst, int nSecond) throws Exception
    {
        File file = new File(tmp.getRoot(), sName);
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<milf><structure>\n"
            + "<label id=\"" + nParent + "\" name=\"Brain\" color=\"#808080\">\n"
            + " <label id=\"" + nFirst + "\" name=\"Forebrain\" color=\"#c04040\"/>\n"
            + " <label id=\"" + nSecond + "\" name=\"Hindbrain\" color=\"#4040c0\"/>\n"
            + "</label></structure></milf>\n");
        return file;
    }

    /** An atlas of the volumes and (label volume, hierarchy) pairs, as the Atlas editor saves it. */
    private static File atlas(String sName, File[] volumes, File... labels) throws Exception
    {
        StringBuilder xml = new StringBuilder("<atlas><creator>test</creator>");
        for (File volume : volumes)
            xml.append("<volume src=\"").append(volume.getPath()).append("\"/>");
        for (int i = 0; i < labels.length; i += 2)
            xml.append("<labelHierarchy name=\"set").append(i).append("\" labels=\"").append(labels[i].getPath())
               .append("\" hierarchy=\"").append(labels[i + 1].getPath()).append("\" alpha=\"0.5\"/>");
        xml.append("<coordinateSystemTransformation description=\"mm\"><rowX>0.5 0 0 -3</rowX><rowY>0 0.5 0 0</rowY>"
            + "<rowZ>0 0 0.5 0</rowZ></coordinateSystemTransformation></atlas>");
        File file = new File(tmp.getRoot(), sName);
        Files.writeString(file.toPath(), xml);
        return file;
    }

    private static void select(final JComboBox<?> combo, final int nIndex) throws Exception
    {
        ProgramRun.onEdt(() -> {
            combo.setSelectedIndex(nIndex);
            return null;
        });
    }

    /** The RGBA of the label value in the layer's transfer function (0..255 each). */
    private static int[] labelColour(Object layer, int nLevel) throws Exception
    {
        Object canvas = s_run.call("zenlaLix.JViewportManager", "getCanvas");
        Object gl = invoke(canvas, "getGL");
        Object transferFunction = invoke(field(layer, "m_layerImage2DLabeled"), "getTransferFunction");
        byte[] pData = new byte[4];
        invoke(transferFunction, "getLevel", gl, nLevel, pData);
        return new int[] { pData[0] & 0xff, pData[1] & 0xff, pData[2] & 0xff, pData[3] & 0xff };
    }

    /** The event the view's graph viewer sends when a node is selected (0x1) or deselected (0x10). */
    private static void fromViewer(Object viewerListener, Object view, int nID, int nNode) throws Exception
    {
        Class<?> eventClass = s_run.loader.loadClass("net.belvetor.mbat.graphViewer.mbGraphEvent");
        s_run.loader.loadClass("net.belvetor.mbat.graphViewer.mbGraphListener").getMethod("onEvent", eventClass)
            .invoke(viewerListener, s_run.make(eventClass.getName(), view, nID, nNode));
    }

    private static boolean frameHidden(String sKey) throws Exception
    {
        return (Boolean) invoke(s_run.call("net.belvetor.mbat.docking.mbManagerDocking", "getInstance"), "isFrameHidden", sKey);
    }

    @Test
    public void atlasOpensAsA3DAtlasLayerAndSwitchesVolumeAndLabelSet() throws Exception
    {
        File[] volumes = { stack("t1.tif", (x, y, z) -> 10 * x + z), stack("t2.tif", (x, y, z) -> 200 - 10 * x) };
        File regions = stack("regions.tif", (x, y, z) -> x < 4 ? 2 : x < 8 ? 3 : 0);
        File lobes = stack("lobes.tif", (x, y, z) -> x < 6 ? 11 : 12);
        Object layer = open("3D Atlas", atlas("brain.atlas", volumes, regions, hierarchy("regions.ilf", 1, 2, 3),
                                              lobes, hierarchy("lobes.ilf", 10, 11, 12)));
        assertEquals("JLayerImage3DAtlas", layer.getClass().getSimpleName());
        assertEquals("brain.atlas", invoke(layer, "getName"));
        frame();
        // the atlas transformation maps voxels to its coordinates
        float[] pMatrix = (float[]) invoke(layer, "getCoordinateSystemTransform");
        assertEquals(0.5f, pMatrix[0], 0);
        assertEquals(-3f, pMatrix[12], 0);
        assertEquals("mm", invoke(layer, "getCoordinateSystemDescription"));
        // the active label set's hierarchy is docked and shown, the other docked and hidden
        assertFalse(frameHidden("regions.ilf"));
        assertTrue(frameHidden("lobes.ilf"));

        final Object gui = gui(layer);
        // on the second plane of the first axis, the second volume is switched to on every axis
        ProgramRun.onEdt(() -> invoke(invoke(gui, "getSliderSpinnerImages"), "setValue", 2));
        assertEquals(1, invoke(layer, "getTextureIndex", 0));
        JComboBox<?> volumeCombo = (JComboBox<?>) field(gui, "m_comboboxVolumeSrc");
        assertEquals(2, volumeCombo.getItemCount());
        select(volumeCombo, 1);
        for (int nAxis = 0; nAxis < 3; nAxis++)
            assertEquals(1, invoke(layer, "getVirtualTextureIndex", nAxis));
        assertEquals("t2.tif", invoke(invoke(layer, "getImagePlus"), "getTitle"));
        frame();

        // a selection in the first label set is cleared by the switch to the second, whose view shows
        Object first = invoke(layer, "getActiveLabelHierarchy");
        ((List<Integer>) invoke(first, "getSelectedLabels")).add(2);
        select((JComboBox<?>) field(gui, "m_comboboxLabelHierarchy"), 1);
        assertTrue(((List<?>) invoke(first, "getSelectedLabels")).isEmpty());
        assertEquals("lobes.ilf", invoke(invoke(layer, "getActiveLabelHierarchy"), "getFileName"));
        assertFalse(frameHidden("lobes.ilf"));
        frame();
        // the second set's colours at its opacity; the first set's labels are no longer coloured
        assertEquals(java.util.Arrays.asList(0xc0, 0x40, 0x40, 128), asList(labelColour(layer, 11)));
        assertEquals(java.util.Arrays.asList(255, 255, 255, 255), asList(labelColour(layer, 2)));

        // a panel made anew for the layer, as for a layer restored from a workspace, leaves its
        // volume and label set as they are
        ProgramRun.onEdt(() -> invoke(layer, "createLayerGUIFactory"));
        assertEquals(1, invoke(layer, "getVirtualTextureIndex", 0));
        assertEquals("lobes.ilf", invoke(invoke(layer, "getActiveLabelHierarchy"), "getFileName"));
    }

    private static List<Integer> asList(int[] p)
    {
        return java.util.Arrays.asList(p[0], p[1], p[2], p[3]);
    }

    @Test
    public void labelOpacityBackgroundMaskAndSelectionFromTheGraphView() throws Exception
    {
        File[] volumes = { stack("brain.tif", (x, y, z) -> 5 * x) };
        File labels = stack("cortex.tif", (x, y, z) -> x < 5 ? 21 : 22);
        final Object layer = open("3D Atlas", atlas("cortex.atlas", volumes, labels, hierarchy("cortex.ilf", 20, 21, 22)));
        final Object gui = gui(layer);
        // a single volume and label set leave nothing to choose
        assertFalse(((JComboBox<?>) field(gui, "m_comboboxVolumeSrc")).isEnabled());
        assertFalse(((JComboBox<?>) field(gui, "m_comboboxLabelHierarchy")).isEnabled());
        assertEquals(50, ((javax.swing.JSlider) invoke(invoke(gui, "getSliderSpinnerLabelAlpha"), "getSlider")).getValue());

        ProgramRun.onEdt(() -> invoke(invoke(gui, "getSliderSpinnerLabelAlpha"), "setValue", 20));
        assertEquals(0.2f, (Float) invoke(layer, "getLabelAlpha"), 1e-6);
        frame();
        assertEquals(asList(new int[] { 0x40, 0x40, 0xc0, 51 }), asList(labelColour(layer, 22)));

        // the background colour keeps the mask's alpha; unmasking makes it transparent
        final AbstractButton colour = (AbstractButton) field(gui, "m_buttonBackgroundColor");
        SwingUtilities.invokeLater(() -> colour.doClick(0));
        final JColorChooser chooser = ProgramRun.inDialog(JColorChooser.class, null);
        ProgramRun.onEdt(() -> {
            chooser.setColor(new Color(10, 20, 30));
            ProgramRun.button(SwingUtilities.getWindowAncestor(chooser), "OK").doClick(0);
            return null;
        });
        ProgramRun.onEdt(() -> null);
        assertEquals(new Color(10, 20, 30, 255), invoke(layer, "getBackgroundLabelColor"));
        frame();
        assertEquals(asList(new int[] { 10, 20, 30, 255 }), asList(labelColour(layer, 0)));
        ProgramRun.click((AbstractButton) invoke(gui, "getCheckBoxMask"));
        frame();
        assertEquals(asList(new int[] { 10, 20, 30, 0 }), asList(labelColour(layer, 0)));

        // a node selected in the docked view selects its label, drawn opaque
        Object graph = invoke(invoke(layer, "getActiveLabelHierarchy"), "getHierarchy");
        Object view = invoke(s_run.call("net.belvetor.mbat.graphViewer.mbManagerGraph", "getInstance"), "getVisualizationPanel", graph);
        Object viewerListener = field(view, "m_viewerListener");
        fromViewer(viewerListener, view, 0x101, 21);
        assertEquals(java.util.Arrays.asList(21), invoke(invoke(layer, "getActiveLabelHierarchy"), "getSelectedLabels"));
        frame();
        assertEquals(255, labelColour(layer, 21)[3]);
        assertEquals(51, labelColour(layer, 22)[3]);
        fromViewer(viewerListener, view, 0x10, 21);
        assertTrue(((List<?>) invoke(invoke(layer, "getActiveLabelHierarchy"), "getSelectedLabels")).isEmpty());
    }

    @Test
    public void atlasOfVolumesOnlyOpensAsALargeVolumeAtlas() throws Exception
    {
        File[] volumes = { stack("a.tif", (x, y, z) -> x), stack("b.tif", (x, y, z) -> z) };
        Object layer = open("Large Volume Atlas", atlas("volumes.atlas", volumes));
        assertEquals("LargeVolumeAtlas", layer.getClass().getSimpleName());
        frame();
        assertEquals(null, invoke(layer, "getActiveLabelHierarchy"));
        select((JComboBox<?>) field(gui(layer), "m_comboboxVolumeSrc"), 1);
        assertEquals("b.tif", invoke(invoke(layer, "getImagePlus"), "getTitle"));
        frame();
    }

    /** The ABA source's image series of a gene, found as the Search workspace finds it (in the program). */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object abaImageSeries(String sGene) throws Exception
    {
        String sHelper = SourcesReplacement.class.getName();
        Object ds = s_run.call(sHelper, "source", "src/main/plugins/search/aba", sources.url(""));
        Class<?> paramClass = s_run.loader.loadClass("net.belvetor.mbat.search.metadata.SearchParam");
        Object param = s_run.make(paramClass.getName(), -1, "gene_symbol", "Gene symbol");
        invoke(param, "setValue", sGene, false);
        Object params = java.lang.reflect.Array.newInstance(paramClass, 1);
        java.lang.reflect.Array.set(params, 0, param);
        Class type = s_run.loader.loadClass("net.belvetor.mbat.workspace.SearchMediator$SEARCHSUBWORKSPACE_TYPE");
        Object event = s_run.call(sHelper, "search", ds, Enum.valueOf(type, "QUERYTERMS"), params);
        Class dataType = s_run.loader.loadClass("net.belvetor.mbat.core.datatypes.mbQueryResult$DATATYPE");
        return ((List<?>) s_run.call(sHelper, "objects", event, Enum.valueOf(dataType, "IMAGE2D_SERIES"))).get(0);
    }

    @Test
    public void abaImageSeriesOpensFromTheCartAsAnABALayer() throws Exception
    {
        final Object series = abaImageSeries("calb1");
        final Object cart = s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance");
        ProgramRun.onEdt(() -> invoke(cart, "onEvent", s_run.make("net.belvetor.mbat.cart.mbCartEvent", "test", 0, series)));
        final javax.swing.JTable table = ProgramRun.find((java.awt.Container) invoke(cart, "getMainPanel"), javax.swing.JTable.class, null);
        ProgramRun.onEdt(() -> {
            table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
            return null;
        });
        AbstractButton openABA = null;
        for (AbstractButton item : java.util.Collections.list(((javax.swing.ButtonGroup) invoke(cart, "getButtonGroupOpen")).getElements()))
            if ("Open ABA".equals(item.getText()))
                openABA = item;
        int nLayers = layers().size();
        ProgramRun.click(openABA);
        for (int i = 0; i < 100 && layers().size() <= nLayers; i++)
            Thread.sleep(100);
        final Object layer = layers().get(nLayers);
        assertEquals("ABA", layer.getClass().getSimpleName());
        java.util.Map<?, ?> synchronizedLayers = (java.util.Map<?, ?>) invoke(layer, "getSynchronizedLayers");
        // one layer per image type; the atlas and Nissl plates come from the replacement (the ISH and
        // expression images from mouse.brain-map.org, which only a hosts file points here)
        assertEquals("[ATLAS, NISSL, EXPRESSION, CELL]", synchronizedLayers.keySet().toString());
        Object atlasLayer = synchronizedLayers.values().iterator().next();
        assertEquals(2, invoke(atlasLayer, "getTextureNum"));
        assertEquals("Calb1 coronal 100 (Allen Brain Atlas)", invoke(layer, "getName"));
        frame();
        // the progress window of the load goes once the series are loaded
        java.awt.Window progress = (java.awt.Window) field(s_run.call("net.belvetor.io.mbProgressBar", "getInstance"), "m_dialog");
        for (int i = 0; i < 50 && progress.isVisible(); i++)
            Thread.sleep(100);
        assertFalse(progress.isVisible());

        // the Atlas panel's opacity, and the layouts
        final Object gui = gui(layer);
        ProgramRun.onEdt(() -> invoke(field(gui, "opacityAtlas"), "setValue", 30));
        assertEquals(0.3f, (Float) invoke(atlasLayer, "getOpacity"), 1e-6);
        ProgramRun.click(ProgramRun.button((java.awt.Container) field(gui, "m_panelLayout"), "Grid"));
        assertEquals("GRID", String.valueOf(invoke(layer, "getView")));
        frame();

        // Show ARA on graph viewer docks the ARA hierarchy, unchecking removes it
        AbstractButton showARA = ProgramRun.button((java.awt.Container) field(gui, "m_panelAtlas"), "Show ARA on graph viewer");
        ProgramRun.click(showARA);
        Object graph = invoke(invoke(layer, "getABAHierarchy"), "getGraph");
        assertEquals("Isocortex", invoke(invoke(graph, "getGraphNodeForId", "315"), "getName"));
        assertFalse(frameHidden("ARA.ilf"));
        ProgramRun.click(showARA);
        assertTrue(frameHidden("ARA.ilf"));
    }
}
