/*
 * Holds a part's undecoded bytes (raw, offset) next to the state decoded from them, and leaves
 * format-specific work to subclasses through abstract methods. Decoding is lazy: ensureLoaded and
 * getBinary call parseStream on demand. parseStream picks a parser by the first byte of raw, lets
 * it fill shared fields such as header, and then drops raw so later calls treat the part as
 * parsed. Streamed parts (isStreamed true) are never decoded here.
 */
package app.layout;

import app.core.TokenReader;

import java.util.ArrayList;
import java.util.HashMap;

abstract class AbstractPart implements ImageAccess
{
	Book host;
	Codec codec;

	int loadState;
	PartHeader header;
	/**
	 * Undecoded bytes. parseStream sets this to null once a parser has run, and the other methods
	 * use that to tell a parsed part from an unparsed one.
	 */
	byte[] raw;
	int offset;
	ArrayList items;
	ArrayList links;
	CalendarDate date;
	SectionList sections;
	XmlWriter writer;
	byte kind;
	byte subKind;
	byte[] extra;
	HashMap cache;

	boolean isLocked;
	boolean isHidden;
	boolean isReadOnly;
	boolean isSaved;
	ArrayList entries;
	ColumnInfo scope;
	boolean hasChanges = false;

	boolean enabled = true;
	int currentIndex = -1;
	int lastIndex = -1;
	String name = null;
	boolean isDirty = false;

	double scale = -1.0;
	String producer = "Aspose";
	String version = "3";
	String title = null;
	String subject = null;

	int defaultWidth = 2730;
	int maxLevel = -1;

	boolean hidden = false;
	SectionList pending = null;
	int highWater = -1;
	ArrayList marks = null;

	/**
	 * The id of the pivot cache (BrtBeginPivotCacheID / the cache id pivot tables name it by): the
	 * readers take it from the file or give the workbook's next free id (Book.nextIndex).
	 */
	int index;

	/**
	 * Does nothing for streamed parts. An exception from either parser is caught before raw is
	 * cleared, so raw stays set and a later call can try again. The early return on empty workbook
	 * options also leaves raw in place. raw must be non-null and non-empty, since raw[0] is read.
	 */
	private void parseStream()
	{
		try 
		{
			if (!isStreamed())
			{
				// a leading 0xC1 byte selects the section parser
				if ((raw[0] & 0xff) != 0xC1)
				{
					app.core.Buffer2 ms = new app.core.Buffer2(this.raw);
					try
					{
						PivotCacheRecordsReader parser = new PivotCacheRecordsReader(this);
						if (host.workbook.getSettings().options.isEmpty())
						{
							return;
						}

						parser.read(new TokenReader(ms), offset);
					}
					finally
					{
						ms.close();
					}
				}
				else
				{
					new PivotRecordsParser(this).parse(this.raw, this.offset);
				}

				this.raw = null;
			}
		}
		catch (Exception e) 
		{
			
		}
	}
	
	abstract void clearState();
	abstract void applyMode(boolean hidden, int value);
	abstract void refresh();
	abstract boolean loadFrom(SheetModel control);
	abstract int findIndex(String name);
	abstract boolean isReady();
	abstract String[] readNames(FormulaPrinter context);
	abstract void applyRange(int start, int end, Sheet range);
	abstract boolean isStreamed();

	/** The source the cache reads its fields and records from (a range, a consolidation ...); null before it is set. */
	abstract Codec getSource();
	
	/**
	 * Returns whether header and its body exist after an optional parse. A streamed part that is
	 * not dirty only reports raw != null. Otherwise index picks the case: 5 always parses, 16
	 * returns true at once when raw starts with 0xC1, and 6 returns true at once when it does not.
	 * Any other index skips parsing. For example, index 6 with raw[0] = 0x10 returns true without
	 * touching header.
	 */
	boolean ensureLoaded(int index)
	{	
		if (isStreamed() && !isDirty)
		{
			return this.raw != null;
		}

		if (this.raw != null)
		{
			switch(index)
			{
				case 16:
					if ((raw[0] & 0xff) == 0xC1)
					{
						return true;
					}

					parseStream();
					break;
				case 5:
					parseStream();
					break;
				case 6:
					if ((raw[0] & 0xff) != 0xC1)
					{
						return true;
					}

					parseStream();
					break;
			}
		}

		return header != null && header.body != null;
	}

	void setIndex(int index)
	{
		this.currentIndex = index;
	}

	abstract int getWidth();
	abstract int getHeight();

	abstract byte getKind();
	abstract void setHidden(boolean hidden);
	abstract String readString(int index);
	abstract Object convertValue(Object value, ColumnInfo column, boolean[] isPercent, boolean[] isThousand);
	
	PartHeader getBinary()
	{
		if (header == null && !isStreamed() && this.raw != null)
		{
			this.parseStream();
		}

		return this.header;
	}
	
	abstract boolean isSet(int index);
	abstract void finish();
	abstract void writeTo(ChunkFilter filter);
	
	/**
	 * Only streamed parts can answer true. For them codec must be a TagNode, and its index selects
	 * a style from the workbook settings. The result is that style's colorMap mark, or false when
	 * the style or its colorMap is missing.
	 */
	boolean hasStyleInfo()
	{
		if (isStreamed())
		{
			TagNode cache = (TagNode)this.codec;
			RecordBase style = host.workbook.getSettings().getStyles().lookup(cache.index);
			if (style != null)
			{
				if (style.colorMap != null)
				{
					return style.colorMap.isMarked();
				}
			}
		}

		return false;
	}
	
	abstract int countRecords();
	abstract void appendTo(StringBuilder sb, int index);
	abstract void readEntries(ArrayList entries);

	/** The number of fields of the cache (its items); 0 before they are read. */
	int getFieldCount()
	{
		return items == null ? 0 : items.size();
	}
}
