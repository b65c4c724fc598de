/*
 * Static helpers that deduplicate, intersect and concatenate string arrays, join key terms with
 * "|", and turn display names into parameter codes.
 */
package net.belvetor.mbat.plugins.search.aidb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.belvetor.mbat.search.metadata.UMDKeyTerm;

public class UtilHelper {

	public static String[] removeDuplicateEntry(String[] list) {
		// {"b","a","b"} becomes {"a","b"}: the set drops the duplicates, then the array is sorted.
		Set set = new HashSet((Arrays.asList(list)));
		String[] uniqueList = (String[]) set.toArray(new String[0]);
		// Sort array
		Arrays.sort(uniqueList);
		return uniqueList;
	}
	
	
	public static String[] intersectEntry(String[] fullList, String[] subList) {
		// With no full list, the result is the sub list deduplicated and sorted, because the
		// TreeSet keeps natural order.
		if (fullList==null) fullList = subList;
		TreeSet listAll = new TreeSet(Arrays.asList(fullList));
		HashSet listNew = new HashSet(Arrays.asList(subList));
		listAll.retainAll(listNew);
			
		String[] intersectList = (String[]) listAll.toArray(new String[0]);
		return intersectList;
	}

	public static String[] unionEntry(String[] listFirst, String[] listSecond) {
		try {

			int lenFirst = 0;
			int lenSecond = 0;
			if (listFirst != null)
				lenFirst = listFirst.length;
			if (listSecond != null)
				lenSecond = listSecond.length;

			// This is plain concatenation with no deduplication: {"a"} and {"a","b"} give
			// {"a","a","b"}, and a null list counts as empty.
			String[] unionSet = new String[lenFirst + lenSecond];

			if (listFirst != null) {
				System.arraycopy(listFirst, 0, unionSet, 0, lenFirst);
				if (listSecond != null) {
					System.arraycopy(listSecond, 0, unionSet, lenFirst,
							lenSecond);
				}
			} else if (listSecond != null) {
				System.arraycopy(listSecond, 0, unionSet, 0, lenSecond);
			}

		    return unionSet; 			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	static public String getTerms(UMDKeyTerm[] terms, String value) {	
		String term = value;
		if( terms != null && terms.length > 0 ) {
			term = terms[0].term;
			for(int i=1; i<terms.length; i++) {
				// If the first term is empty, every later term is skipped and "" is returned;
				// otherwise terms x and y give "x|y". Null or empty terms return value unchanged.
				if( term.equals("")) {
					continue;
				}	
				term += "|" +terms[i].term;
			}
			return term;
		}
		return term;
	}
	
	static public String display2codeName(String display) {
		// Only spaces are replaced, so "Gene Name" gives "gene_name".
		return display.toLowerCase().replace(' ', '_');
	}

}
