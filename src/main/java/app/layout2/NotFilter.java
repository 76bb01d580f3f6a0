/*
 * Inverts another VectorChartBuilder, matching exactly the attribute sets it rejects and
 * displaying as "!" before its text.
 */
package app.layout2;

final class NotFilter extends VectorChartBuilder
{
  private VectorChartBuilder inner;

  NotFilter(VectorChartBuilder inner)
  {
    this.inner = inner;
  }

  @Override
  final boolean matches(AttributeSet2 attributes)
  {
    return !this.inner.matches(attributes);
  }

  @Override
  public final String toString()
  {
    return "!" + this.inner.toDisplayString();
  }
}
