/*
 * Holds a style's identifier, an indent and four flags: primary, quick style, semi-hidden and
 * unhide when used. Only the two hide flags can be changed, and only by clearing them. copy
 * returns a clone, and because every field is a primitive, the clone is independent of the
 * original.
 */
package app.layout2;

final class StyleDescriptor implements Cloneable
{
	private int styleIdentifier;
	private int indent;
	private boolean primary;
	private boolean semiHidden;
	private boolean unhideWhenUsed;
	private boolean quickStyle;
	
	StyleDescriptor(int styleIdentifier, boolean primary, boolean quickStyle, boolean semiHidden, int indent, boolean unhideWhenUsed)
	{
		// The constructor's arguments come in the order primary, quickStyle, semiHidden, indent,
		// unhideWhenUsed. Identifier 4094 is rejected; every other value is accepted.
		if (styleIdentifier == 4094)
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: styleIdentifier");
		}
		this.styleIdentifier = styleIdentifier;
		this.indent = indent;
		this.primary = primary;
		this.semiHidden = semiHidden;
		this.unhideWhenUsed = unhideWhenUsed;
		this.quickStyle = quickStyle;
	}
	
	private Object cloneObject()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen, since the class implements Cloneable. The checked exception is
			// wrapped only to satisfy the clone signature.
			throw new IllegalStateException(e);
		}
	}
	
	final int getStyleIdentifier()
	{
		return this.styleIdentifier;
	}
	
	final boolean isPrimary()
	{
		return this.primary;
	}
	
	final void clearUnhideWhenUsed()
	{
		this.unhideWhenUsed = false;
	}
	
	final boolean isUnhideWhenUsed()
	{
		return this.unhideWhenUsed;
	}
	
	final int getIndent()
	{
		return this.indent;
	}
	
	final void clearSemiHidden()
	{
		this.semiHidden = false;
	}
	
	final boolean isSemiHidden()
	{
		return this.semiHidden;
	}
	
	final boolean isQuickStyle()
	{
		return this.quickStyle;
	}
	
	final StyleDescriptor copy()
	{
		return (StyleDescriptor)this.cloneObject();
	}
	
	public final boolean sameAs(StyleDescriptor other)
	{
		// Compares every field except styleIdentifier, so descriptors for different styles with
		// equal flags and indent count as the same. other must not be null.
		return other.primary == this.primary && other.quickStyle == this.quickStyle && other.semiHidden == this.semiHidden && other.indent == this.indent && other.unhideWhenUsed == this.unhideWhenUsed;
	}
}
