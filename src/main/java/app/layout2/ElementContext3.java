/*
 * Bundles an element with its formatting context and the border set read from it once, at
 * construction, so the getters always return that snapshot.
 */
package app.layout2;

final class ElementContext3 {
  private ComputedStyle element;
  private FormattingHolder context;
  private BorderSet3 style;

  ElementContext3(ComputedStyle element, FormattingHolder context) {
    this.element = element;
    this.context = context;
    this.style = BorderSet3.read(element, false);
  }

  final FormattingHolder getContext() {
    return this.context;
  }

  final BorderSet3 getStyle() {
    return this.style;
  }

  final ComputedStyle getElement() {
    return this.element;
  }
}
