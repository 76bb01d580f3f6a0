/*
 * Aggregates child values to their minimum. The running value starts empty, and the first value
 * sets it while each later value can only lower it. If no value was seen, finish returns 0.0, and
 * an empty child is a currency value of 0.0.
 */
package app.layout2;

final class ClampingStrategy extends app.layout2.ChildAggregator {

  @Override
  protected final app.core.NullableDouble accumulate(app.core.NullableDouble h, double b) {
    return h.hasValue() ? new app.core.NullableDouble(Math.min(h.getValue(), b)) : new app.core.NullableDouble(b);
  }

  @Override
  protected final app.core.NullableDouble finish(app.core.NullableDouble h, int n) {
    return h.hasValue() ? h : new app.core.NullableDouble(0.0);
  }

  @Override
  protected final app.layout2.AbstractEncoding emptyChild() {
    return new app.layout2.CurrencyValue(0.0);
  }

  @Override
  protected final app.core.NullableDouble initialValue() {
    return new app.core.NullableDouble();
  }

}
