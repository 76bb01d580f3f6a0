package app.layout;

/**
 * The user list of a shared workbook (Worksheet.options): one Cell2 per user who has the workbook
 * open, in the order they were added. SheetRecordWriter writes it as one HandshakePacket each.
 */
class FontTable extends AbstractItemList
{
	FontTable()
	{
	}

	/**
	 * Appends a user and returns its index in the list.
	 */
	int add( Cell2 user )
	{
		ListUtil.add(items, user);
		return getCount() - 1;
	}

	@Override
	public Cell2 get( int index )
	{
		return (Cell2) items.get(index);
	}
}
