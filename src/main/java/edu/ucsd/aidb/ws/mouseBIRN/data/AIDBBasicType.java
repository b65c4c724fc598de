/*
 * Gives subclasses a reflective toString: the class name, then one tab-indented line for each
 * public method whose name starts with "get", including the inherited getClass.
 */
package edu.ucsd.aidb.ws.mouseBIRN.data;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AIDBBasicType 
{
	public String toString()
	{
		StringBuffer tmp = new StringBuffer(this.getClass().getName());
		
		// list every getter with the value it returns
		for(Method m : this.getClass().getMethods())
		{
			if((m.getName().startsWith("get")))
			{
				tmp.append("\n" + "\t"+ m.getName() + " : ");
				try
				{
					// Lines follow getMethods order, which is unspecified; a failing call prints
					// its stack trace and leaves that name with no value.
					tmp.append(m.invoke(this));
				}
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				} 
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}
		}		
		
		return tmp.toString();

	}
}
