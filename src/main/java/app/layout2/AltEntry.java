package app.layout2;

/**
 * One entry of a font table's alternate-name table: the font name that stands at a position of
 * the table. A slot read from a file starts without a name, which FontTable assigns later.
 */
final class AltEntry
{
	private String name;

	AltEntry()
	{
	}

	AltEntry(String name)
	{
		this.name = name;
	}

	final String getName()
	{
		return name;
	}

	final void setName(String name)
	{
		this.name = name;
	}
}
