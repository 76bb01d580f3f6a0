package app.layout2;

final class RubyAlign extends AttributeBase {
  /**
   * Default AUTO; the second argument is true. Only the seven listed keywords are allowed.
   */
  RubyAlign() {
    super("ruby-align", true, AUTO, anyOf(AUTO, LEFT, CENTER, RIGHT, DISTRIBUTE_LETTER, DISTRIBUTE_SPACE,
        LINE_EDGE));
  }
}
