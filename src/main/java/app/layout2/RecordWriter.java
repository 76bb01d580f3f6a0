/*
 * Turns a property collection into a binary stream of sprm records. writeBody walks the properties
 * by position and maps each key to one or more sprm writes. The virtual keys 16, 202 and 402 are
 * written by writePending. Because writeBody reads the shared properties field, each entry point
 * sets that field before calling it. buildFrame stores the token and embedded flag and wraps the
 * bytes from the inherited serialize. serializeTableStyle writes the table style first, then each
 * override inside a length-prefixed block. Font names are indexed in the writer's own font table,
 * or in the fixed FontTable3 when none was supplied.
 */
package app.layout2;

import app.core.StringUtils2;

final class RecordWriter extends SheetWriter
{
	/**
	 * fontTable may be null; usesFixedFontTable then routes every font index lookup through
	 * FontTable3.
	 */
	RecordWriter(final WriterContext context)
	{
		super(context);
		fontTable = context.fontTable;
		fontNameLookup = context.fontNameLookup;
	}

	/**
	 * With cellShown true this writes the move-to reference, otherwise the move-from one.
	 * writeDocumentTemplate does the same with insertion and deletion. Keys 12 and 13 call these
	 * with false, and keys 14 and 15 with true.
	 */
	private void writeAttachedTemplate(final boolean cellShown)
	{
		final RunSource ean = (RunSource) properties;
		writeTemplateRef(cellShown, cellShown ? ean.getMoveTo() : ean.getMoveFrom());
	}

	private void writeDocumentTemplate(final boolean cellShown)
	{
		final RunSource ean = (RunSource) properties;
		writeTemplateRef(cellShown, cellShown ? ean.getInsertion() : ean.getDeletion());
	}

	/**
	 * The operand is the 6 bytes the length byte announces: a 2-byte short followed by the 4-byte
	 * int width. Bit 0 is visible, bit 1 is enabled, bits 8 and up hold the style, and 4096 is
	 * selected. Example: visible, not enabled, style 3, not selected gives 1 | (3 << 8) = 769.
	 */
	private void writeCellFormat(CellFormat format)
	{
		writer.writeShort((short) -13704);
		writer.writeByte((byte) 6);

		short value = 0;
		if (format.isVisible())
			value |= 1;
		if (format.isEnabled())
			value |= 2;
		value |= (short) (format.getStyle() << 8);
		if (format.isSelected())
			value |= 4096;
		writer.writeShort(value);
		writer.writeInt(format.getWidth());
	}

	/**
	 * A null reference writes nothing. Otherwise three sprms follow, each chosen by cellShown: a
	 * one-byte flag, then the id that owner.getOrAdd returns for the name, then the date written
	 * by DttmConverter. A name that has already been added gets its existing id again.
	 */
	private void writeTemplateRef(boolean cellShown, NamedValueRef namedValue)
	{
		if (namedValue == null)
			return;
		writer.writeShortAndByte(cellShown ? 2049 : 2048, 129);
		int uidTemplate = owner.getOrAdd(namedValue.getName());
		writer.writeShortAndLittleShort(cellShown ? 18436 : 18531, uidTemplate);
		writer.writeShort((short) (cellShown ? 26629 : 26724));
		DttmConverter.writeDate(namedValue.getValue(), writer);
	}


	/**
	 * A writer made without a font table of its own indexes font names in the fixed table.
	 */
	private boolean usesFixedFontTable()
	{
		return fontTable == null;
	}

	/**
	 * A null value means the font key has no entry, so nothing is written. Otherwise the FontRef
	 * is resolved through the theme lookup before it is indexed.
	 */
	private void writeFontName(int key, Object value)
	{
		if (value == null)
			return;

		String actualValue = FontRef.resolveFont((FontRef) value, fontNameLookup);
		writer.writeShortAndLittleShort(key, usesFixedFontTable()
			? FontTable3.getFontIndex(actualValue)
			: fontTable.indexOfOrAdd(actualValue));
	}

