/*
 * A field whose display handle is the fixed «Next Record If» label. Its value comes from
 * evaluating the result object through CriteriaEvaluator.
 */
package app.layout2;

public class NextRecordIfElement extends FieldBase {
    @Override
    final Evaluator createFieldHandle() {
        return ItemFactory.fromItem(this, "«Next Record If»");
    }

    final AbstractEncoding buildSymbolNode() {
        TextAccessor accessor = new TextAccessor(getResultObject());
        return CriteriaEvaluator.evaluate(this, accessor);
    }
}
