/*
 * Keeps the Trendline objects of one NumberUtil4 owner in insertion order. addNewItem creates a
 * trendline for a row and assigns it the next line style from the owner's chart collection
 * counter, which it increments. copyFrom rebuilds another list's trendlines for this owner,
 * keeping each index and name.
 */
package app.layout;


public class SeriesList3 extends AbstractItemList
{
	private NumberUtil4 parent;

	SeriesList3( NumberUtil4 series2 )
	{
		parent = series2;
	}

	int addNewItem( int rowIndex )
	{
        final Trendline trendline = new Trendline(parent, rowIndex );
		trendline.setLineStyle( parent.getChartCollection().lineStyleCounter++);
		ListUtil.add(items, trendline);
		return getCount()-1;//returns the index of the added item;
	}

	void addItem( Trendline trendline )
	{
		ListUtil.add(items, trendline);
	}

	void copyFrom( SeriesList3 other, ReferenceMapper refMapper )
	{
		for( int i = 0; i < other.getCount(); i++ )
		{
            final Trendline trendline = new Trendline(parent, other.get( i ).getIndex(), other.get( i ).getName() );
			ListUtil.add(items, trendline);
			trendline.copyFrom( other.get( i ), refMapper  );
		}
	}

    @Override
    public Trendline get( int i )
    {
		return (Trendline)items.get( i );
    }

}
