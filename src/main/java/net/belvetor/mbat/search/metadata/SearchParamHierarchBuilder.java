/*
 * Turns a pipe-separated list of entries into a tree of SearchParam nodes. The number of leading
 * dashes on each entry gives its depth. The constructor keeps the raw string and prepares the root
 * node. build() gives the first entry to the root. It then attaches each later entry under a
 * parent it tracks by walking up parent links. Child nodes copy the root's code and description.
 */
package net.belvetor.mbat.search.metadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchParamHierarchBuilder implements SearchParamBuilder {
	
	private SearchParam rootNode;
	private String hierarchStr;

	public SearchParamHierarchBuilder(UMDOptionRecord record, String name, String desc) {
		hierarchStr = record.value;
		rootNode = new SearchParam(record.searchOptionId,name,desc);
		rootNode.setSelectType(2);  
		rootNode.setSeqPos(record.seqOrder);
	}
	
	public SearchParam build() throws Exception {
				
		String baseErrorMsg = " Util.parseTree error: ";
		// The pipe is escaped because split takes a regex.
		String [] strings = hierarchStr.split("\\|");
		SearchParam lastHigherNode = null;
		
		// leading dashes give the level of an entry in the hierarchy
		Pattern pattern = Pattern.compile("(^\\-*)(.*)");
		// assume that the first element represents the root node
		Matcher matcher = pattern.matcher(strings[0]);
		if (matcher.find()) {
			// The first entry must have no dashes, since it becomes the root's own value.
			int curLevel = matcher.group(1).length();
			if (curLevel > 0) {
				throw new Exception(
						baseErrorMsg + "First element in hierarchy not root: " + strings[0]); 
			}
			else {				
				rootNode.setValue(matcher.group(2), true);
				SearchParam lastNode = rootNode;
				int lastLevel = 0; 
				// add children
				for (int i = 1; i < strings.length; i++) {
					matcher = pattern.matcher(strings[i]);
					if (matcher.find()) {
						int curLevel1 = matcher.group(1).length();
						// A deeper entry makes the previous node its parent. An entry at the same
						// level keeps the current parent.
						if (curLevel1 > lastLevel) {
							// lastNode is a higher level in hierarchy
							lastHigherNode = lastNode;
						}
						else if (curLevel1 < lastLevel && curLevel1 > 0) {
							// curLevel is a higher level in hierarchy
							int levelDistance = lastLevel - curLevel1;
							// For each level climbed, go up one parent. For "A|-B|--C|-D", D is at
							// level 1 after C at level 2, so the parent moves one step up from B,
							// to A.
							for (int j = 0; j < levelDistance; j++) {
								if (lastHigherNode != null) {
									lastHigherNode = lastHigherNode.getParentParam();
								}
								else {
									throw new Exception(
										baseErrorMsg + ", can't determine hierarch level for " 
											+ strings[i]);
								}
							}
						}
						// Children get id -1 and reuse the root's code and description, so only
						// their value tells them apart.
						lastNode = new SearchParam(-1,rootNode.getCode(),rootNode.getDesc(),
							2);
						lastNode.setValue(matcher.group(2), true);
						lastNode.setParent(lastHigherNode);
						if (lastHigherNode != null) {
							lastHigherNode.addChild(lastNode);
						}
						else {
							throw new Exception(
									baseErrorMsg + ", broken hierarch tree at " 
										+ strings[i]);
						}
						// Remember this depth so the next entry can be compared against it.
						lastLevel = curLevel1;
					
					}
					else {
						String msg = baseErrorMsg + ", invalid hierarchy entry: "
								+ strings[i];
						System.out.println(msg);
					}  
				}
			}
		
		}
		else {
			throw new Exception(
					baseErrorMsg + "Can't parse first value in hierarchy list:" 
						+ strings[0]); 

		}
		
		return rootNode;	
	}
	
}
