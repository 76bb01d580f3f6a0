package app.layout;

import java.util.ArrayList;


/**
 * list of references joined together.
 */
public class ReferenceList extends AbstractItemList 
{
	SheetRef owner;

	ReferenceList(SheetRef owner)
	{
		this.owner = owner;
	}
	
	SheetRef getOwner()
	{
		return this.owner;
	}

	boolean containsEquivalent(CellValueReader checkMe)
	{
		String name = checkMe.getName();
		int p = this.getCount();
		for (int i = 0; i < p; i++)
		{
			CellValueReader stk = this.get(i);
			String stkName = stk.getName();
			// Entries match on kind, on scope, and on a name that is equal or accepted by
			// StringUtil.sameText.
			if (stk.kind == checkMe.kind &&
				stk.scope == checkMe.scope &&
				(stkName.equals(name) ||
				 StringUtil.sameText(stkName, name)))
			{
				return true;
			}
		}
		return false;
	}	
	
	int addItem(CellValueReader item)
	{
		ListUtil.add(this.items, item);
		// Returns size - 1 as the index of the item just added.
		return this.items.size() - 1;
	}
	

	/**
	 * Create a list of values if permitted
	 * @return the values of the matching column, or null
	 */
	ArrayList resolveValues()
	{
		// Null when there is no list or no column with the owner's name; the first matching column
		// wins.
		ItemRef list = this.owner.getSheet().getLists().findList(this.owner.listId);
		if (list != null)
		{
			ArrayList cols = list.items;
			int cc = cols.size();
			// find matching column
			for (int n = 0; n < cc; n++)
			{
				ColumnInfo colInfo = (ColumnInfo) cols.get(n);
				if (colInfo.name.equals(this.owner.getColumnName()))
				{
					// Source entries are used only when no values are stored, a source is reported
					// and it is non-null; otherwise the stored values are returned, possibly null.
					if (colInfo.values == null &&
						colInfo.hasSource())
					{
						if (colInfo.source != null)
						{
							return colInfo.source.entries;
						}
					}
					return colInfo.values;
				}
			}
		}
		return null;
	}

	@Override
	public CellValueReader get(int item)
	{
		return (CellValueReader) items.get(item);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

}
