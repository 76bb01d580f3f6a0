/*
 * Equality and hashing delegate to the wrapped ByteReader key, so instances with equal keys match;
 * toString shows the key.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.ObjectUtils;

class NamedKey extends PictureBase
{
	NamedKey(ByteReader value)
	{
		this.key = value;
	}
	
	private ByteReader key;
	
	private boolean sameKey(NamedKey obj)
	{
		return key.equals(obj.key);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (ObjectUtils.isSameObject(null, obj))
			return false;
		if (ObjectUtils.isSameObject(this, obj))
			return true;
		// An object whose class is not exactly NamedKey, subclasses included, is never equal.
		if (obj.getClass() != NamedKey.class)
			return false;

		return sameKey((NamedKey)obj);
	}

	@Override
	public int hashCode()
	{
		return key.hashCode();
	}

	@Override
	public String toString()
	{
		return key.toString();
	}
}
