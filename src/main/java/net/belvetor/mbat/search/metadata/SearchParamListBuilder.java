package net.belvetor.mbat.search.metadata;

import java.util.HashMap;

public class SearchParamListBuilder implements SearchParamBuilder {
	
	private int id;
	private UMDOptionRecord rootRecord;
	private HashMap<Integer, UMDOptionRecord> optionMap;
	
	public SearchParamListBuilder(int id, HashMap<Integer, UMDOptionRecord> optionMap) {
		this.id = id;
		this.optionMap = optionMap;
		rootRecord = optionMap.get(id);	
	}
	
	public SearchParam build() throws Exception {
		return buildParam(id);
	}
	
	/**
	 * builds a list or tree node for the given option. list values that
	 * are numbers are treated as ids of nested options
	 * 
	 */
	private SearchParam buildParam(int optionID) throws Exception {
		// lookup element
		UMDOptionRecord option = optionMap.get(optionID); 
		// create node for element
		if (option.elType == 2) {
			SearchParam param = new SearchParam(option);
			param.setSelectType(1);
			param.setSeqPos(option.seqOrder);
			return param;
		}
		// build tree if defined
		else if (option.elType == 4){
			// Nested trees take the root record's name and description, not the nested option's.
			SearchParamBuilder builder = 
				new SearchParamHierarchBuilder(option,rootRecord.name,rootRecord.desc);
			SearchParam param = builder.build();
			return param;
		}
		else { // build list element
			SearchParam param = new SearchParam(option);
			param.setSelectType(2);
			param.setSeqPos(option.seqOrder);
			String valStr = option.value;
			if (valStr != null) {
				String [] valList = valStr.split("\\|");
				for (String val : valList) {
					try {
						// assume that the value contains a pointer to another option,
						// i.e. a nested value
						int childID = Integer.parseInt(val);
						param.addChild(buildParam(childID));
					}
					catch (NumberFormatException ex) {
						SearchParam childParam = 
							new SearchParam(-1,param.getCode(),param.getDesc(),2);
						childParam.setValue(val, true);
						param.addChild(childParam);
					}
				}
				return param;
			}
			else {
				return param;
			}
		}
	}
}
