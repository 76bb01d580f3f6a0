/*
 * Holds a font name, weight, indent and label, and copy gives a field-by-field clone; the two
 * string getters turn a null field back into "" when read.
 */
package app.layout2;

final class CloneableState implements Cloneable
{
	private String fontName = "";
	private int weight = 1;
	private int indent;
	private String label = "";

	/**
	 * Object.clone cannot throw here because the class implements Cloneable, so the checked
	 * exception is only rewrapped.
	 */
	private Object cloneInternal()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	final void setWeight(int value)
	{
		this.weight = value;
	}

	final void setIndent(int indentation)
	{
		this.indent = indentation;
	}

	final void setFontName(String name)
	{
		this.fontName = name;
	}

	final void setLabel(String label)
	{
		this.label = label;
	}

	final int getWeight()
	{
		return this.weight;
	}

	final String getFontName()
	{
		if (this.fontName == null)
			this.fontName = "";

		return this.fontName;
	}

	final int getIndent()
	{
		return this.indent;
	}

	final String getLabel()
	{
		if (this.label == null)
			this.label = "";

		return this.label;
	}

	final CloneableState copy()
	{
		return (CloneableState) cloneInternal();
	}
}
