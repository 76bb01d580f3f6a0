package app.layout;

class RecordKey
{
	ColorSpec digest = new ColorSpec(false);
	String name;
	int size;

	static RecordKey fromRecord(BorderLine block)
	{
		RecordKey k = new RecordKey();

		k.digest.copyFrom(block.color);

		// An auto colour gets mode 1, 64, so every key built here stores it in one form.
		if (k.digest.isAutoValue())
			k.digest.setMode(1, 64);

		k.name = ColorFormat.nameOf(block.getSize());
		k.size = block.getSize();

		return k;
	}

	static RecordKey fromBlock(CellStyle2 info, int style)
	{
		RecordKey k = new RecordKey();

		k.digest.copyFrom(info.items().get(style).color);

		if (k.digest.isAutoValue())
			k.digest.setMode(1, 64);

		k.name = ColorFormat.nameOf(info.items().get(style).getSize());
		k.size = info.items().get(style).getSize();

		return k;
	}

	/**
	 * Two nulls are equal. Only colour and name are compared, not size; the name is derived from
	 * the size.
	 */
	static boolean sameKey(RecordKey a, RecordKey b)
	{
		if (a == null && b == null)
			return true;

		if (a == null || b == null)
			return false;

		if (a.digest.differsFrom(b.digest))
			return false;

		if (!a.name.equals(b.name))
			return false;

		return true;
	}
}
