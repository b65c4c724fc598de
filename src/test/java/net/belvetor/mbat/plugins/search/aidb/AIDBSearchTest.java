/*
 * Runs the AIDB source through SourceServersRule's query-term search and checks the volumes it
 * returns, or the error it reports. The metadata and server rules are class rules, so both tests
 * share one setup. aidb() builds a new source for each test, with the servlet folder the plug-in
 * is given.
 */
package net.belvetor.mbat.plugins.search.aidb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Volume3D;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.plugins.search.soap.SourceServersRule;
import net.belvetor.mbat.search.UMDReplacement;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;

import org.junit.ClassRule;
import org.junit.Test;

/** AIDB searched by query terms, with the servlet folder the plug-in is given, against the replacement. */
public class AIDBSearchTest {
	@ClassRule
	public static UMDReplacement umd = new UMDReplacement();
	@ClassRule
	public static SourceServersRule servers = new SourceServersRule();

	private static DataSourceAIDB aidb() throws Exception {
		// The rule sets up the new source under the name AIDB with this servlet folder.
		return servers.source(new DataSourceAIDB(), "AIDB", "http://localhost:8081/AIDBServlets");
	}

	@Test
	public void queryTermsGiveVolumes() throws Exception {
		SourceResult result = SourceServersRule.search(SEARCHSUBWORKSPACE_TYPE.QUERYTERMS, aidb(),
				SourceServersRule.param("tissue_structure", "Cerebellum"), SourceServersRule.param("gender", "Male"));
		// A successful search leaves the result's exception null.
		assertNull(result.getException());
		Vector<mbAnnotatedObject> volumes = SourceServersRule.objects(result).get(DATATYPE.VOLUME3D);
		// The volumes are taken from the VOLUME3D entry of the result's objects by data type. The
		// first one must be MID_203.
		assertEquals(Arrays.asList("MID_203"), Arrays.asList(volumes.get(0).getName()));
		AIDBVolume volume = (AIDBVolume) volumes.get(0);
		// Both the reconstruction and thumbnail URLs are read from the volume's map of URL types.
		assertEquals(Arrays.asList("http://aidb.example/recon/203.nii"), volume.getHashmapURLs().get(Volume3D.URL_TYPES.VOL3D));
		assertEquals(Arrays.asList("http://aidb.example/img/203_thumb.jpg"), volume.getHashmapURLs().get(Volume3D.URL_TYPES.THUMBNAIL));
	}

	/** A term AIDB cannot search is reported, not dropped with the terms after it. */
	@Test
	public void unsupportedTermIsAnError() throws Exception {
		// probe_id comes before tissue_structure here. The search must fail with an exception
		// instead of silently skipping the unsupported term and the terms after it.
		SourceResult result = SourceServersRule.search(SEARCHSUBWORKSPACE_TYPE.QUERYTERMS, aidb(),
				SourceServersRule.param("probe_id", "1415670_at"), SourceServersRule.param("tissue_structure", "Cerebellum"));
		assertEquals("Some query terms not searchable in AIDB", result.getException().getMessage());
	}
}
