package edu.ucla.loni.ccb.shape.attribute;

/**
 * The lowest level attribute containment unit.  A user has the ability to
 * set an optional description parameter.
 */
public interface IAttribute
{
	public String getId();

	/**
	 * Set the id
	 */
	public void setId(String id);
	/**
	 * Get the user readable description
	 */
	public String getDescription();

	/**
	 * Set the user readable description
	 */
	public void setDescription(String description);

	/**
	 * Get the attribute value
	 */
	public Object get();

	/**
	 * Replaces the whole value. Most concrete classes cast it, so a mismatched type fails only at
	 * runtime.
	 */
	public void set(Object value);
}
