/*
 * Orders strings by comparing their lengths with IntParser.compare, and breaks ties by comparing
 * upper-cased copies with StringUtil.compare.
 */
package app.layout;

import java.util.Comparator;

class NameLengthComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		String s1, s2;
		int c;
		
		s1 = ObjectLookup.castOrNull(o1, String.class);
		s2 = ObjectLookup.castOrNull(o2, String.class);
		c = IntParser.compare(s1.length(), s2.length());
		
		return c == 0 ? StringUtil.compare(s1.toUpperCase(), s2.toUpperCase()) : c;
	}
}
