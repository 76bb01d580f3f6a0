package app.layout2;

/**
 * Handles the {@code margin-bottom} property for page settings.
 */
final class MarginBottomProperty extends AttributeBase
{
	/**
	 * Constructs a handler for the {@code margin-bottom} property name.
	 */
	MarginBottomProperty()
	{
		super("margin-bottom", false, CssValue.ZERO_LENGTH, MatcherFactory.allOf(MatcherFactory.HEAVY, MatcherFactory.ANY_TYPE, MatcherFactory.single(CssValue.AUTO)));
	}

	/**
	 * Evaluates the value against the page height and stores it as the
	 * margin.
	 */
	@Override
	final void visitPicture(ValueList document, PageSettings elems)
	{
		// Only a single value is read. The page height is passed as the reference value for the
		// evaluation.

		if (document.getCount() != 1) return;
		CssValue rPr = document.first();
		elems.setBottomMargin(evalNumber(rPr, elems.getPageHeight()));
	}

	/**
	 * The value in points: a length as CssConverter.getLength gives it, while the relative units
	 * (7 and 8, which CssConverter.resolveLength scales) are taken of the page height.
	 */
	private static double evalNumber(CssValue value, double pageHeight)
	{
		if (value instanceof LengthValue && (((LengthValue) value).getUnit() == 7 || ((LengthValue) value).getUnit() == 8))
		{
			return CssConverter.resolveLength(value, null, pageHeight);
		}
		return CssConverter.getLength(value);
	}

}
