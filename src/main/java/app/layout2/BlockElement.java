/*
 * Evaluator for a field whose execute step does nothing.
 */
package app.layout2;

final class BlockElement extends app.layout2.Evaluator {

  BlockElement(app.layout2.FieldBase fb) {
    super(fb);
  }

  @Override
  final void execute() {
  }

}
