/*
 * Supplies a root solver with f(r) = ParametricMath.evaluate(r, cycleLength, shape) - t and the
 * negated ParametricMath slope in temp[1], so a root is an r where the curve reaches t.
 */
package app.layout;

class ParametricFunction extends RootSolver {
  private final double shape;
  private final double cycleLength;
  private final double t;

  //-------------------------------------------------------------------
  public ParametricFunction(double length, double shape, double t) {
    this.shape = shape;
    this.cycleLength = length;
    this.t = t;
  }
  
  //-------------------------------------------------------------------
  @Override
  protected void evaluateDerivative(double r, double[] temp) {
    temp[0] = ParametricMath.evaluate(r, cycleLength, shape) - t;
    temp[1] = -ParametricMath.slope(r, cycleLength, shape);
  }
  
}
