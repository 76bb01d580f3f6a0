/*
 * Handles only the ffData field instruction. For ffData it parses form field data using the
 * layout's fonts and unit metrics, then returns true; for any other text it returns false.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class FormFieldHandler extends FieldProcessor
{
	private static final StringIndexMap2 ffDataKey;
	
	static
	{
		ffDataKey = new StringIndexMap2("ffData");
	}
	
	@Override
	protected final boolean handleFieldInstruction(String text, ScoreLayoutBase layout)
	{
		if (FormFieldHandler.ffDataKey.indexOf(text) != 0)
		{
			return false;
		}
		FormFieldParser.parseFormField(layout.getFonts(), layout.getUnitMetrics());
		return true;
	}
}
