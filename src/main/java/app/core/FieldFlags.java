/*
 * Two int constants; the class is final and its protected constructor is reachable only from
 * within package app.core.
 */
package app.core;

public final class FieldFlags
	{
	public static final int VALUE_ONE = 1;
	public static final int VALUE_TWO = 2;
	protected FieldFlags()
		{
		}
	}
