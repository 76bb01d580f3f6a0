/*
 * A field that resolves a value through its converters; with none it shows the "«Merge Sequence
 * #»" placeholder, otherwise it builds a text run from the value.
 */
package app.layout2;

public class MergeSequenceNode extends FieldBase {
    @Override // app.layout2.FieldBase
    final Evaluator createFieldHandle() {
        AbstractEncoding value = getFieldState().getConverters().resolveStyle(this);
        if (value == null) {
            return ItemFactory.createDefault(this, "«Merge Sequence #»");
        }
        ItemFactory.applyOptions(this, null);
        return new TextRunBuilder(this, value);
    }
}
