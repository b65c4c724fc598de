/*
 * A single OBO tag value with its name and optional trailing comment; getIntData derives the
 * numeric node id used as graph key.
 */
package net.belvetor.mbat.plugins.prefusecommon.io;

public class OBOTag 
{
	private String name;
	private String data;
	private String comment;
	
	public OBOTag (String name, String data, String comment)
	{
		this.name = name;
		this.data = data;
		this.comment = comment;
		return;
	}
	
	public OBOTag (String name, String data)
	{
		this(name, data, null);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getStrData()
	{
		return data;
	}
	
	public int getIntData()
		throws NumberFormatException
	{
		// With no colon, indexOf gives -1 and the whole string is parsed. "HBP:0000264" yields
		// 264, and non-numeric text throws NumberFormatException.
		final int colonPos = data.indexOf(':') + 1;
		return Integer.parseInt(data.substring(colonPos));
	}
	
	public String getComment()
	{
		return comment;
	}
}
