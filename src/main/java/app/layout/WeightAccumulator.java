/*
 * Adds up value and weight pairs. Each weight must lie between 0 and 1, and the running total must
 * not pass 1. Weights whose value falls in the range from low to high, or equals the single value,
 * also go into matchedSum. getDefault returns matchedSum only when the weights total 1. combine
 * reads each pair from a grid's first two cells and scales the weight by a repeat count, whereas
 * apply reads the fixed operands. Modified results propagate at once, while pairs that are not
 * finite or have zero weight are skipped.
 */
package app.layout;

class WeightAccumulator implements Aggregator {
  private final Operand[] operands;
  private final double low;
  private final double high;
  private final boolean inclusive;
  private double sum;
  private double matchedSum;
  private static final double SUM_TOLERANCE = 1e-9;

  WeightAccumulator(double low, double high, final Operand[] operands) {
    this.operands = operands;
    this.low = low;
    this.high = high;
    this.inclusive = true;
  }

  /**
   * Matches only values equal to value. high is set to 0 and never read.
   */
  WeightAccumulator(double value,final Operand[] operands) {
    this.operands = operands;
    this.low = value;
    this.high = 0;
    this.inclusive = false;
  }

  @Override
  public Operand getDefault() {
    // The result is NUM unless the weights add to 1.0, allowing for floating-point rounding.
    if (Math.abs(sum - 1.0) > SUM_TOLERANCE) {
      return ErrorValue.NUM;
    }
    return new NumberValue2(matchedSum);
  }

  @Override
  public boolean matches(Operand eval, boolean row) {
    Operand valueEval = operands[0];
    if (valueEval.isModified()) {
      return false;
    }
    Operand weightEval = operands[1];
    // With both finite, the pair matches exactly when the weight is zero. Otherwise it matches
    // only when both are dirty and neither is modified.
    if (valueEval.isFinite() && weightEval.isFinite()) {
      return ((NumberValue2) weightEval).isZero();
    }
    if (weightEval.isModified()) {
      return false;
    }
    if (valueEval.isDirty()&& weightEval.isDirty()) {
      return true;
    }
    return false;
  }

@Override
public Operand combine(Operand a, EvalContext b, boolean c, int d) {
	final GridBase matrix = (GridBase) a;
    Operand valueEval = matrix.getCellAt(0).inverse(b);
    if (valueEval.isModified()) {
      return valueEval;
    }
    Operand weightEval = matrix.getCellAt(1).inverse(b);
    if (weightEval.isModified()) {
      return weightEval;
    }
    if (!valueEval.isFinite() || !weightEval.isFinite()) {
      return null;
    }
    NumberValue2 weightNumber = (NumberValue2) weightEval;
    if (weightNumber.isZero()) {
      return null;
    }
    double weight = weightNumber.doubleValue();
    // The range check runs before scaling by d. A weight of 0.5 with d 3 passes here, then adds
    // 1.5 and gives NUM below.
    if (weight < 0 || weight > 1) {
      return ErrorValue.NUM;
    }
    // The weight is multiplied by the repeat count d before it is added. A total above 1 stops the
    // run with NUM, checked after adding and allowing for floating-point rounding.
    weight *= d;
    sum += weight;
    if (sum > 1 + SUM_TOLERANCE) {
      return ErrorValue.NUM;
    }
    double value = ((NumberValue2) valueEval).doubleValue();
    // With low 1 and high 3, value 2 with weight 0.4 adds 0.4 to matchedSum. The exact-match form
    // needs value == low.
    if (inclusive ? value >= low && value <= high : value == low) {
      matchedSum += weight;
    }
	return null;
}

@Override
public Operand apply(Operand a, EvalContext b, boolean c) {
	Operand valueEval = operands[0].inverse(b);
    if (valueEval.isModified()) {
      return valueEval;
    }
    Operand weightEval = operands[1].inverse(b);
    if (weightEval.isModified()) {
      return weightEval;
    }
    if (!valueEval.isFinite() || !weightEval.isFinite()) {
      return null;
    }
    NumberValue2 weightNumber = (NumberValue2) weightEval;
    if (weightNumber.isZero()) {
      return null;
    }
    double weight = weightNumber.doubleValue();
    if (weight < 0 || weight > 1) {
      return ErrorValue.NUM;
    }
    // Unlike combine, apply adds the weight once, with no repeat count.
    sum += weight;
    if (sum > 1 + SUM_TOLERANCE) {
      return ErrorValue.NUM;
    }
    double value = ((NumberValue2) valueEval).doubleValue();
    if (inclusive ? value >= low && value <= high : value == low) {
      matchedSum += weight;
    }
    return null;
}
}
