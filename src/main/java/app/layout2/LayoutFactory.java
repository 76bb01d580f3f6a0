/*
 * A field whose evaluator comes from running an expression parser over it.
 */
package app.layout2;

public class LayoutFactory extends FieldBase {
    @Override // app.layout2.FieldBase
    final Evaluator createFieldHandle() {
        return new ExpressionParser(this).build();
    }
}
