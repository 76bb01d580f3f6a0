/*
 * Accumulates the count, sum and sum of squares of observed numbers and reports their variance.
 * The population form divides by count, and the sample form divides by count minus one. Too few
 * values gives a divide-by-zero error value.
 */
package app.layout;

class VarianceAccumulator extends ValueTracker
{
  private int count = 0;
  private double sumSquares = 0.0D;
  private double sum = 0.0D;
  private final boolean population;

  public VarianceAccumulator(boolean population, boolean space, boolean formatted)
  {
    super(space, false, formatted);
    this.population = population;
  }

  @Override
  public Operand getValue()
  {
    double avg;

    if (population) {
      if (count <= 0)
        return ErrorValue.DIV_ZERO;
      double mean = sum / count;
      avg = sumSquares / count - mean * mean;
    } else {
      if (count <= 1)
        return ErrorValue.DIV_ZERO;

      // Example: for 1, 2 and 3, sum=6, squares=14 and count=3, so (14-12)/2=1; the population
      // form gives 14/3-4≈0.667.
      avg = (sumSquares - sum / count * sum) / (count - 1);
    }
    return new NumberValue2(avg);
  }

  @Override
  protected Operand accumulate(double value, int count)
  {
    this.count += count;

    // Zeros only raise the count, since they add nothing to either sum.
    if (value != 0.0D) {
      sum += value * count;
      sumSquares += value * (value * count);
    }

    return null;
  }

  @Override
  protected Operand observe(double value, boolean isString)
  {
    count += 1;

    if (value != 0.0D) {
      sum += value;
      sumSquares += value * value;
    }

    return null;
  }

  @Override
  protected Operand observeCount(int count)
  {
    // Counted values without numbers act like zeros: they raise the divisor but not the sums.
    this.count += count;

    return null;
  }

  @Override
  protected boolean isInfinite()
  {
    return false;
  }

  @Override
  protected Operand observeZero()
  {
    count += 1;

    return null;
  }
}
