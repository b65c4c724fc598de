/*
 * Checks the CCDB source against the shared replacement server. A query-term search must return
 * the two matching images with their annotations and URLs. A keyword without a match must end
 * without an error and with no objects. Both rules are class rules, so one replacement server
 * serves both tests.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.plugins.search.soap.SourceServersRule;
import net.belvetor.mbat.search.UMDReplacement;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;

import org.junit.ClassRule;
import org.junit.Test;

/** CCDB searched by query terms and by a keyword that matches nothing, against its replacement. */
public class CCDBSearchTest {
	@ClassRule
	public static UMDReplacement umd = new UMDReplacement();
	@ClassRule
	public static SourceServersRule servers = new SourceServersRule();

	private static DataSourceCCDB ccdb() throws Exception {
		// The manifest address names localhost:8081; the rule rewrites it to the port its server
		// actually took.
		return servers.source(new DataSourceCCDB(), "CCDB", "http://localhost:8081/CCDB2DWS/SearchAndGet2DImages_v1_2Service");
	}

	@Test
	public void queryTermsGiveTheMatchingImages() throws Exception {
		SourceResult result = SourceServersRule.search(SEARCHSUBWORKSPACE_TYPE.QUERYTERMS, ccdb(),
				SourceServersRule.param("tissue_structure", "Cerebellum"), SourceServersRule.param("experimental type", "Cell Fills"));
		assertNull(result.getException());
		Vector<mbAnnotatedObject> images = SourceServersRule.objects(result).get(DATATYPE.IMAGE2D);
		// Image order matters here: the first image is the one whose annotations and URLs are
		// checked next.
		assertEquals(Arrays.asList("MID_3801", "MID_3802"),
				Arrays.asList(((Image2D) images.get(0)).getImageID(), ((Image2D) images.get(1)).getImageID()));
		CCDBImage image = (CCDBImage) images.get(0);
		assertEquals("cerebellum", image.getAnnotation("Tissue").getData());
		assertEquals("Purkinje cell", image.getAnnotation("Cell Type").getData());
		assertEquals("http://ccdb.example/images/3801_thumb.jpg", image.getThumbnailURL());
		assertEquals("http://ccdb.example/images/3801.jpg", image.getFullImageURL());
	}

	@Test
	public void keywordWithoutMatchGivesNoResult() throws Exception {
		SourceResult result = SourceServersRule.search(SEARCHSUBWORKSPACE_TYPE.KEYWORD, ccdb(),
				SourceServersRule.param("keywords", "zebrafish"));
		// No match is not an error: the exception stays null and the map of objects by type is
		// empty.
		assertNull(result.getException());
		assertTrue(SourceServersRule.objects(result).isEmpty());
	}
}
