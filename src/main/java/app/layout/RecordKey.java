package app.layout;

class RecordKey
{
	ColorSpec digest = new ColorSpec(false);
	String name;
	int size;

	static RecordKey fromRecord(BorderLine block)
	{
		RecordKey k = new RecordKey();

		setColor(k.digest, block.color);

		// An auto colour gets mode 1, 64, so every key built here stores it in one form.
		if (k.digest.isAutoValue())
			k.digest.setMode(1, 64);

		k.name = ColorFormat.borderStyleName(block.getLineStyle());
		k.size = block.getLineStyle();

		return k;
	}

	static RecordKey fromBlock(CellStyle2 info, int style)
	{
		RecordKey k = new RecordKey();

		setColor(k.digest, info.getBorders().get(style).color);

		if (k.digest.isAutoValue())
			k.digest.setMode(1, 64);

		k.name = ColorFormat.borderStyleName(info.getBorders().get(style).getLineStyle());
		k.size = info.getBorders().get(style).getLineStyle();

		return k;
	}

	/**
	 * Puts a border line's colour into spec: the automatic colour (null) as mode 1, 64, the form
	 * the keys keep it in; any other colour as its RGB value (mode 2).
	 */
	private static void setColor(ColorSpec spec, app.core.Color2 color)
	{
		if (color == null)
			spec.setMode(1, 64);
		else
			spec.setMode(2, color.getArgb() & 0xFFFFFF);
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
