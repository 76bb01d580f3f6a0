/*
 * Declares the ruby-align attribute with default auto, matching seven keywords from auto to
 * line-edge.
 */
package app.layout2;

final class RubyAlign extends AttributeBase {
  RubyAlign() {
    super("ruby-align", true, CssValue.AUTO, MatcherFactory.anyOf(CssValue.AUTO, CssValue.LEFT, CssValue.CENTER,
        CssValue.RIGHT, CssValue.DISTRIBUTE_LETTER, CssValue.DISTRIBUTE_SPACE, CssValue.LINE_EDGE));
  }
}
