/*
 * Name-only base type; mbMetadata's active-object list holds its plugin and workspace subclasses.
 */
package net.belvetor.mbat.serializer;

public class mbActiveObject {
	
	private String name;
	
	public mbActiveObject()
	{		
	}

	public mbActiveObject(String name)
	{
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
