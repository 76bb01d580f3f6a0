/*
 * Keeps an ordered list of CellRef4 records owned by one ShapeOptionsImpl; addItem returns the new
 * record's position, and copyFrom clones another list's records into this one.
 */
package app.layout;


public class BlockList2 extends AbstractItemList
{
	private ShapeOptionsImpl parent;

	BlockList2( ShapeOptionsImpl shapeOptionsImpl )
	{
		this.parent = shapeOptionsImpl;
	}

	int addItem( CellRef4 record )
	{
		ListUtil.add(items, record);
		return getCount() - 1;
	}

    ShapeOptionsImpl getOwner()
    {
    	return parent;
    }
    
	void copyFrom( BlockList2 other, ReferenceMapper refMapper )
	{
		for( int i = 0; i < other.getCount(); i++ )
		{
			final CellRef4 src = other.get( i );
			// Each copy is bound to this list and keeps the source offset.
			final CellRef4 copy = new CellRef4( this, src.getOffset());
			copy.copyFrom( src, refMapper );
			ListUtil.add(items, copy);
		}
	}

	@Override
	public CellRef4 get( int i )
    {
		return (CellRef4)items.get( i );
    }

	public CellRef4 findById( int i )
	{
		// Linear scan by offset; the first match wins, and null means none.
		for( int j = 0; j < getCount(); j++ )
		{
			if( get( j ).getOffset() == i )
			{
				return get( j );
			}
		}
		return null;
	}
}
