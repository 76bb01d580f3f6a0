/*
 * Builds a CodeEvaluator from the field name (text slot 0 of the result object) plus section 1's
 * formatted options, or an empty string when section 1 is absent.
 */
package app.layout2;

public class FieldInstruction extends FieldBase {
	
	private FieldValueHolder getFieldOptions() {
		return this.getResultObject().getSection(1);
	}

	@Override
	final Evaluator createFieldHandle() {
		return new CodeEvaluator(this, this.getFieldName(), this.getFieldOptions() != null ? this.getFieldOptions().formatName(true) : "");
	}
	
	public String getFieldName() {
		return getResultObject().getText(0, true, false);
	}
}
