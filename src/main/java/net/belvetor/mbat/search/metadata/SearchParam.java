package net.belvetor.mbat.search.metadata;

import java.util.Vector;

/**
 * A search parameter: a metadata option (text field, list or tree) and the value chosen for it.
 * List and tree entries are child params that carry their value; a param without children is a
 * leaf.
 */
public class SearchParam extends UMDObjectAdapter {
	private Object value = null;
	private boolean isDefaultValue = false;
	/** 1 = text field, 2 = list or tree of the children */
	private int selectType = 1;
	/**
	 * -1 until set; UMD files a param under the server group with this ID, and one matching no
	 * group is left out of every group.
	 */
	private int groupID = -1;
	private SearchParam parent = null;
	/**
	 * Null until the first addChild; getChildArray then returns null, which marks a leaf.
	 */
	private Vector<SearchParam> children = null;
	private Vector<UMDDependency> dependencies = new Vector<UMDDependency>();

	public SearchParam(int id, String code, String desc) {
		umdID = id;
		this.code = code;
		this.desc = desc;
		isEnabled = true;
	}

	public SearchParam(int id, String code, String desc, int selectType) {
		this(id, code, desc);
		this.selectType = selectType;
	}

	/** A param for an option record of the metadata server, in the record's group. */
	public SearchParam(UMDOptionRecord record) {
		this(record.searchOptionId, record.name, record.desc);
		groupID = record.searchOptionGroupId;
	}

	/** A copy that shares the other param's parent, children and dependencies. */
	public SearchParam(SearchParam other) {
		// Because the children and dependency vectors are shared, a child or dependency added
		// through either param shows up in both.
		super(other);
		value = other.value;
		isDefaultValue = other.isDefaultValue;
		selectType = other.selectType;
		groupID = other.groupID;
		parent = other.parent;
		children = other.children;
		dependencies = other.dependencies;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The flag tells a default value apart from one the user set; setUserProvidedValue always
	 * passes false.
	 */
	public void setValue(Object value, boolean isDefaultValue) {
		this.value = value;
		this.isDefaultValue = isDefaultValue;
	}

	public boolean isDefaultValue() {
		return isDefaultValue;
	}

	/** The value the user typed. */
	public void setUserProvidedValue(String value) {
		setValue(value, false);
	}

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	/** Null for a leaf. */
	public SearchParam[] getChildArray() {
		if (children == null) {
			return null;
		}
		// A new array on each call; changing it leaves the children as they are.
		return children.toArray(new SearchParam[children.size()]);
	}

	/** Adds the child and makes this param its parent. */
	public void addChild(SearchParam child) {
		if (children == null) {
			children = new Vector<SearchParam>();
		}
		children.add(child);
		// The child's earlier parent is not told, so a child added to two params is listed by both
		// but points only at the last.
		child.setParent(this);
	}

	public void setParent(SearchParam parent) {
		this.parent = parent;
	}

	public SearchParam getParentParam() {
		return parent;
	}

	/** Null at the root. */
	public SearchParam getParent() {
		return parent;
	}

	/** True if this param or one of its ancestors has the code, ignoring case. */
	public boolean isParentParamCode(String sCode) {
		// A null sCode never matches, since equalsIgnoreCase(null) is false.
		for (SearchParam param = this; param != null; param = param.parent) {
			if (param.getCode() != null && param.getCode().equalsIgnoreCase(sCode)) {
				return true;
			}
		}
		return false;
	}

	public void addDependency(UMDDependency dependency) {
		dependencies.add(dependency);
	}

	/**
	 * The dependencies that choosing this param applies: its own, or else those of the param whose
	 * list or tree it belongs to. Null when there are none.
	 */
	@Override
	public UMDDependency[] getDependencyArray() {
		if (dependencies.isEmpty()) {
			// Recursive, so a param with none of its own uses the nearest ancestor that has some.
			return parent == null ? null : parent.getDependencyArray();
		}
		return dependencies.toArray(new UMDDependency[dependencies.size()]);
	}

	/** The value when one is set, else the description: lists and trees show params by it. */
	@Override
	public String toString() {
		return value != null ? value.toString() : getDesc();
	}
}
