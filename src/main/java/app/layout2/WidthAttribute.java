package app.layout2;

final class WidthAttribute extends AttributeBase
{
	WidthAttribute()
	{
		super("width", false, CssValue.AUTO, MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY, MatcherFactory.anyOf(CssValue.AUTO)));
	}

	@Override
	final void visitText(ValueList value, SettingsAccessor settings)
	{
		value.getCount();

		Width width = InterleaveUtil.parseWidth(value);
		if (width != null)
			settings.setBorder(width);
	}

	@Override
	final void visitFrame(ValueList value, ChartPart node)
	{
		value.getCount();

		// A null width leaves the node untouched.
		Width width = InterleaveUtil.parseWidth(value);
		if (width == null)
			return;

		// Type 2 is a percent of the ancestor text box width, e.g. 50 of 400 gives 200. Type 3 is
		// used directly and zeroes the ratio. Negative values and other types change nothing.
		switch (width.getType())
		{
			case 2:
				{
					TextBoxShape shape = (TextBoxShape)node.getAncestorOfType(2);
					if (width.getPreferredWidth() >= 0)
					{
						node.getFormat().getWidthInfo().setPercent(width.getPreferredWidth());
						node.setWidth(shape.getSizeInfo().getWidth() * (node.getFormat().getWidthInfo().getPercent()) / 100.0);
					}
					break;
				}
							
			case 3:
				{
					if (width.getPreferredWidth() >= 0)
					{
						node.setWidth(width.getPreferredWidth());
						node.getFormat().getWidthInfo().setRatio(0);
					}
					break;
				}
		}
	}		
}
