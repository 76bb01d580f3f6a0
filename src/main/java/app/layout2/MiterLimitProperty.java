/*
 * Defines the stroke-miterlimit attribute with a default length value of 4.0 and a check that
 * accepts only type-3 values whose minimum is at least 1.0.
 */
package app.layout2;

final class MiterLimitProperty extends AttributeBase {
   MiterLimitProperty() {
      super("stroke-miterlimit", true, new CssLengthValue(4.0D), new MiterLimitProperty.MiterLimitCheck());
   }

   private static final class MiterLimitCheck implements PropertyMatcher {
      @Override
      public final boolean matches(CssValue value, boolean internal) {
         return value.getType() == 3 && value.getMinValue() >= 1.0D;
      }
   }
}
