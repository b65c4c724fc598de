package net.belvetor.mbat.search.metadata;

/**
 * Base for metadata objects. Natural order is by sequence position, then by description ignoring
 * case, so equal positions fall back to alphabetical order.
 */
abstract class UMDObjectAdapter implements UMDObject, Comparable<UMDObject> {
	/** The object ID */
	protected int umdID = 0;
	/** Position this object needs to be in for ordering */
	private int umdSeqPos = -1;
	/* Short code for the object.  Defaults to description*/
	protected String code = null;
	/** Long description for the object */
	protected String desc = null;
	// Access type 
	protected String accessType = null;
	/** Is this currently selected? */
	protected boolean isSelected = false;
	/** Is this is enabled, i.e. can this be used in expressions? */
	protected boolean isEnabled = false;
	/** Is this object displayed in list selectors. Defaults to true. */
	protected boolean isDisplayed = true;
	/**
	 * UMDObjectAdapter Empty Constructor
	 */
	public UMDObjectAdapter() {
		super();
	}
	/**
	 * Copies every field of another object, including the ID, which has no public setter.
	 */
	public UMDObjectAdapter(UMDObjectAdapter umdObject) {
		this.umdID = umdObject.getID();
		this.setSeqPos(umdObject.getSeqPos());
		this.setCode(umdObject.getCode());
		this.setDesc(umdObject.getDesc());
		this.setAccessType(umdObject.getAccessType());
		this.setSelected(umdObject.isSelected());
		this.setEnabled(umdObject.isEnabled());
		this.setDisplayed(umdObject.isDisplayed());
	}
	/**
	 * Method getCode returns a short code for this object, falling back to the description.
	 *
	 * @return String
	 */
	public String getCode() {
		// When no code was set, the description stands in, so this returns null only if both are
		// null.
		if (code==null) return getDesc();
		return code;
	}
	public void setCode(String sCode) {
		code=sCode;
	}
	/**
	 * Method getDesc returns the long name for this object.  Note same as toString.
	 *
	 * @return String
	 */
	public String getDesc() {
		return desc;
	}
	public void setDesc(String sDesc) {	
		desc=sDesc;
	}
	public int getID() {
		return umdID;
	}
	protected void setSeqPos(int pos) {
		this.umdSeqPos=pos;
	}
	public int getSeqPos() {
		return umdSeqPos;
	}
	public void setSelected(boolean b) {
		this.isSelected=b;
	}
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setEnabled(boolean b) {
		this.isEnabled=b;
	}
	public boolean isEnabled() {
		return isEnabled;
	}
	public boolean isDisplayed() {
		return isDisplayed;
	}
	public void setDisplayed(boolean isDisplayed) {
		this.isDisplayed = isDisplayed;
	}
	public UMDDependency[] getDependencyArray() {
		return null;
	}
	/**
	 * Lower sequence positions sort first. Objects that share a position, including the default of
	 * -1, are ordered by description, which throws if this description is null.
	 */
	public int compareTo(UMDObject obj) {
		int compSeqPos = obj.getSeqPos();
		if (compSeqPos == umdSeqPos)
			return getDesc().compareToIgnoreCase(obj.getDesc());
		// Only the sign is returned, so no subtraction can overflow.
		return umdSeqPos < compSeqPos ? -1 : 1;
	}
	/**
	 * Same value as getDesc, so it may be null.
	 */
	public String toString() {
		return getDesc();
	}
	public String getAccessType() {
		return accessType;
	}
	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}
}
