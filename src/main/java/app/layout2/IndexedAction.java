/*
 * Visiting a PrimitiveWriter writes the stored index as a little-endian int.
 */
package app.layout2;

import app.core.PrimitiveWriter;

final class IndexedAction implements Visitor2
{
	@Override
	public final void visit(PrimitiveWriter visitor)
	{
		visitor.writeLittleEndianInt(index);
	}
	IndexedAction(int index)
	{
		this.index = index;
	}
	int index;
}
