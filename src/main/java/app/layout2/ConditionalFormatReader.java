/*
 * Reads conditional-format and revision property data from the styles reader into the sheet
 * property set, which setters such as setLeadingPair, readColorBits and readLineStyle write to.
 * readNested points sheet at a per-condition override collection for one grpprl and then restores
 * it. readShadow with isDrop leaves sheet on the new revision's properties. The reading flag is
 * true only inside readNested. Subclasses must set styles, sheet and pictures before calling the
 * readers.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.DataReader;

abstract class ConditionalFormatReader
{
	private boolean reading;
	private DocReaderContext document;

	protected ConditionalFormatReader(DocReaderContext parameters)
	{
		document = parameters;
	}

	/**
	 * Folds a style's revision properties back into the style when none of their keys lie in
	 * 50..1000. It drops revision entry 10010 once that set is empty. A style without a revision
	 * is left alone.
	 */
	protected static void ensureCount(CellProperties style)
	{
		if (!style.hasRevision())
		{
			return;
		}

		PropertySet4 mergedSprms = style.getRevision().getRevisionProperties();

		if (!hasKeyInRange(mergedSprms, 50, 1000))
		{
			mergedSprms.mergeInto(style);
		}

		if (mergedSprms.getCount() == 0)
		{
			style.removeValue(10010);
		}
	}

	/**
	 * True when set holds a key from first to last, both included.
	 */
	private static boolean hasKeyInRange(PropertySet4 set, int first, int last)
	{
		for (int key : set.getAllKeys())
		{
			if (key >= first && key <= last)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Decodes a border from styles on top of the one already held locally under upCode. The result
	 * is stored only when the codec returns one, so null keeps the old value.
	 */
	private void applyBorderStyle(int upCode, CellProperties sprms)
	{
		BorderDescriptor oldStyle = (BorderDescriptor)sprms.getLocal(upCode);
		BorderDescriptor style = TableCellCodec.readCellInfo(styles, oldStyle);
		if (style != null)
		{
			sprms.setValue2(upCode, style);
		}
	}

	private void applyBorderStyleAlt(int upCode, CellProperties sprms)
	{
		BorderDescriptor oldStyle = (BorderDescriptor)sprms.getLocal(upCode);
		BorderDescriptor style = TableCellCodec.readCompactCellInfo(styles, oldStyle);
		if (style != null)
		{
			sprms.setValue2(upCode, style);
		}
	}

	protected static boolean isKnownType(int upCode)
	{
		return ((upCode == 9238 || upCode == 9239) || upCode == 9291) ||
			upCode == 9292 || upCode == 26185 || upCode == 30241 ||
			upCode == 54790 || upCode == 54792;
	}

	/**
	 * Maps single-bit condition flags to condition ordinals, e.g. 4 gives 2 and 8 gives 4. Any
	 * other value, including combined bits such as 3, is logged and becomes 0.
	 */
	private int mapConditionType(int type)
	{
		switch (type)
		{
			case 1:
				return 1;
			case 2:
				return 3;
			case 4:
				return 2;
			case 8:
				return 4;
			case 16:
				return 6;
			case 32:
				return 8;
			case 64:
				return 5;
			case 128:
				return 7;
			case 256:
				return 10;
			case 512:
				return 9;
			case 1024:
				return 12;
			case 2048:
				return 11;
			default:
				logWarning("Unknown conditional formatting read 0x{0:x4}.", type);
				return 0;
		}
	}

	protected final EventHandler getEventHandler()
	{
		return document.eventHandler;
	}

	/**
	 * Reads a length. If ConditionalCodes knows it, paraPropCode gets -1 with specLen or 0
	 * without, and lengthPropCode gets the code. Otherwise paraPropCode gets the length, minus one
	 * with specLen, and lengthPropCode gets 0; an unknown 12 with specLen stores 11 and 0.
	 */
	protected final void setLeadingPair(int paraPropCode, int lengthPropCode, boolean specLen)
	{
		int length = styles.readShort();
		int code = ConditionalCodes.leadingFor(length);
		Integer value;
		if (code != Integer.MIN_VALUE)
		{
			sheet.setValue2(paraPropCode, specLen ? -1 : 0);
			value = code;
		}
		else
		{
			sheet.setValue2(paraPropCode, specLen ? length - 1 : length);
			value = 0;
		}

		sheet.setValue2(lengthPropCode, value);
	}

	/**
	 * Like setLeadingPair, but a known code stores 0 whatever specLen is.
	 */
	protected final void setTrailingPair(int paraPropCode, int lengthPropCode, boolean specLen)
	{
		int length = styles.readShort();
		int code = ConditionalCodes.trailingFor(length);
		Integer value;
		if (code != Integer.MIN_VALUE)
		{
			sheet.setValue2(paraPropCode, 0);
			value = code;
		}
		else
		{
			sheet.setValue2(paraPropCode, specLen ? length - 1 : length);
			value = 0;
		}

		sheet.setValue2(lengthPropCode, value);
	}

	protected final void logInfo(String message, Object... parameters)
	{
		DiagnosticLog.logInfo(document.eventHandler, 10, message, parameters);
	}

	protected final void logDebug(String message, Object... parameters)
	{
		DiagnosticLog.logFormatted(document.eventHandler, 16777216, 10, message, parameters);
	}

	protected final void applyShadow(CellProperties sprms)
	{
		readShadow(sprms, true);
	}

	/**
	 * Bits 4-5 give the foreground code and bits 6-7 the background, and a field of 3 leaves its
	 * property untouched; byte 0x60 yields foreground 2 and background 1.
	 */
	protected final void readColorBits(int fillProp, int colorProp)
	{
		int color = styles.readByte() & 0xFF;
		int fore = (color & 48) >> 4;
		if (fore != 3)
		{
			sheet.setValue2(colorProp, ConditionalCodes.colorFor(fore));
		}

		int back = (color & 192) >> 6;
		if (back != 3)
		{
			sheet.setValue2(fillProp, ConditionalCodes.fillFor(back));
		}
	}

	protected final void readLineStyle(int lprop, int version)
	{
		LineFormat lineStyle = (LineFormat)sheet.getEntry(lprop);
		switch (version)
		{
			case 0:
				lineStyle = StyleCodec.readStyleBits(styles, lineStyle);
				break;
			case 1:
				lineStyle = StyleCodec.readStyleFlags(styles, lineStyle);
				break;
			case 2:
				lineStyle = StyleCodec.readCellStyleAlt(styles, lineStyle);
				break;
			case 3:
				lineStyle = StyleCodec.readCellStyle(styles, lineStyle);
				break;
			default:
				throw new IllegalStateException("Unexpected structure version.");
		}

		// A style that is neither valid nor large is logged and reset to 0 before it is stored.
		if (!lineStyle.isValidStyle() && !lineStyle.isLarge())
		{
			DiagnosticLog.logError(document.eventHandler, 10, "Invalid line style value is read for border while reading DOC file.");
			lineStyle.setStyle(0);
		}

		sheet.setValue2(lprop, lineStyle);
	}

	protected final void readShadow(CellProperties sprms, boolean isDrop)
	{
		// All three fields are read before the exists test, so the stream always moves past the
		// whole record.
		boolean exists = styles.readByte() != 0;
		short authorIndex = styles.readShort();
		CalendarDate dt = DttmConverter.decodeDttm(styles.readInt());

		if (!exists)
		{
			return;
		}

		String rsid = document.authors.getString(authorIndex);
		RevisionAuthor rc = new RevisionAuthor(sprms, rsid, dt);
		// Key 10010 is the entry ensureCount removes when the revision set is empty.
		sheet.setValue2(10010, rc);

		if (isDrop)
		{
			sheet = rc.getRevisionProperties();
		}
	}

	protected final void logWarning(String message, Object... parameters)
	{
		DiagnosticLog.logError(document.eventHandler, 10, message, parameters);
	}

	protected final void setSingleBorder()
	{
		setTrailingPair(1292, 1290, false);
	}

	protected final DocReaderContext getParameters()
	{
		return document;
	}

	protected final boolean isReading()
	{
		return reading;
	}

	protected DataReader styles;
	protected CellProperties sheet;
	protected TableStyleNode pictures;

	protected final void setDoubleBorder()
	{
		setLeadingPair(1302, 1300, false);
	}

	protected final void readNested(LayoutFilter upCode, DataReader stream, int length, int conditionIdExt)
	{
		int type = stream.readShort();
		int conditionType = mapConditionType(type);

		reading = true;
		CellProperties initialStyle = sheet;
		// Without pictures the properties go into a fresh RunSource, which is dropped when sheet
		// is restored below.
		sheet = pictures != null ? pictures.getOverrideCollection(conditionType, conditionIdExt) : new RunSource();

		SprmReader reader = new SprmReader(upCode, stream, document.nFib);
		// The two bytes of type already read are taken off length.
		reader.applyGrpprl(stream.readBytes(length - 2));

		sheet = initialStyle;
		reading = false;
	}

	protected final void applyBorder(int sprm)
	{
		applyBorderStyle(sprm, sheet);
	}

	protected final void applyBorderAlt(int sprm)
	{
		applyBorderStyleAlt(sprm, sheet);
	}
}
