package app.layout2;

/**
 * Matches exactly the attribute sets that the inner selector rejects.
 */
final class NotFilter extends Selector
{
  private Selector inner;

  NotFilter(Selector inner)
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
