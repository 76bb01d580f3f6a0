/*
 * Field type whose display handle uses the «Skip Record If...» label and whose skip action
 * CriteriaEvaluator computes from the field's result object wrapped in a TextAccessor.
 */
package app.layout2;

public class SkipRecordAction extends FieldBase {
	@Override
	final Evaluator createFieldHandle() {
		return ItemFactory.fromItem(this, "\u00abSkip Record If...\u00bb");
	}

	final AbstractEncoding createSkipAction() {
		return CriteriaEvaluator.evaluate(this, new TextAccessor(this.getResultObject()));
	}
}
