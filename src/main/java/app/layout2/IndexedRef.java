/*
 * Drawing object of type 3 whose content is the chart cell at the index stored under settings key
 * 2, or -1 if that key is absent.
 */
package app.layout2;

final class IndexedRef extends DrawingObject implements ContentProvider2
{
	private int getIndexValue()
	{
		Object index = this.getSettings().get(2);
		if (index != null)
		{
			return (Integer)index;
		}
		
		return -1;
	}

	@Override
	final int getType()
	{
		return 3;
	}

	@Override
	public final ChartSeries2 getContent()
	{
		return this.getChart().getCell(this.getIndexValue());
	}
}
