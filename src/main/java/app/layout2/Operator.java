/*
 * A one-character layout span that shows "-", with tag code 9217, one child and height 1. evaluate
 * measures its width by attaching a throwaway instance to a parent run and a style. Whether the
 * span is replaced or breakable depends on its container style's enabled flag and on margin
 * collapsing.
 */
package app.layout2;

class Operator extends Span {
  static int evaluate(LayoutRun parent, RunStyle context) {
    Operator span = new Operator();
    span.setParent(parent);
    span.setDocument(context);
    return span.getWidth();
  }

  @Override
  final int getTagCode() {
    return 9217;
  }

  @Override
  final int getChildCount() {
    return 1;
  }

  @Override
  final String getText() {
    return "-";
  }

  @Override
  final Span getParentSpanCopy() {
    Operator span = new Operator();
    this.copyLayoutTo(span);
    return span;
  }

  @Override
  final boolean isReplaced() {
    // Without a container, neither this nor isBreakable holds. With an enabled style and a
    // collapsible margin, both hold.
    return this.getContainer() != null && (!((TextStyle2) this.getContainer().getStyle()).isEnabled() || this.isMarginCollapsible());
  }

  @Override
  final boolean isBreakable() {
    return this.getContainer() != null && ((TextStyle2) this.getContainer().getStyle()).isEnabled() && this.isMarginCollapsible();
  }

  @Override
  final int getHeight2() {
    return 1;
  }

  @Override
  protected final void onDetach() {
  }
}
