/*
 * Builds the ABA source from its shipped manifest, with its base URL set to the replacement
 * server, and runs query-term searches through SourcesReplacement.search. The tests check the
 * image series, annotations, per-structure expression, section image URLs and thumbnails a search
 * yields, and how the species, sex, strain and tissue terms narrow the series. They also check
 * that an unknown gene gives an empty result while an unreachable server gives an error event.
 * Query terms come from the metadata replacement's param groups, so both rules must be active.
 * Each test builds its own source.
 */
package net.belvetor.mbat.plugins.search.aba;

import static net.belvetor.mbat.plugins.search.SourcesReplacement.annotation;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.objects;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.search;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.term;
import static org.junit.Assert.*;

import java.awt.MediaTracker;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries.IMAGE_TYPE;
import net.belvetor.mbat.core.datatypes.Structure;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.plugins.search.SourcesReplacement;
import net.belvetor.mbat.search.UMDReplacement;
import net.belvetor.mbat.search.dataengine.mbDataSourceBase;
import net.belvetor.mbat.search.gui.result.SelectableAnnotatedObject;
import net.belvetor.mbat.search.gui.result.ThumbnailPanel;
import net.belvetor.mbat.search.gui.result.ThumbnailRetriever;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;

import org.junit.Rule;
import org.junit.Test;

/** The ABA source's query-term search, run by the search against the replacement of brain-map.org. */
public class DataSourceABATest
{
    /**
     * The umd rule is needed because term() looks up params in UMD.getSearchParamGroups.
     */
    @Rule
    public UMDReplacement umd = new UMDReplacement();
    @Rule
    public SourcesReplacement sources = new SourcesReplacement();

    /**
     * Fixes the search kind to query terms for every search in this class.
     */
    private static SearchEvent search(mbDataSourceBase aba, SearchParam... params) throws Exception
    {
        return SourcesReplacement.search(aba, SEARCHSUBWORKSPACE_TYPE.QUERYTERMS, params);
    }

    /** Image series by id, with their gene symbol, sex and strain. */
    private static TreeMap<String, String> series(SearchEvent event)
    {
        // A TreeMap sorts the ids as strings, so toString is stable. For example, 100, 101, 102,
        // 110 and 130 print in that order whatever order the result had.
        TreeMap<String, String> series = new TreeMap<String, String>();
        for (mbAnnotatedObject object : objects(event, DATATYPE.IMAGE2D_SERIES))
            series.put(((ABAImageSeries) object).getId(), annotation(object, "Gene") + " " + annotation(object, "Sex")
                + " " + annotation(object, "Strain"));
        return series;
    }

    @Test
    public void geneSearchGivesImageSeriesWithGeneExpressionAndThumbnails() throws Exception
    {
        mbDataSourceBase aba = SourcesReplacement.source("src/main/plugins/search/aba", sources.url(""));
        SearchEvent event = search(aba, term("gene_symbol", "calb1"), term("species", "Mouse"));
        // The lower-case symbol still yields the three Calb1 series.
        assertEquals("{100=Calb1 M C57BL/6J, 101=Calb1 F C57BL/6J, 102=Calb1 M BALB/c}", series(event).toString());

        ABAImageSeries first = (ABAImageSeries) objects(event, DATATYPE.IMAGE2D_SERIES).get(0);
        assertEquals("calbindin 1", annotation(first, "Gene Name"));
        assertEquals("coronal", annotation(first, "Plane"));
        assertEquals("Calb1", first.getGeneInfo().getName());
        assertEquals("http://www.informatics.jax.org/searches/accession_report.cgi?id=88248", annotation(first.getGeneInfo(), "mgi"));
        // the gene's expression per structure
        assertEquals("[Hippocampal region, Cerebellum, Isocortex]", annotation(first, "Area"));
        Vector<Double> expression = new Vector<Double>();
        // Each list entry maps structures to expression. The averages come out in the same order
        // as the Area annotation: 0.41, 0.72, 0.2.
        for (HashMap<Structure, GeneExpression> map : first.getStructureExpression())
            for (GeneExpression geneExpression : map.values())
                expression.add(geneExpression.getAvgDensity());
        assertEquals("[0.41, 0.72, 0.2]", expression.toString());

        // two sections, each with its cell, expression, atlas and Nissl image
        assertEquals(2, first.getImg2DTypeMap().size());
        HashMap<IMAGE_TYPE, Image2D> section = first.getImg2DTypeMap().get(0);
        // The cell image URL is built on the base URL given to the source. The expression URL
        // below is an absolute one that the base URL does not change.
        assertEquals(sources.url("/aba/api/image?mime=2&zoom=0&path=/Calb1/100/1001.jpg"),
            section.get(IMAGE_TYPE.CELL).getImageURLList().get(Image2D.URL_TYPES.THUMBNAILURL));
        assertEquals("http://mouse.brain-map.org/ImageWeb/GetImage?imageId=1001&zoom=0&size=max&imgType=express",
            section.get(IMAGE_TYPE.EXPRESSION).getImageURLList().get(Image2D.URL_TYPES.THUMBNAILURL));
        // The atlas and Nissl URLs differ only in the Annotated or Nissl folder name.
        String atlas = sources.url("/aba/api/image?mime=2&zoom=0&path=/atlas/coronal/Annotated/coronal_050.jpg");
        assertEquals(atlas, section.get(IMAGE_TYPE.ATLAS).getImageURLList().get(Image2D.URL_TYPES.THUMBNAILURL));
        assertEquals(atlas.replace("Annotated", "Nissl"),
            section.get(IMAGE_TYPE.NISSL).getImageURLList().get(Image2D.URL_TYPES.THUMBNAILURL));

        // the result table's thumbnails: each series' first cell image, fetched from the server
        Vector<SelectableAnnotatedObject> rows = new Vector<SelectableAnnotatedObject>();
        for (mbAnnotatedObject object : objects(event, DATATYPE.IMAGE2D_SERIES))
            rows.add(new SelectableAnnotatedObject(object));
        ThumbnailRetriever thumbnails = new ThumbnailRetriever(rows);
        // run() is called on the test thread, so every thumbnail has been fetched when it returns.
        thumbnails.run();
        for (int i = 0; i < rows.size(); i++)
        {
            // Component 0 of the tooltip is the ThumbnailPanel, and component 1 of that panel is
            // the label holding the icon. A complete load with a width of 40 shows that the image
            // came from the server.
            ThumbnailPanel panel = (ThumbnailPanel) thumbnails.getToolTip(i).getComponent(0);
            ImageIcon icon = (ImageIcon) ((JLabel) panel.getComponent(1)).getIcon();
            assertEquals(MediaTracker.COMPLETE, icon.getImageLoadStatus());
            assertEquals(40, icon.getIconWidth());
        }

        // a second search of the same source still finds the atlas plates
        event = search(aba, term("gene_symbol", "Pvalb"));
        section = ((ABAImageSeries) objects(event, DATATYPE.IMAGE2D_SERIES).get(0)).getImg2DTypeMap().get(0);
        assertEquals(sources.url("/aba/api/image?mime=2&zoom=0&path=/atlas/sagittal/Annotated/sagittal_005.jpg"),
            section.get(IMAGE_TYPE.ATLAS).getImageURLList().get(Image2D.URL_TYPES.THUMBNAILURL));
    }

