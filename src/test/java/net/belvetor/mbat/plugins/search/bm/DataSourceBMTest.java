/*
 * Runs the bm plug-in's query-term search through the shared replacement helpers and checks the
 * probes it returns: their IDs, their annotations and their per-column structure expressions. Each
 * test builds a fresh source for a base URL with the private search helper, then takes the objects
 * of one data type from the event. The structures helper turns a probe's structures into one
 * compact string, so a single assertion covers areas, average density and annotation count. Both
 * rules are instance rules, so each test method gets its own replacements.
 */
package net.belvetor.mbat.plugins.search.bm;

import static net.belvetor.mbat.plugins.search.SourcesReplacement.annotation;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.objects;
import static net.belvetor.mbat.plugins.search.SourcesReplacement.term;
import static org.junit.Assert.*;

import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Structure;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult.DATATYPE;
import net.belvetor.mbat.plugins.search.SourcesReplacement;
import net.belvetor.mbat.search.UMDReplacement;
import net.belvetor.mbat.search.dataengine.mbDataSourceBase;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;

import org.junit.Rule;
import org.junit.Test;

/** The BIRN microarray source's query-term search, run by the search against the replacement of its probe service. */
public class DataSourceBMTest
{
    @Rule
    public UMDReplacement umd = new UMDReplacement();
    @Rule
    public SourcesReplacement sources = new SourcesReplacement();

    /**
     * Loads the source from the plug-in folder with the given base URL, so the same helper serves
     * both the replacement's address and the unreachable one.
     */
    private SearchEvent search(String sBaseURL, SearchParam... params) throws Exception
    {
        mbDataSourceBase bm = SourcesReplacement.source("src/main/plugins/search/bm", sBaseURL);
        return SourcesReplacement.search(bm, SEARCHSUBWORKSPACE_TYPE.QUERYTERMS, params);
    }

    /** Each structure of the probe: its areas, its value and the annotations it carries. */
    private static String structures(BMProbe probe)
    {
        StringBuilder text = new StringBuilder();
        // Every structure of the probe is cast to BMStructureGeneExpression; a structure of any
        // other class fails the test with a ClassCastException.
        for (Structure structure : probe.getStructureExpression())
        {
            BMStructureGeneExpression expression = (BMStructureGeneExpression) structure;
            Vector<String> areas = new Vector<String>();
            // Only annotations named Area are collected, in their order; the count appended
            // afterwards is of all annotations, not just the areas.
            for (Annotation annotation : expression.getAnnotations())
                if (annotation.getName().equals("Area"))
                    areas.add(String.valueOf(annotation.getData()));
            // Example: a column with areas hippocampus and CA1, average density 8.5 and 10
            // annotations gives "[hippocampus, CA1]=8.5 10;", since a Vector prints as a
            // bracketed, comma-separated list.
            text.append(areas).append('=').append(expression.getGeneExpresion().getAvgDensity())
                .append(' ').append(expression.getAnnotations().size()).append(';');
        }
        return text.toString();
    }

    @Test
    public void probesWithTheirStructuresAndValues() throws Exception
    {
        // The three terms together are expected to match exactly one probe.
        SearchEvent event = search(sources.url("/bmdb/probes?"), term("gene_symbol", "Calb1"), term("species", "Mouse"),
            term("tissue_structure", "Hippocampus"));
        Vector<mbAnnotatedObject> probes = objects(event, DATATYPE.PROBE);
        assertEquals(1, probes.size());
        BMProbe probe = (BMProbe) probes.get(0);
        assertEquals("1415670_at", probe.getProbeID());
        assertEquals("7_Hippocampus BXD M430", annotation(probe, "Project Name"));
        assertEquals("hippocampus", annotation(probe, "Tissue"));
        assertEquals("Calb1", annotation(probe, "Gene"));
        assertEquals("Mus musculus", annotation(probe, "Species"));
        // the hippocampus column (with the implied CA1) only; its 7 subject fields, 2 areas and the analysis
        assertEquals("[hippocampus, CA1]=8.5 10;", structures(probe));

        // males of both Calb genes; each column's structure has its own areas
        event = search(sources.url("/bmdb/probes?"), term("gene_symbol", "Calb"), term("gender", "Male"));
        probes = objects(event, DATATYPE.PROBE);
        assertEquals(2, probes.size());
        // The two probes come back in a fixed order; the first holds one structure per tissue
        // column, and its Tissue annotation joins both tissues with a comma.
        assertEquals("[hippocampus, CA1]=8.5 10;[cerebellum]=10.2 9;", structures((BMProbe) probes.get(0)));
        assertEquals("hippocampus,cerebellum", annotation(probes.get(0), "Tissue"));
        assertEquals("1415674_a_at", ((BMProbe) probes.get(1)).getProbeID());
        assertEquals("[hippocampus]=7.3 9;", structures((BMProbe) probes.get(1)));
    }

    @Test
    public void noProbeGivesNoResultAndAnUnreachableServerAnError() throws Exception
    {
        // A term that matches nothing still ends as SEARCH_RESULT, not as an error, with no data
        // types in the source result.
        SearchEvent event = search(sources.url("/bmdb/probes?"), term("gene_symbol", "Nosuchgene"));
        assertEquals(SearchEvent.EVENT_TYPE.SEARCH_RESULT, event.getEventType());
        assertTrue(event.getSourceResult().getDataTypes().isEmpty());

        // deadURL gives an address where nothing listens, so the connection is refused and the
        // source puts its own prefix before that message.
        event = search(SourcesReplacement.deadURL("/bmdb/probes?"), term("gene_symbol", "Calb1"));
        assertEquals(SearchEvent.EVENT_TYPE.SEARCH_ERROR, event.getEventType());
        assertEquals("Error occurs when connecting to Birn Microarray database: Connection refused",
            event.getSourceResult().getException().getMessage());
    }
}
