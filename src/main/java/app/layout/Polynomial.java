package app.layout;

/**
 * Holds a reference to the caller's array, not a copy, so later writes to that array change the
 * polynomial.
 */
class Polynomial extends NewtonSolver {
  //Evaluated in 1/x: coefficients[start] + coefficients[start + 1] / x + ... + coefficients[end - 1] / x^(end - start - 1)

  private final double[] coefficients;
  private final int start;
  private final int end;

  /**
   * @param xCoefficients the coefficients; the one at xMinI is the constant term.
   * @param xMinI index of the first coefficient used
   * @param xMaxI index past the last coefficient used
   */
  public Polynomial(double[] xCoefficients, int xMinI, int xMaxI) {
    coefficients = xCoefficients;
    start        = xMinI;
    end          = xMaxI;
  }

  /**
   * Looks for a positive root of the polynomial in 1/x by running Newton's method
   *   from a series of starting points, and returns that root minus one.
   *
   * @return NumberValue.ZERO if the coefficients sum to zero,
   *         ErrorValue.NUM if the coefficients don't change sign or no root was found
   */
  static Operand findRoot(double[] coefficients, int xNonzeros, int xHigh, double xExp) {
    double vSums = 0.0;
    double vNegatives = 0.0;
    boolean positivesExist = false;
    // vNegatives sums the magnitudes of the negative coefficients. vSums is the value at x = 1,
    // since every power of 1/x is 1 there.
    for (int z = xNonzeros; z < xHigh; z++) {
      double vCoefficient = coefficients[z];
      vSums += vCoefficient;
      if (vCoefficient < 0.0)
        vNegatives -= vCoefficient;
      else if (!positivesExist && vCoefficient > 0.0)
        positivesExist = true;
    }

    // With only one sign present, every term has that sign for x > 0, so no positive root exists.
    // The negated test also rejects NaN.
    if (!positivesExist || !(vNegatives > 0.0))
      return ErrorValue.NUM;
    // A near-zero sum means x = 1 is already a root, so the result, root - 1, is zero.
    if (Math.abs(vSums) <= 1e-07)
      return NumberValue2.ZERO;

    Polynomial vPoly = new Polynomial(coefficients, xNonzeros, xHigh);
    // Guesses are in result units (root - 1), so each one gets 1 added before it is used as a
    // starting x.
    if (vPoly.solve(xExp + 1.0, 1e-07, 20))
      return new NumberValue2(vPoly.root - 1.0);

    // There are at least two coefficients here, so the divisor is at least 1. With {-100, 60, 60}
    // the sum is 20 and the negatives total 100, giving 20 / 100 / 2 = 0.1 and a start of 1.1.
    double adjustment = vSums / vNegatives / (xHigh - xNonzeros - 1);
    if (vPoly.solve(adjustment + 1.0, 1e-07, 20))
      return new NumberValue2(vPoly.root - 1.0);

    //step used when walking away from the start
    double vStep;
    // A large negative guess gets a smaller step. For adjustment -0.5 the step is -0.1 + 0.05 =
    // -0.05.
    if (adjustment < 0.0) {
      if (xExp >= 0.0) {
        vStep = (adjustment < -0.1) ? -0.1 - adjustment / 10.0 : adjustment;
      } else if (!(xExp < -0.1)) {
        adjustment = xExp;
        vStep = adjustment;
      } else {
        vStep = -0.1 - xExp / 10.0;
        adjustment = xExp;
      }
    } else {
      if (!(xExp <= 0.0)) {
        adjustment = xExp;
      }
      vStep = adjustment;
    }

    double vTry = adjustment;
    // Halving first pulls the guess toward 0, that is toward x = 1. The second loop then walks
    // outward from the last halved value.
    for (int n = 0; n < 10; n++) {
      vTry /= 2.0;
      if (vPoly.solve(vTry + 1.0, 1e-07, 20))
        return new NumberValue2(vPoly.root - 1.0);
    }
    for (int n = 0; n < 10; n++) {
      vTry += vStep;
      if (vPoly.solve(vTry + 1.0, 1e-07, 20))
        return new NumberValue2(vPoly.root - 1.0);
    }
    // Falls back on the closest result kept by solve, if it lies in (0, 100000).
    if (vPoly.converged) {
      double vRoot = vPoly.root;
      if (vRoot > 0.0 && vRoot < 100000.0)
        return new NumberValue2(vPoly.root - 1.0);
    }

    //try the mirrored starting points as well
    if (vStep > 0.0) {
      if (vPoly.solve(1.0 - adjustment, 1e-07, 20))
        return new NumberValue2(vPoly.root - 1.0);
      double vMirror = -adjustment;
      for (int n = 0; n < 10; n++) {
        vMirror /= 2.0;
        if (vPoly.solve(vMirror + 1.0, 1e-07, 20))
          return new NumberValue2(vPoly.root - 1.0);
      }
      for (int n = 0; n < 10; n++) {
        vMirror -= vStep;
        if (vPoly.solve(vMirror + 1.0, 1e-07, 20))
          return new NumberValue2(vPoly.root - 1.0);
      }
      if (vPoly.converged) {
        double vRoot = vPoly.root;
        if (vRoot > 0.0 && vRoot < 100000.0)
          return new NumberValue2(vPoly.root - 1.0);
      }
    }
    return ErrorValue.NUM;
  }


  @Override
  public double valueAt(double x) {
    double vRet = coefficients[start];
    double vXPower = x;
    for (int n = start + 1; n < end; ++n)  {
      vRet  += coefficients[n] / vXPower;
      vXPower *= x;
    }
    return vRet;
  }

  @Override
  public double derivative(double x) {
    // The derivative of c / x^k is -k c / x^(k+1), so the powers start at x squared.
    double vRet = 0.0, vXPower = x*x;
    for (int n = start + 1; n < end; ++n) {
      vRet -= (n - start) * coefficients[n] / vXPower;
      vXPower *= x;
    }
    return vRet;
  }

  @Override
  public boolean solve(double x0, double xEpsilon, int xCMax) {
    // Across repeated calls this keeps whichever converged attempt ended with the smaller last
    // step.
    if (converged) {
      double rootLast = root;
      double vNStepLast = lastStep;
      if (super.solve(x0, xEpsilon, xCMax)) {
        return true;
      }
      if (lastStep > vNStepLast) { //keep the earlier result if this attempt ended further off
        lastStep = vNStepLast;
        root = rootLast;
      }
      return false;
    }
    return super.solve(x0, xEpsilon, xCMax);
  }

  @Override
  protected boolean isWithinTolerance(double x, double xEpsilon) {
    // Only x > 0 counts, because the terms divide by powers of x.
    return (x > 0.0 && Math.abs(valueAt(x)) < xEpsilon);
  }

  @Override
  protected boolean isBracketed(double x, double xEpsilon) {
    return (x > 0.0 && Math.abs(valueAt(x)) < xEpsilon);
  }
}
