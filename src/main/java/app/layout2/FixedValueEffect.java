/*
 * A visitor that writes its one stored int through writeLittleEndianInt on each PrimitiveWriter it
 * visits.
 */
package app.layout2;

import app.core.PrimitiveWriter;

final class FixedValueEffect implements Visitor2
{
  private int value;

  public FixedValueEffect(final int value)
  {
    this.value = value;
  }

  @Override
  public final void visit(final PrimitiveWriter primitiveWriter)
  {
    primitiveWriter.writeLittleEndianInt(this.value);
  }

  final int getValue()
  {
    return this.value;
  }
}
