/*
 * Declares an empty public class with no fields or methods.
 */
package talraRix.core;

public class dlGLMeshSurface
	{
	
	}
