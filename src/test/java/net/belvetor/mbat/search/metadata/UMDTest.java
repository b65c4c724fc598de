package net.belvetor.mbat.search.metadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Vector;

import net.belvetor.mbat.search.UMDReplacement;

import org.junit.Rule;
import org.junit.Test;

/**
 * The query-term metadata as the search reads it from the metadata server (here its
 * replacement): groups, their parameters and lists, the configured dependencies, and term
 * translations for the sources.
 */
public class UMDTest {
	@Rule
	public UMDReplacement umd = new UMDReplacement();

	private static String[] names(Object[] objects) {
		Vector<String> names = new Vector<String>();
		for (Object object : objects)
			names.add(object.toString());
		return names.toArray(new String[0]);
	}

	@Test
	public void groupsParamsAndDependencies() throws Exception {
		SearchParamGroup[] groups = UMD.getSearchParamGroups();
		assertArrayEquals(new String[] { "Gene", "Subject", "Anatomy", "Experiment", "Literature" }, names(groups));

		// text fields and trees belong to their option's group too
		SearchParam[] gene = groups[0].getDisplayedParamArray();
		assertArrayEquals(new String[] { "Gene Symbol", "Gene Name" }, names(gene));
		assertEquals(1, gene[0].getSelectType());
		assertNull(gene[0].getValue());
		SearchParam brain = groups[2].getDisplayedParamArray()[0];
		assertEquals("tissue_structure", brain.getCode());
		SearchParam cerebrum = brain.getChildArray()[0];
		assertArrayEquals(new String[] { "Cerebral cortex", "Hippocampus" }, names(cerebrum.getChildArray()));
		assertEquals(true, cerebrum.getChildArray()[1].isParentParamCode("TISSUE_STRUCTURE"));

		SearchParam[] subject = groups[1].getDisplayedParamArray();
		assertArrayEquals(new String[] { "Species", "Gender", "Strains" }, names(subject));
		assertArrayEquals(new String[] { "any", "Mouse", "Rat", "Human" }, names(subject[0].getChildArray()));

		// a list of nested options; the date option is not offered
		SearchParam[] experiment = groups[3].getDisplayedParamArray();
		assertEquals(1, experiment.length);
		SearchParam[] types = experiment[0].getChildArray();
		assertArrayEquals(new String[] { "Image based", "Microarray probe" }, names(types));
		assertEquals(2, types[0].getSelectType());
		assertEquals(1, types[1].getSelectType());

		// choosing an experimental type shows the anatomy group and hides the strains
		UMDDependency[] dependencies = types[0].getChildArray()[1].getDependencyArray();
		assertEquals(2, dependencies.length);
		for (UMDDependency dependency : dependencies)
			dependency.apply();
		assertEquals(true, groups[2].isDisplayed());
		assertEquals(true, groups[2].isSelected());
		assertEquals(false, subject[2].isEnabled());
		assertNull(subject[0].getDependencyArray());
	}

	@Test
	public void termsForASource() {
		UMDKeyTerm[] terms = UMD.getKeyTerms(2, "male", 21);
		assertEquals(1, terms.length);
		assertEquals("sex", terms[0].term);
		assertEquals("M", terms[0].val);
		// another source's term is not used: the term stands for itself
		terms = UMD.getKeyTerms(3, "male", 21);
		assertEquals(-1, terms[0].termID);
		assertEquals("male", terms[0].term);

		terms = UMD.getAnatomicalTerms(3, "hippocampus", 30, "", "");
		assertEquals("HIP", terms[0].key);
		assertEquals("birnlex_721", terms[0].ontologyRefID);
	}

	@Test
	public void unreachableServer() {
		umd.getServer().stop();
		try {
			UMD.getSearchParamGroups();
			fail("no error for an unreachable metadata server");
		} catch (Exception ex) {
			assertEquals(IllegalStateException.class, ex.getClass());
		}
		assertNull(UMD.getKeyTerms(2, "male", 21));
	}
}
