/*
 * Holds one option's values, all set by the constructor; with no accessors, subclasses and
 * same-package code read these protected fields directly.
 */
package net.belvetor.mbat.search.metadata;

/**
 * A class used to store data about data source attributes temporarily
 *
 **/
public class UMDOptionRecord {
	protected String name;
	protected String desc;
	protected String value;
	protected int searchOptionGroupId;
	protected int searchOptionId;
	protected int level;
	protected int seqOrder;
	protected int elType;
	/**
	 * Takes elType before seqOrder, the reverse of the field order, so callers must pass them in
	 * that order.
	 */
	public UMDOptionRecord(
		String name,
		String desc,
		String value,
		int SearchOptionGroupID,
		int searchOptionID,
		int level,
		int elType,
		int seqOrder) {
		super();
		this.name = name;
		this.desc = desc;
		this.value = value;
		this.searchOptionGroupId = SearchOptionGroupID;
		this.searchOptionId = searchOptionID;
		this.level = level;
		this.elType = elType;
		this.seqOrder = seqOrder;
	}
	
}
