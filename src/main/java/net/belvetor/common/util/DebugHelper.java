package net.belvetor.common.util;

public class DebugHelper
{
	/**
	 * Returns "file:class:method:line" of the direct caller, so a helper wrapping this call
	 * reports its own location.
	 */
	public static String getCodeLineDetails()
	{
		// get stack trace[0] is Thread.getStackTrace() method, [1] is getCodeLineDetails() method
		// calling route: caller(s) -> getCodeLineDetails() -> Thread.getStackTrace()
		StackTraceElement stackElement = null;
		stackElement = Thread.currentThread().getStackTrace()[2];  

		if (stackElement != null)
		{
			return stackElement.getFileName() + ":" + 
			       stackElement.getClassName() + ":" + 
			       stackElement.getMethodName() + ":" + 
			       stackElement.getLineNumber();
		}
		else
			return "No information available";
	}	
}
