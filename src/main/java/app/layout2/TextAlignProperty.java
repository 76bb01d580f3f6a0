/*
 * The text-align property: its default is AW_START and it accepts left, right, center and justify.
 * resolveValue replaces the match-parent keyword with the end point's own text-align. When that
 * value is missing or is start, it uses a value derived from the end point's direction instead.
 */
package app.layout2;

final class TextAlignProperty extends AttributeBase {
  @Override
  protected final ValueList resolveValue(ValueList value, ConnectorSpec context) {
    if (value.matchesSingle(CssValue.AW_MATCH_PARENT)) {
      var property = context.getEndPoint().getProperty("text-align");
      if (property != null && !property.getValue().matchesSingle(CssValue.AW_START)) {
        value = property.getValue();
      } else {
        value = CssConverter.createFontFamilyFor(CssConverter.getDirection(context.getEndPoint()));
      }
    }

    return value;
  }

  TextAlignProperty() {
    super("text-align", true, CssValue.AW_START, MatcherFactory.anyOf(CssValue.LEFT, CssValue.RIGHT, CssValue.CENTER, CssValue.JUSTIFY));
  }
}
