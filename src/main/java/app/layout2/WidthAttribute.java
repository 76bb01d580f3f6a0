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

		PreferredWidth width = CellWidths.parseWidth(value);
		if (width != null)
			settings.setBorder(width);
	}

	@Override
	final void visitFrame(ValueList value, ChartPart node)
	{
		value.getCount();

		// A null width leaves the node untouched.
		PreferredWidth width = CellWidths.parseWidth(value);
		if (width == null)
			return;

		// Type 2 is a percent of the width of the section's text column, e.g. 50 of 400 gives 200,
		// kept as the shape's relative width (1984, in tenths of a percent, which
		// ShapeBase.applyRelativeWidth reads). Type 3 is used directly and zeroes the relative
		// width. Negative values and other types change nothing.
		switch (width.getType())
		{
			case 2:
				{
					FieldResult section = (FieldResult)node.getAncestorOfType(2);
					if (width.getValue() >= 0)
					{
						node.setProperty(1984, (int)Math.round(width.getValue() * 10.0));
						node.setWidth(section.getPageSetup().getContentWidth() * width.getValue() / 100.0);
					}
					break;
				}
							
			case 3:
				{
					if (width.getValue() >= 0)
					{
						node.setWidth(width.getValue());
						node.setProperty(1984, 0);
					}
					break;
				}
		}
	}		
}
