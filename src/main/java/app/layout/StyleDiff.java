/*
 * Compares two cell styles, the after and before sides, for alignment, fill and borders; a null
 * side falls back to origin. Each check uses a side's own setting only when that side has the
 * matching flag or borders set, and base's setting otherwise.
 */
package app.layout;

class StyleDiff
{
	private CellStyle2			first = null;
	private CellStyle2			second = null;
	private CellStyle2			base = null;
	
	StyleDiff(CellStyle2 origin, CellStyle2 after, CellStyle2 before)
	{
		first = (after == null) ? origin : after;
		second = (before == null) ? origin : before;
		base = origin;
	}
	
	BorderLine entryAt(BorderSet table, int index)
	{
		BorderLine entry = null;
		
		if(table == null)
		{
			return null;
		}
		entry = table.peek(index);
		
		// A border entry with line style 0 counts as absent.
		return (entry == null || entry.getLineStyle() == 0) ? null : entry;
	}
	
	boolean isUnsafe()
	{
		CellStyle2 f = (first.hasFlag(32768)) ? first : base;
		CellStyle2 s = (second.hasFlag(32768)) ? second : base;
		int x, y;
		
		x = f.getHorizontalAlignment();
		y = s.getHorizontalAlignment();
		
		// False only when the first side has alignment 1286 and the second does not, or when the
		// first has 259 or 1802; any other pair gives true.
		return (x == 1286 && y != 1286) || (x == 259 || x == 1802) ? false : true;
	}
	
	boolean sameEntry(BorderSet left, BorderSet right, int index)
	{
		BorderLine diff1;
		BorderLine diff2;
		
		diff1 = entryAt(left, index);
		diff2 = entryAt(right, index);
		if(diff1 == null)
		{
			return (diff2 == null) ? true : false;
		}
		if(diff2 == null)
		{
			return false;
		}
		else if(diff1.getLineStyle() != diff2.getLineStyle())
		{
			return false;
		}
		else if(!java.util.Objects.equals(diff1.getColor(), diff2.getColor()))
		{
			return false;
		}
		return true;
	}
	
	boolean sameSettings()
	{
		boolean sameFont, changedFont1 = false, changedFont2 = false;
		CellStyle2 defFont1, defFont2;
		
		changedFont1 = first.hasFlag(29360128);
		changedFont2 = second.hasFlag(29360128);
		// When neither side sets the 29360128 flag, both use base and so match; otherwise fill
		// pattern, background color and fill color must all match.
		if(!changedFont1 && !changedFont2)
		{
			return true;
		}
		defFont1 = (changedFont1) ? first : base;
		defFont2 = (changedFont2) ? second : base;
		changedFont1 = defFont1.getFillPattern() == defFont2.getFillPattern();
		changedFont2 = changedFont1 && java.util.Objects.equals(defFont1.getBackgroundColor(), defFont2.getBackgroundColor());
		sameFont = changedFont2 && java.util.Objects.equals(defFont1.getFillColor(), defFont2.getFillColor());

		return changedFont1 && changedFont2 && sameFont;
	}
	
	boolean sameBorders()
	{
		BorderSet diff1 = null, diff2 = null;
		CellStyle2 w;
		
		if(first.hasBorders())
		{
			w = first;
			diff1 = w.getBorders();
		}
		else if(base.hasBorders())
		{
			diff1 = base.getBorders();
		}
		if(second.hasBorders())
		{
			w = second;
			diff2 = w.getBorders();
		}
		else if(base.hasBorders())
		{
			diff2 = base.getBorders();
		}
		if(diff1 == null && diff2 == null)
		{
			return true;
		}
		// An entry at index 2 on the first side or at index 1 on the second rules out a match;
		// entries 4 and 8 must then agree in line style and color, with two absent entries
		// counting as equal.
		if(entryAt(diff1, 2) != null || entryAt(diff2, 1) != null)
		{
			return false;
		}
		else if(!sameEntry(diff1, diff2, 4))
		{
			return false;
		}
		else if(!sameEntry(diff1, diff2, 8))
		{
			return false;
		}
		
		return true;
	}
	
	/** Whether the two sides' alignments allow the cells to be merged for drawing (as isUnsafe). */
	boolean isSameFormat()
	{
		return isUnsafe();
	}

	/** Whether the two sides fill alike (as sameSettings). */
	boolean isCompatible()
	{
		return sameSettings();
	}

	/** Whether the borders between the two sides allow merging (as sameBorders). */
	boolean isBorderMergeable()
	{
		return sameBorders();
	}

	/** The border the merged cells share (as primaryEntry). */
	BorderLine getSharedBorder()
	{
		return primaryEntry();
	}

	BorderLine primaryEntry()
	{
		BorderSet t;
		
		// Without its own borders, the second side reads base through peekBorders rather than
		// getBorders.
		t = (second.hasBorders()) ? second.getBorders() : base.peekBorders();
		
		return entryAt(t, 2);
	}
}