	@Override
	protected final void writeBody()
	{
		// The keys passed here are the only ones writePending handles; any other key reaching it
		// throws IllegalStateException.
		setPendingIds(VIRTUAL_KEYS);

		// When the run sits inside a field, this flag sprm is written before any property sprm.
		if (embedded)
			writeBool(2050, Boolean.TRUE);

		for (int index = 0, length = properties.getCount(); index < length; index++)
		{
			final int key = properties.keyAt(index);
			final Object value = properties.valueAt(index);

			// This is called with each real key before that key is written, and flushAll follows
			// the loop, so writePending output is interleaved with the per-key sprms.
			flushPendingUpTo(key);

			switch (key)
			{
				case 10: writeOptionalValue(2072, value); break;
				case 12: writeDocumentTemplate(false); break;
				case 13: writeAttachedTemplate(false); break;
				case 14: writeDocumentTemplate(true); break;
				case 15: writeAttachedTemplate(true); break;
				case 20: writeColorEx(10764, value); break;
				case 30: writeIntValue(26645, value); break;
				case 40: writeIntValue(26646, value); break;
				case 45: writeOptionalValue(10361, value); break;
				case 50:
				{
					// Key 50 (the run style, sprmCIstd) is written only when it names a style.
					if (SpacingKind.isValidStyleIndex((Integer) value))
						writeIntValue(18992, value);
					break;
				}
				case 60: writeOptionalValue(2101, value); break;
				case 70: writeOptionalValue(2102, value); break;
				case 80: writeOptionalValue(2103, value); break;
				case 90: writeOptionalValue(2104, value); break;
				case 100: writeOptionalValue(2105, value); break;
				case 110: writeOptionalValue(2106, value); break;
				case 120: writeOptionalValue(2107, value); break;
				case 130: writeOptionalValue(2108, value); break;
				case 132: writeOptionalValue(2065, value); break;
				case 140: writeOptionalValue(10814, value); break;
				case 150: writeIntValue(34880, value); break;
				case 160: writeColorEx(10818, value); break;
				case 170: writeOptionalValue(2136, value); break;
				case 180: writeOptionalValue(2132, value); break;
				case 190: writeIntValue(19011, value); break;
				case 200: writeIntValue(18501, value); break;
				case 210: writeOptionalValue(10824, value); break;
				case 220: writeIntValue(18507, value); break;
				case 230: writeFontName(19023, value); break;
				case 235: writeFontName(19024, value); break;
				case 240: writeFontName(19025, value); break;
				case 250: writeOptionalValue(2140, value); break;
				case 260: writeOptionalValue(2141, value); break;
				case 265: writeOptionalValue(2138, value); break;
				case 268: writeOptionalValue(2178, value); break;
				case 270: writeFontName(19038, value); break;
				case 290: writeIntValue(18514, value); break;
				case 300: writeOptionalValue(10835, value); break;
				case 310: writeOptionalValue(10329, value); break;
				case 330: writeOptionalValue(2152, value); break;
				case 340: writeIntValue(18527, value); break;
				case 350: writeIntValue(19041, value); break;
				case 360: writeMessageSkip(26725, value); break;
				case 370: writeTextProps(18534, value); break;
				case 380:
				{
					// When key 440 holds true, both sprms get 1024 and the stored values are
					// ignored. Otherwise 380's value is written, and 390 only when it differs.
					// Example: 380 = 20 and 390 = 20 write only 18541.
					if (((BoolExpr) ((RunSource) properties).getEntry2(440)).toBoolean())
					{
						writeIntValue(18541, 1024);
						writeIntValue(18542, 1024);
					}
					else
					{
						writeIntValue(18541, (Integer) value);
						if (((RunSource) properties).getValueAt380()
										!= ((RunSource) properties).getValueAt390())
							writeIntValue(18542, ((RunSource) properties).getOrDefault(390));
					}
					break;
				}
				case 400: writeOptionalValue(10351, value); break;
				case 440: writeOptionalValue(2165, value); break;
				case 450: writeColor(26743, value); break;
				case 460:
				{
					// The start (460) and end (470) values are each written as one byte, so only
					// their low 8 bits survive. Example: 300 becomes 44.
					if (properties.containsKey(460))
					{
						writer.writeShort((short) 18510);
						int start = (Integer) properties.get(460);
						writer.writeByte((byte) start);
						int end = (Integer) properties.get(470);
						writer.writeByte((byte) end);
					}
					break;
				}
				case 480: writeIntValue(26759, value); break;
				case 490: writeIntValue(18568, value); break;
				case 770:
				{
					// Zero flags write nothing. Nonzero flags are narrowed to a byte, so 0x105 is
					// written as 5.
					final int flags = (Integer) value;
					if (flags != 0)
						writeOptionalValue(10804, (byte) flags);
					break;
				}
				case 780: writeCellFormat((CellFormat) value); break;
				case 880:
				{
					// The length byte 8 covers the two 4-byte ints, written first then second.
					IntPair4 range = (IntPair4) value;
					writer.writeShort((short) -13706);
					writer.writeByte((byte) 8);
					writer.writeInt(range.getFirst());
					writer.writeInt(range.getSecond());
					break;
				}
			}
		}

		// Key 51849's sub-document is written after all properties and pending keys.
		flushAll();
		writeSubDocument(51849, 10883);
	}

