/*
 * Checks the GENSAT source against the shared replacement server. A query-term search by structure
 * and age must give genes, gene expressions and image series, with the images of a series kept per
 * section and image type. A gene with no match must give neither an error nor objects. The class
 * rules keep one replacement server for both tests, and names turns a list of objects into their
 * names in order.
 */
package net.belvetor.mbat.plugins.search.gensat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.plugins.search.soap.SourceServersRule;
import net.belvetor.mbat.search.UMDReplacement;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;

import org.junit.ClassRule;
import org.junit.Test;

/** GENSAT searched by query terms against its replacement. */
public class GensatSearchTest {
	@ClassRule
	public static UMDReplacement umd = new UMDReplacement();
	@ClassRule
	public static SourceServersRule servers = new SourceServersRule();

	private static DataSourceGensat gensat() throws Exception {
		// The manifest's localhost:8081 address is moved to the replacement's actual port by the
		// rule.
		return servers.source(new DataSourceGensat(), "GENSAT", "http://localhost:8081/axis/GensatFullSource.jws");
	}

	private static List<String> names(List<mbAnnotatedObject> objects) {
		List<String> names = new ArrayList<String>();
		for (mbAnnotatedObject object : objects)
			names.add(object.getName());
		return names;
	}

	/** Each gene, expression and series once, each image with its own annotations. */
	@Test
	public void queryTermsGiveGenesExpressionsAndImageSeries() throws Exception {
		SourceResult result = SourceServersRule.search(SEARCHSUBWORKSPACE_TYPE.QUERYTERMS, gensat(),
				SourceServersRule.param("tissue_structure", "CEREBELLUM"),
				SourceServersRule.param("developmental stage_age", "P7"));
		assertNull(result.getException());
		Map<DATATYPE, Vector<mbAnnotatedObject>> objects = SourceServersRule.objects(result);
		// Each list must hold every name once and in this order, so a duplicate or a change of
		// order fails these assertions.
		assertEquals(Arrays.asList("calb1", "pcp2"), names(objects.get(DATATYPE.GENE)));
		assertEquals(Arrays.asList("P7-calb1-Cerebellum", "P7-pcp2-Cerebellum"), names(objects.get(DATATYPE.GENE_EXPRESSION)));
		Vector<mbAnnotatedObject> series = objects.get(DATATYPE.IMAGE2D_SERIES);
		assertEquals(2, series.size());
		GensatImageSeries calb1 = (GensatImageSeries) series.get(0);
		assertEquals("5501", calb1.getId());
		assertEquals(Image2DSeries.PLANE_ORIENTATION.CORONAL, calb1.getPlane());

		// getImg2DTypeMap is indexed by position, so get(1) is the series' second section; each
		// section maps an image type to its image.
		HashMap<Image2DSeries.IMAGE_TYPE, Image2D> second = calb1.getImg2DTypeMap().get(1);
		Image2D cell = second.get(Image2DSeries.IMAGE_TYPE.CELL);
		// The cell image carries 8 annotations while the Nissl image of the same section carries
		// 14, so each image type has its own annotations.
		assertEquals(8, cell.getAnnotations().size());
		assertEquals("Calb1 P7 coronal 98", cell.getAnnotation("Image Name").getData());
		assertEquals("P7_ATLAS_98.jpg", second.get(Image2DSeries.IMAGE_TYPE.ATLAS).getName());
		assertEquals(14, second.get(Image2DSeries.IMAGE_TYPE.NISSL).getAnnotations().size());
	}

	@Test
	public void geneThatMatchesNothingGivesNoResult() throws Exception {
		SourceResult result = SourceServersRule.search(SEARCHSUBWORKSPACE_TYPE.QUERYTERMS, gensat(),
				SourceServersRule.param("gene_symbol", "Nosuchgene"));
		assertNull(result.getException());
		// No match is not an error; the map of objects by type is empty.
		assertTrue(SourceServersRule.objects(result).isEmpty());
	}
}
