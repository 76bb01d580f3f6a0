package app.core;

/**
 * Name made of an optional prefix and a local name.
 */
public final class QualifiedName implements Comparable
{
	/**
	 * Zero means not yet computed, so a name whose real hash is 0 is rehashed on every call.
	 */
	volatile int				hashCache	= 0;
	private String				localName;
	private String				prefix;

	public QualifiedName(String pre, String local)
	{
		localName	= local;
		// normalize to always use nulls
		prefix		= (pre == null || pre.length() != 0) ? pre : null;
	}

	/**
	 * Mutates in place, so a name must not be reset while it is a key in a hash collection.
	 */
	public final QualifiedName reset(String pre, String local)
	{
		localName	= local;
		// normalize to always use nulls
		prefix		= (pre == null || pre.length() != 0) ? pre : null;
		// Cleared because the cached hash no longer matches the new names.
		hashCache	= 0;
		return this;
	}

	private int compareNames(QualifiedName other)
	{
		int result;

		// Names without a prefix sort before prefixed ones. When the prefixes tie, the local names
		// decide.
		if (other.prefix == null || other.prefix.length() == 0)
		{
			// names without a prefix sort first
			if (this.prefix != null && this.prefix.length() > 0)
			{
				return 1;
			}
			else
			{
				result = 0;
			}
		}
		else
		{
			if (this.prefix == null || this.prefix.length() == 0)
			{
				result = -1;
			}
			else
			{
				result = this.prefix.compareTo(other.prefix);
			}
		}
		if (result == 0)
		{
			result = this.localName.compareTo(other.localName);
		}
		return result;
	}

	public final boolean isXmlnsDeclaration()
	{
		// Strings are compared by reference, so these checks match only interned values.
		if (this.prefix == null)
		{
			// default namespace, prefix-less
			return localName == "xmlns";
		}
		return (prefix == "xmlns");
	}

	public final boolean isXmlReserved(boolean prefixPart, String ending)
	{
		if (prefixPart)
		{
			return ("xml" == prefix) && (localName == ending);
		}
		else
		{
			// The local name must be exactly "xml:" plus the ending. For example, the ending
			// "lang" needs length 8.
			return localName.length() == (4 + ending.length()) && localName.startsWith("xml:") && localName.endsWith(ending);
		}
	}

	public final String getLocalName()
	{
		return localName;
	}

	@Override
	public final int compareTo(Object o)
	{
		return compareNames((QualifiedName) o);
	}

	/**
	 * @return Prefix that this name was constructed with;
	 *	<code>null</code> if there is none.
	 */
	public final String getPrefix()
	{
		return prefix;
	}

	@Override
	public final boolean equals(Object o)
	{
		// So, first, can try identity
		if (o == this)
		{
			return true;
		}

		if (!(o instanceof QualifiedName))
		{
			return false;
		}

		QualifiedName other = (QualifiedName) o;
		// Local names and prefixes are compared by reference.
		// Otherwise, local name needs to be identical:
		if (localName != other.localName)
		{
			return false;
		}
		// Prefix is null when absent, never empty
		return prefix == other.prefix;
	}

	@Override
	public final int hashCode()
	{
		int hash = this.hashCache;

		if (hash == 0)
		{
			// The prefix hash is XORed in only when a prefix is present.
			hash = localName.hashCode();
			if (prefix != null)
			{
				hash ^= prefix.hashCode();
			}
			this.hashCache = hash;
		}
		return hash;
	}

	@Override
	public final String toString()
	{
		if (prefix == null || prefix.length() == 0)
		{
			return localName;
		}
		StringBuilder sb = new StringBuilder(prefix.length() + 1 + localName.length());
		sb.append(prefix);
		sb.append(':');
		sb.append(localName);
		return sb.toString();
	}
}