	@Override
	protected final void writePending(final int key)
	{
		switch (key)
		{
			case 202:
			{
				// Without a pending token, keys 202 and 16 write nothing; key 402 does not use the
				// token.
				if (pendingSpec != null)
				{
					if (pendingSpec.isPresent)
						writer.writeShortAndByte(2133, 1);
					if (pendingSpec.isMarked)
						writer.writeShortAndByte(2134, 1);
				}
				break;
			}
			case 16:
			{
				if (pendingSpec != null)
				{
					if (pendingSpec.symbol != 0)
					{
						// The symbol fills the upper 16 bits and the font index the lower 16.
						// Example: symbol 2 with font index 3 gives (2 << 16) | 3 = 131075.
						final int rungsKey =
							((pendingSpec.symbol << 16)
									| (usesFixedFontTable()
										? FontTable3.getFontIndex(pendingSpec.text)
										: fontTable.indexOfOrAdd(pendingSpec.text)));
						writer.writeShortAndLittleInt(27145, rungsKey);
					}

					// An index of -1 means the token has no index, so the sprm is skipped.
					if (pendingSpec.index != -1)
						writer.writeShortAndLittleInt(27139, pendingSpec.index);

					if (pendingSpec.isSet)
						writer.writeShortAndByte(2058, 1);

					if (pendingSpec.isFlagged)
						writer.writeShortAndByte(2054, 1);
				}
				break;
			}
			case 402:
			{
				writeColorSchemeRef();

				writeBlobRef(51825, 370);
				writeMessageRef(51826, 360);

				writeIntValue(18547, ((RunSource) properties).getOrDefault(380));
				writeIntValue(18548, ((RunSource) properties).getOrDefault(390));

				break;
			}
			default:
				throw new IllegalStateException(StringUtils2.format("Invalid virtual key {0}.", key));
		}
	}

	final byte[] serializeTableStyle(final TableStyleNode table)
	{
		// Seeking to 0 makes this table's bytes start at the beginning of the stream.
		writer.getStream().seek(0L);

		// writeBody reads the properties field, so it is reassigned before each pass.
		// The run properties of the table style come first, then those of each override.
		properties = table.getOrCreateProperties(0);
		writeBody();

		final ItemCollection tso = table.getStyleOverrides();
		for (final StyleSet2 style : tso)
		{
			// An override without attributes gets no block at all, not even an empty one.
			if (style.hasAnyAttrs())
			{
				// The position returned here is passed back to endLengthPrefix after the
				// override's body is written.
				final long pos = beginLengthPrefix(51845, style.getTypeId());
				properties = style.getStyleProps();
				writeBody();
				endLengthPrefix(pos);
			}
		}

		return takeBytes();
	}

	/**
	 * The properties as a sprm blob. The token's special character, picture location and symbol
	 * sprms go with virtual key 16; embedded (a run inside a field) writes 2050 first.
	 */
	final BinaryBlob2 buildFrame(final CellProperties pe, final ParseToken doce, final boolean shaderIcon)
	{
		// These fields are not reset after the call, so they stay in effect for later writeBody
		// passes by this writer.
		pendingSpec = doce;
		embedded = shaderIcon;
		return new BinaryBlob2(serialize(pe));
	}

	private ParseToken pendingSpec;
	private boolean embedded;

	private FontTable2 fontTable;
	private Theme fontNameLookup;

	private static int[] VIRTUAL_KEYS =
	{
		16,
		202,
		402
	};
}
