/*
 * A field whose switch names resolve through FieldFactory.typeOf and whose evaluator FieldFactory
 * builds for this field.
 */
package app.layout2;

public class FormulaSpan extends FieldBase implements NameResolver2 {
    @Deprecated
    @Override
    public int lookupIndex(String name) {
        return FieldFactory.typeOf(name);
    }

    @Override
    final Evaluator createFieldHandle() {
        return FieldFactory.createFieldFor(this);
    }
}
