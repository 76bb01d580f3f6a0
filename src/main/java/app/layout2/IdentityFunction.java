/*
 * A DoubleFunction that returns its argument unchanged; 2.5 gives 2.5.
 */
package app.layout2;

final class IdentityFunction implements DoubleFunction {
   @Override
   public final double apply(double d) {
      return d;
   }
}
