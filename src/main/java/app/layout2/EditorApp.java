/*
 * Field whose display text is NumberFormatHelper's AM/PM pattern and whose handle is a
 * TextRunBuilder over a DateValue in the main document's locale.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;

public class EditorApp extends FieldBase {
	@Override
	final String getDisplayText() {
		return NumberFormatHelper.amPmPattern();
	}

	@Override
	final Evaluator createFieldHandle() {
		return new TextRunBuilder(this, new DateValue(getStartNode().requireMainDocument().getLocale()));
	}
}
