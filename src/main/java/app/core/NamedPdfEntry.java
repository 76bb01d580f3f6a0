/*
 * XML event of type 14 carrying a name, prefix and suffix; it exposes the prefix as the subfamily
 * name and the suffix as the family name, and its text is empty.
 */
package app.core;

public class NamedPdfEntry extends XmlEvent implements StringSource
	{
	final String name;
	final String prefix;
	final String suffix;

	public NamedPdfEntry(FontMetrics type, String name, String prefix, String suffix)
		{
		super(type);
		this.name = name;
		this.prefix = prefix;
		this.suffix = suffix;
		}

	@Override
	public final String getFamilyName()
		{
		return this.suffix;
		}

	@Override
	public final String getSubfamilyName()
		{
		return this.prefix;
		}

	@Override
	public String getText()
		{
		return "";
		}

	/**
	 * Compares against any StringSource through its getters, so it can equal an object of another
	 * class with the same four strings; getText is called so subclass overrides take part.
	 */
	@Override
	public boolean equals(Object obj)
		{
		if (obj == this) return true;
		if (obj == null) return false;
		if (!(obj instanceof StringSource)) return false;
		StringSource other = (StringSource)obj;
		return namesEqual(this.name, other.getName()) && namesEqual(this.prefix, other.getSubfamilyName()) && namesEqual(this.suffix, other.getFamilyName()) && namesEqual(this.getText(), other.getText());
		}

	@Override
	public final int getEventType()
		{
		return 14;
		}

	@Override
	public final String getName()
		{
		return this.name;
		}

	/**
	 * XORs only the non-null fields and leaves text out, so equal objects hash alike, but
	 * identical strings cancel: name "a" with prefix "a" and a null suffix hashes to 0.
	 */
	@Override
	public int hashCode()
		{
		int hashCode = 0;
		if (this.name != null)
			hashCode ^= this.name.hashCode();
		if (this.prefix != null)
			hashCode ^= this.prefix.hashCode();
		if (this.suffix != null)
			hashCode ^= this.suffix.hashCode();
		return hashCode;
		}
	}
