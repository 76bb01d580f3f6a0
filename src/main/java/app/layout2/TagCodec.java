package app.layout2;

final class TagCodec
{
	/**
	 * Packs an item into one int: types from 160 up are shifted by 8 bits,
	 * other types by 13 bits, and the value is stored in the low bits.
	 */
	static int encode(PathSegmentType item)
	{
		return (item.getKind() >= 0xa0) ?
				(item.getCount() | (item.getKind() << 8)) :
				(item.getCount() | (item.getKind() << 13));
	}
	
	// types 5 and 6 use an 8-bit type and an 8-bit value, all others a 3-bit type and a 13-bit value
	static PathSegmentType decode(int i)
	{
		int op = (i & 0xE000) >> 13;
		
		return (op == 0x5 || op == 0x6) ?
				new PathSegmentType((i & 0xFF00) >> 8, i & 0x00FF) :
				new PathSegmentType(op, i & 0x1FFF);
	}

	/**
	 * Fills property 326 with a default item table unless it already holds one.
	 * Property 324 selects the table and is removed; nothing is done when
	 * property 325 is missing or empty.
	 */
	static void applyDefaults(FontFaceParser inner)
	{
		Object o = inner.getOrDefault(324);
		int mode = 1;
		if (o != null)
		{
			mode = ((Integer) o).intValue();
			inner.remove(324);
		}

		Point2[] outer = (Point2[]) inner.getOrDefault(325);
		if ((outer == null) || (outer.length == 0))
		{
			return;
		}
		PathSegmentType[] array = (PathSegmentType[]) inner.getOrDefault(326);
		if ((array != null) && (array.length > 0))
		{
			return;
		}
		PathSegmentType[] layoutInnerTable = null;
		int layoutType = ((Integer) inner.getOrDefault(4155)).intValue();
		if (layoutType == 19)
		{
			layoutInnerTable = loadRules();
		}
		else if (mode == 0)
		{
			layoutInnerTable = defaultRules(outer);
		}
		else
		{
			int v;
			if (mode == 1)
			{
				layoutInnerTable = new PathSegmentType[4];
				layoutInnerTable[0] = new PathSegmentType(2, 0);
				layoutInnerTable[1] = new PathSegmentType(0, outer.length - 1);
				layoutInnerTable[2] = new PathSegmentType(3, 1);
				layoutInnerTable[3] = new PathSegmentType(4, 0);
			}
			else if (mode == 2)
			{
				layoutInnerTable = new PathSegmentType[3];
				v = outer.length - 1;
				v /= 3;

				layoutInnerTable[0] = new PathSegmentType(2, 0);
				layoutInnerTable[1] = new PathSegmentType(1, v);
				layoutInnerTable[2] = new PathSegmentType(4, 0);
			}
			else if (mode == 3)
			{
				layoutInnerTable = new PathSegmentType[4];
				v = outer.length - 1;
				v /= 3;

				layoutInnerTable[0] = new PathSegmentType(2, 0);
				layoutInnerTable[1] = new PathSegmentType(1, v);
				layoutInnerTable[2] = new PathSegmentType(3, 1);
				layoutInnerTable[3] = new PathSegmentType(4, 0);
			}
			else
			{
				layoutInnerTable = defaultRules(outer);
			}
		}
		inner.set(326, layoutInnerTable);
	}

	private static PathSegmentType[] defaultRules(Point2[] outer)
	{
		PathSegmentType[] rules = new PathSegmentType[3];
		rules[0] = new PathSegmentType(2, 0);
		rules[1] = new PathSegmentType(0, outer.length - 1);
		rules[2] = new PathSegmentType(4, 0);
		
		return rules;
	}
	
	private static PathSegmentType[] loadRules()
	{
		return (PathSegmentType[])ShapeTypeTable.getShapeInfo(19)
				.getOrDefault(326);
	}
}
