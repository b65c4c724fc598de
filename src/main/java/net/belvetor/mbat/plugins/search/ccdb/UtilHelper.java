/*
 * Static helpers that combine String arrays of search terms: sorting out duplicates, intersecting,
 * concatenating, and joining key terms with "|". Each call builds a new array or string from its
 * arguments, and the class keeps no state.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.belvetor.mbat.search.metadata.UMDKeyTerm;

public class UtilHelper {
	/**
	 * Duplicates collapse through the set and the result is sorted, so {"b","a","b"} gives
	 * {"a","b"}.
	 */
	public static String[] removeDuplicateEntry(String[] list) {
		Set<String> uniqueSet = new HashSet<String>(Arrays.asList(list));
		String[] unique = uniqueSet.toArray(new String[0]);
		Arrays.sort(unique);
		return unique;
	}

	public static String[] intersectEntry(String[] fullList, String[] subList) {
		// With a null fullList the result is just subList, sorted and deduplicated.
		if (fullList == null)
			fullList = subList;
		// The TreeSet keeps the intersection sorted, so {"c","a"} against {"a","c","d"} gives
		// {"a","c"}.
		TreeSet listAll = new TreeSet<String>(Arrays.asList(fullList));
		HashSet<String> listNew = new HashSet<String>(Arrays.asList(subList));
		listAll.retainAll(listNew);
		String[] intersectList = (String[]) listAll.toArray(new String[0]);
		return intersectList;
	}

	/**
	 * Plain concatenation that keeps order and duplicates; a null array counts as empty, so two
	 * nulls give an empty array.
	 */
	public static String[] unionEntry(String[] listFirst, String[] listSecond) {
		String[] unionSet = null;
		try {
			int lenFirst = 0;
			int lenSecond = 0;

			if (listFirst != null)
				lenFirst = listFirst.length;
			if (listSecond != null)
				lenSecond = listSecond.length;
			unionSet = new String[lenFirst + lenSecond];

			if (listFirst != null) {
				System.arraycopy(listFirst, 0, unionSet, 0, lenFirst);
				if (listSecond != null)
					System.arraycopy(listSecond, 0, unionSet, lenFirst, lenSecond);
			} else {
				if (listSecond != null)
					System.arraycopy(listSecond, 0, unionSet, 0, lenSecond);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			unionSet = null;
		}
		return unionSet;
	}

	/**
	 * The fallback value is returned only when terms is null or empty.
	 */
	public static String getTerms(UMDKeyTerm[] terms, String value) {
		String term = value;
		if ((terms == null) || terms.length <= 0)
			return term;
		else {
			term = terms[0].term;
			for (int i = 1; i < terms.length; i++) {
				// An empty first term keeps term empty, so the remaining terms are skipped; "x"
				// then "y" gives "x|y".
				if (!term.equals(""))
					term = term + "|" + terms[i].term;
			}
			return term;
		}
	}
	
	
}
