/*
 * Item collector whose getId counts the items that collectItems returns, calling it again on every
 * call.
 */
package app.layout2;

final class ListItemList extends ItemCollector
{

	public ListItemList(final TransitionNavigator cursor, final StyleBox box, final TableGridData tableData)
	{
		super(cursor, box, tableData);
	}
	
	public final int getId()
	{
		return this.collectItems().size();
	}
}