    @Test
    public void speciesSexStrainAndTissueFilterTheSeries() throws Exception
    {
        mbDataSourceBase aba = SourcesReplacement.source("src/main/plugins/search/aba", sources.url(""));
        // Calb2 has no cerebellum, 101 is female, 102 of another strain, CALB1 human
        SearchEvent event = search(aba, term("gene_symbol", "Calb"), term("species", "Mouse"), term("gender", "Male"),
            term("strains", "C57BL/6J"), term("tissue_structure", "Cerebellum"));
        assertEquals("{100=Calb1 M C57BL/6J}", series(event).toString());
        ABAImageSeries series = (ABAImageSeries) objects(event, DATATYPE.IMAGE2D_SERIES).get(0);
        assertEquals("[Cerebellum]", annotation(series, "Area"));

        // without the species: the human gene too
        assertEquals("{100=Calb1 M C57BL/6J, 102=Calb1 M BALB/c, 110=Calb2 M C57BL/6J, 130=CALB1 M H0351}",
            series(search(aba, term("gene_symbol", "Calb"), term("gender", "Male"))).toString());

        // any tissue: every structure of the genes
        SearchParam anyTissue = new SearchParam(30, "tissue_structure", "Anatomical Area", 2);
        anyTissue.setValue("any", false);
        event = search(aba, term("gene_symbol", "Calb"), term("species", "Mouse"), term("strains", "C57BL/6J"), anyTissue);
        assertEquals("{100=Calb1 M C57BL/6J, 101=Calb1 F C57BL/6J, 110=Calb2 M C57BL/6J}", series(event).toString());
        // The third series in result order has expression for two structures, since any tissue
        // keeps all of them.
        assertEquals(2, ((ABAImageSeries) objects(event, DATATYPE.IMAGE2D_SERIES).get(2)).getStructureExpression().size());
    }

    @Test
    public void unknownGeneGivesNoSeriesAndAnUnreachableServerAnError() throws Exception
    {
        SearchEvent event = search(SourcesReplacement.source("src/main/plugins/search/aba", sources.url("")), term("gene_symbol", "Nosuchgene"));
        // An unknown gene is a normal result with no series, not an error.
        assertEquals(SearchEvent.EVENT_TYPE.SEARCH_RESULT, event.getEventType());
        assertEquals(0, objects(event, DATATYPE.IMAGE2D_SERIES).size());

        event = search(SourcesReplacement.source("src/main/plugins/search/aba", SourcesReplacement.deadURL("")), term("gene_symbol", "Calb1"));
        assertEquals(SearchEvent.EVENT_TYPE.SEARCH_ERROR, event.getEventType());
        // Only the connection fails, so the result's exception carries the plain socket message.
        assertEquals("Connection refused", event.getSourceResult().getException().getMessage());
    }
}
