/*
 * For an index within the attribute table, copies that name and value onto the current element as
 * a SmartTagEntry with an empty middle field.
 */
package app.layout2;

final class PropertyApplier extends SequenceWalker
{
	@Override
	protected final void emit(DocumentReader reader, int i)
	{
		AttributeTable table = reader.getAttributeTable();
		// Together the two tests amount to i < names.size().
		if (i != table.names.size() && i <= table.names.size())
		{
			String s = table.names.getName(i);
			String s1 = table.values.getValue(i);
			reader.getCurrentElement().getAttributes().addElement(new SmartTagEntry(s, "", s1));
		}
	}
}
