/*
 * An edge-inset property keyed by the "padding-" prefix; copy clones through the private
 * constructor, and withPadding casts withValue's result back to this type.
 */
package app.layout2;

final class PaddingProperty2 extends EdgeInsets {
  PaddingProperty2() {
    super("padding-");
  }

  private PaddingProperty2(PaddingProperty2 source) {
    super(source);
  }

  final PaddingProperty2 withPadding(int width, boolean first) {
    return (PaddingProperty2) withValue(width, first);
  }

  @Override
  public final Object copy() {
    return new PaddingProperty2(this);
  }
}
