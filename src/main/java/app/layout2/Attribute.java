package app.layout2;

import java.util.Objects;

/**
 * A name and value pair of an HTML element attribute.
 */
class Attribute
{
	private final String name;
	private final String value;

	Attribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	final String getName()
	{
		return name;
	}

	final String getValue()
	{
		return value;
	}

	/**
	 * True when other has the same name and value.
	 */
	final boolean sameAs(Attribute other)
	{
		return other != null && Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Attribute && sameAs((Attribute)o);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(name) * 397 ^ Objects.hashCode(value);
	}
}
