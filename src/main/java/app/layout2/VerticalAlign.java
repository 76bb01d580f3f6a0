/*
 * Holds a vertical-align value, taken either directly or from a style's vertical-align
 * declaration. The alignment stays null when the style has no such declaration.
 */
package app.layout2;

final class VerticalAlign {
  private ValueList alignment;

  VerticalAlign(ValueList alignment) {
    this.alignment = alignment;
  }

  VerticalAlign(ComputedStyle styleSheet) {
    Declaration property = styleSheet.getProperty("vertical-align");
    if (property != null) {
      this.alignment = property.getValue();
    }

  }

  final ValueList getAlignment() {
    return this.alignment;
  }
}
