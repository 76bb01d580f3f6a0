/*
 * Declares the transform attribute, passing CssValue.NONE and the large matcher to its base.
 */
package app.layout2;

//indicates transform attribute
final class TransformProperty extends AttributeBase {

  TransformProperty() {
    super("transform", false, CssValue.NONE, MatcherFactory.LARGE);
  }
}
