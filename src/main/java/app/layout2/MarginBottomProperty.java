package app.layout2;

/**
 * Handles the {@code margin-bottom} property for page settings.
 */
final class MarginBottomProperty extends FormulaBase
{
	/**
	 * Constructs a handler for the {@code margin-bottom} property name.
	 */
	MarginBottomProperty()
	{
		super("margin-bottom");
	}

	/**
	 * Evaluates the value against the page height and stores it as the
	 * margin.
	 */
	@Override
	final void applyTo(ValueList document, PageSettings elems)
	{
		// advance moves past the current token before the value is read. The page height is passed
		// as the reference value for the evaluation.
		document.advance();
		ParsedValue rPr = document.first();
		elems.setTopMargin(FormulaBase.evalNumber(rPr, elems.getPageHeight()));
	}
}
