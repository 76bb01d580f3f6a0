/*
 * Wraps an int array; getValues returns the constructor's array itself.
 */
package app.layout2;

final class IntArrayHolder
{
	IntArrayHolder(String name, int[] templates)
	{
		this.templates = templates;
	}
	
	private int[] templates;
	
	final int[] getValues()
	{
		return this.templates;
	}
}
