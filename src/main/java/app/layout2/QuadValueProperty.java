/*
 * Handles a shorthand value that spreads one to four items across four named side properties.
 * evaluateRaw expands the items to four, lets each side's SourceHandle from getRules read its
 * item, and merges the results into one property map. createWrapper goes the other way, packing
 * the four side values of a computed style into a FourPartExpression.
 */
package app.layout2;

import app.core.StringUtils3;

abstract class QuadValueProperty extends RuleSet
{
	private SourceHandle[] cachedParts;
	private String firstSide;
	private String secondSide;
	private String thirdSide;
	private String fourthSide;
	
	protected QuadValueProperty(String name, String firstSide, String secondSide, String thirdSide, String fourthSide)
	{
		super(name, false);
		StringUtils3.isNotEmpty(firstSide);
		StringUtils3.isNotEmpty(secondSide);
		StringUtils3.isNotEmpty(thirdSide);
		StringUtils3.isNotEmpty(fourthSide);
		StringUtils3.hasNoUpperCase(firstSide);
		StringUtils3.hasNoUpperCase(secondSide);
		StringUtils3.hasNoUpperCase(thirdSide);
		StringUtils3.hasNoUpperCase(fourthSide);
		this.firstSide = firstSide;
		this.secondSide = secondSide;
		this.thirdSide = thirdSide;
		this.fourthSide = fourthSide;
	}
	
	@Override
	protected final SourceHandle[] getRules() {

		// The four handles are built on first use and reused afterwards.
		if (this.cachedParts != null)
		{
			return this.cachedParts;
		}
		this.cachedParts = new SourceHandle[]
		{
			new SourceHandle(this.firstSide, true), 
			new SourceHandle(this.secondSide, true), 
			new SourceHandle(this.thirdSide, true), 
			new SourceHandle(this.fourthSide, true) };
		return this.cachedParts;
	}

	@Override
	protected final ValueList createWrapper(ComputedStyle style) {
		
		style.getCount();
		return new FourPartExpression(style.getProperty(this.firstSide).getValue(), style.getProperty(this.secondSide).getValue(), style.getProperty(this.thirdSide).getValue(), style.getProperty(this.fourthSide).getValue());
	}

	@Override
	protected final ComputedStyle evaluateRaw(CssValueList tokens, boolean acceptsRelative, boolean allowAuto) {
		
		// Zero items or more than four make the whole value invalid.
		if (tokens.getCount() == 0 || tokens.getCount() > 4)
		{
			return null;
		}
		PropertyMap2 style = new PropertyMap2();
		SourceHandle[] parts = this.getRules();
		CssValueList list = new CssValueList(tokens);
		// Expand one, two or three values to all four sides
		if (list.getCount() == 1)
		{
			// The counts fall through in order: one item a gives a a a a, two items a b give a b a
			// b, and three items a b c give a b c b.
			list.add(list.get(0));
		}
		if (list.getCount() == 2)
		{
			list.add(list.get(0));
		}
		if (list.getCount() == 3)
		{
			list.add(list.get(1));
		}
		for (int i = 0; i < 4; i++)
		{
			// Each side gets a fresh cursor and its own item index. If any side fails to read, the
			// whole shorthand yields null.
			Cursor2 wrapper = new Cursor2(0);
			ComputedStyle sourceStyle = parts[i].createFilteredReader(list, i, acceptsRelative, allowAuto, wrapper);
			if (sourceStyle == null)
			{
				return null;
			}
			style.replaceAll(sourceStyle);
		}
		return style.snapshot();
	}
}
