/*
 * Runs the gensatentrez plug-in's keyword search against the E-utilities replacement. It checks
 * the images, their annotations and thumbnail links, and the error messages for a search with no
 * record and for an unreachable server. The private search helper loads a fresh source from the
 * plug-in folder on each call, with the given base URL.
 */
package net.belvetor.mbat.plugins.search.gensatentrez;

import static net.belvetor.mbat.plugins.search.SourcesReplacement.annotation;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.keywords;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.objects;
import static org.junit.Assert.*;

import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;

import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.plugins.search.SourcesReplacement;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;

import org.junit.Rule;
import org.junit.Test;

/** The GENSAT at NCBI source's keyword search, run by the search against the replacement of the E-utilities. */
public class DataSourceGensatEntrezTest
{
    @Rule
    public SourcesReplacement sources = new SourcesReplacement();

    private SearchEvent search(String sBaseURL, String sKeywords) throws Exception
    {
        return SourcesReplacement.search(SourcesReplacement.source("src/main/plugins/search/gensatentrez", sBaseURL), SEARCHSUBWORKSPACE_TYPE.KEYWORD,
            keywords(sKeywords));
    }

    @Test
    public void keywordSearchGivesImages() throws Exception
    {
        // These keywords are expected to give two images, the first for Calb1 and the second for
        // Calb2.
        Vector<mbAnnotatedObject> images = objects(search(sources.url("/entrez/eutils/"), "calb Cerebellum"), DATATYPE.IMAGE2D);
        assertEquals(2, images.size());
        GensatImage image = (GensatImage) images.get(0);
        assertEquals("GensatNCBI_101", image.getImageName());
        assertEquals("Calb1", annotation(image, "GeneSymbol"));
        assertEquals("sagittal", annotation(image, "Sectioning"));
        assertEquals(6, image.getAnnotations().size());
        assertEquals("Calb2", annotation(images.get(1), "GeneSymbol"));

        // The thumbnail link still names the NCBI host; only its path and query are replayed
        // against the replacement below.
        String thumbnail = image.getImageURLList().get(Image2D.URL_TYPES.THUMBNAILURL);
        assertEquals("http://www.ncbi.nlm.nih.gov/projects/gensat/gensat_img.cgi?id=101&mode=icon&action=image", thumbnail);
        // the image the link names, as the replacement of that host serves it
        assertEquals(64, ImageIO.read(new URL(sources.url(new URL(thumbnail).getFile()))).getWidth());
    }

    @Test
    public void noRecordAndAnUnreachableServerGiveErrors() throws Exception
    {
        // A search with no record ends as SEARCH_ERROR with a "No record found." message, not as
        // an empty result.
        SearchEvent event = search(sources.url("/entrez/eutils/"), "calb striatum");
        assertEquals(SearchEvent.EVENT_TYPE.SEARCH_ERROR, event.getEventType());
        assertEquals("Error occurs when connecting to Gensat(Entrez) database: No record found.",
            event.getSourceResult().getException().getMessage());

        // An address with nothing listening refuses the connection; only the message is checked
        // here.
        event = search(SourcesReplacement.deadURL("/entrez/eutils/"), "calb");
        assertEquals("Error occurs when connecting to Gensat(Entrez) database: Connection refused",
            event.getSourceResult().getException().getMessage());
    }
}
