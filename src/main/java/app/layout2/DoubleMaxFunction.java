/*
 * Aggregates child values as their maximum. initialValue starts empty, accumulate keeps the larger
 * of the running value and each new one, and finish turns an empty result into 0.0. For 3, 7 and 5
 * the result is 7.
 */
package app.layout2;

import app.core.NullableDouble;

final class DoubleMaxFunction extends ChildAggregator
{
  @Override
  protected final NullableDouble accumulate(NullableDouble bias, double delta)
  {
    if (bias.hasValue())
      return new NullableDouble(Math.max(bias.getValue(), delta));

    return new NullableDouble(delta);
  }

  @Override
  protected final NullableDouble finish(NullableDouble bias, int samples)
  {
    if (bias.hasValue())
      return bias;

    return new NullableDouble(0.0);
  }

  /**
   * A child that produces nothing is represented by a zero currency value.
   */
  @Override
  protected final AbstractEncoding emptyChild()
  {
    return new CurrencyValue(0.0);
  }

  @Override
  protected final NullableDouble initialValue()
  {
    return new NullableDouble();
  }
}
