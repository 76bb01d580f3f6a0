/*
 * Exposes one chart setting as an int, chosen by functionId 1 to 9 at construction. The value is
 * read from source on every getId call. Booleans become 1 or 0, and anchor and origin give their
 * getValue(); for example, functionId 8 with isEnabled true yields 1.
 */
package app.layout2;

final class NumericFunction extends Identifiable
{
  private int functionId;
  private ChartSettings source;

  public NumericFunction(final int functionId, final ChartSettings source)
  {
    this.functionId = functionId;
    this.source = source;
  }

  @Override
  public final int getId()
  {
    switch (this.functionId)
    {
      case 1:
      {
        return this.source.getPadding();
      }
      case 2:
      {
        return this.source.getCount4();
      }
      case 3:
      {
        return (this.source.isFlag() ? 1 : 0);
      }
      case 4:
      {
        return this.source.getAnchor().getValue();
      }
      case 5:
      {
        return this.source.getOrigin().getValue();
      }
      case 6:
      {
        return this.source.getMaxSlices();
      }
      case 7:
      {
        return this.source.getLimit();
      }
      case 8:
      {
        return (this.source.isEnabled() ? 1 : 0);
      }
      case 9:
      {
        return this.source.getGap();
      }
      default:
      {
        // An id outside 1 to 9 is only rejected when getId runs, not when the object is built.
        throw new IllegalStateException("Unexpected function argument.");
      }
    }
  }
}
