/*
 * Fills a 32-byte record buffer from layout properties: alignment, rotation, visibility, borders,
 * anchor, reference range and line style. The constructor sets the type, the length and default
 * bytes. Each encode method rewrites byte 24 and the alignment bytes, then calls encodeLayoutRow
 * to apply the brush range and hidden mode. The encode methods return five summary ints read back
 * from the buffer. Every call changes the shared buffer, so bytes that a method does not reset
 * keep what earlier calls wrote.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import app.layout.text.codec.RangeCodec;

class SheetRecordEncoder extends BiffRecord {

	/**
	 * These defaults survive in any byte that a later encode call does not overwrite.
	 */
	SheetRecordEncoder() {
		setType(4133);
		setLength(32);
		data = new byte[getLength()];
		data[0] = 2;
		data[1] = 2;
		data[2] = 1;
		data[8] = -42;
		data[9] = -1;
		data[10] = -1;
		data[11] = -1;
		data[12] = -70;
		data[13] = -1;
		data[14] = -1;
		data[15] = -1;
		data[24] = -79;
		data[26] = 77;
		data[28] = 80;
		data[29] = 26;
	}

	/**
	 * Resets byte 24 to its base flags, maps the column's alignments into bytes 0 and 1, then sets
	 * flags from the row's editability and the column's text.
	 */
	void writeHeader(Row row, ColumnLayout col) {

		data[24] = (byte) 0x91;

		// An alignment value with no case leaves byte 0 as it was, and the same holds for byte 1
		// below.
		switch (col.getHorizontalAlignment()) {
			case 259:
				data[0] = (byte) 3;
				break;
			case 807:
				data[0] = (byte) 7;
				break;
			case 1802:
				data[0] = (byte) 2;
				break;
			case 1821:
				data[0] = (byte) 4;
				break;
			case 257:
				data[0] = (byte) 1;
				break;
		}

		switch (col.getVerticalAlignment()) {
			case 528:
				data[1] = (byte) 3;
				break;
			case 807:
				data[1] = (byte) 7;
				break;
			case 1802:
				data[1] = (byte) 2;
				break;
			case 1821:
				data[1] = (byte) 4;
				break;
			case 512:
				data[1] = (byte) 1;
				break;
		}

		// An editable row with non-empty text clears bit 0x10 of byte 24. A non-editable row sets
		// bit 0x40 instead.
		if (row.isEditable()) {

			String str = col.getText();
			if (!StringUtil.isEmpty(str))
				data[24] = (byte) (data[24] & 0xef);
		} else
			data[24] = (byte) (data[24] | (byte) 0x40);

		// This changes only bytes 2, 4-7, 24 and 26-27. The rotation, border and hiding bytes
		// written after it are therefore not touched by it.
		encodeLayoutRow(col);

		/* Rotation: 0xff for vertical text, negative angles stored as 90 - angle */
		if (col.isVerticalText())
			data[30] = (byte) 0xff;
		else if (col.getRotation() >= 0) {
			data[30] = (byte) col.getRotation();
		} else {
			// A negative rotation stores 90 minus the angle, so -30 is stored as 120.
			data[30] = (byte) (90 - col.getRotation());
		}

		data[28] = (byte) 0x30;

		// Bits 0x0a are added to the 0x30 base when either border is missing, giving 0x3a.
		if (!col.hasTopBorder() || !col.hasBottomBorder())
			data[28] = (byte) (data[28] | 0xa);

		data[29] = (byte) 0x10;

		// Hiding mode 1 sets bit 0x40 and mode 2 sets bit 0x80 of byte 29. Other modes keep the
		// 0x10 base.
		switch (col.getHiding()) {
			case 1:
				data[29] = (byte) (data[29] | (byte) 0x40);
				break;
			case 2:
				data[29] = (byte) (data[29] | (byte) 0x80);
				break;
		}

	}

	/**
	 * Modes 1 and 2 both clear the top bit of byte 24. Mode 1 also sets byte 2 to 2, which turns
	 * the first summary field from 0x020d into 0x010d.
	 */
	void setHiddenFlag(int hidden_) {
		switch (hidden_) {
			case 2:
				data[24] = (byte) (data[24] & 0x7f);
				break;
			case 1:
				data[24] = (byte) (data[24] & 0x7f);
				data[2] = (byte)2;
				break;
		}
	}

	/**
	 * Leaves the buffer unchanged when there is no brush or its reference is undefined.
	 */
	void setRefRange(Brush range_) {
		if (range_ == null)
			return;
		if (RangeCodec.isUndefined(range_.getRef())) {
			return;
		}

		boolean[] isEndRow = new boolean[1];
		int c = range_.getEnd(false, isEndRow);
		boolean isEndColumn = isEndRow[0];

		// Only a non-negative end value other than 32767 and 32759 is written. Otherwise bytes 4-7
		// and 26-27 keep their earlier contents.
		if ((c >= 0 && c != 32767
				&& c != 32759)) {

			data[24] = (byte) (data[24] & (byte) 0xfe);

			// The reference's high, middle and low bytes are packed into one int, for example 1,
			// 2, 3 gives 1*65536 + 2*256 + 3 = 66051, and all 4 encoded bytes go to offset 4.
			byte[] buffer = ByteEncoder
					.toBytes((RangeCodec.getHigh(range_.getRef()) & 0xff) * 65536
							+ (RangeCodec.getMiddle(range_.getRef()) & 0xff) * 256
							+ (RangeCodec.getLow(range_.getRef()) & 0xff));
			System.arraycopy(buffer, 0, data, 4, 4);
			buffer = ByteEncoder.toBytes(c);

			// Only the first two encoded bytes of the end value are copied, into bytes 26-27.
			System.arraycopy(buffer, 0, data, 26, 2);
		}
	}

	int[] encodeLayoutRow(FontDescriptor layout) {
		setRefRange(layout.getBrush());
		setHiddenFlag(layout.getHiddenMode());
		// The summary is 0x020d while byte 2 is still 1, otherwise 0x010d, followed by the
		// rotation, horizontal and vertical bytes. The last field is byte 29's 0xC0 bits shifted
		// right by 4, so 0x80 gives 8.
		return new int[] { data[2] == 1 ? 0x020d : 0x010d,
				data[30] & 0xff, data[0] & 0xff,
				data[1] & 0xff, (byte) (((data[29] & 0xff) & 0xC0) >> 4) & 0xFF
		};
	}

	/**
	 * Encodes the given <code>CellValueFormat</code> and returns the summary
	 * fields of the record.
	 */

	int[] encodeLayoutCell(CellValueFormat layout) {
		encodeFormatting(layout);
		// Unlike encodeLayoutRow, this masks byte 29 with 0xF0, so the 0x30 bits from
		// encodeFormatting show: 0x3a gives 3, and 0x7a gives 7.
		return new int[] { data[2] == 1 ? 0x020d : 0x010d,
				data[30] & 0xff, data[0] & 0xff,
				data[1] & 0xff, (byte) (((data[29] & 0xff) & 0xF0) >> 4) & 0xFF
		};
	}

	/*
	 * Encodes the given <code>UnitAction</code> including its anchor.
	 */
	int[] encodeChartAnchor(UnitAction layout) {
		// Anchor bytes 8-23 come from the Anchor2 when there is one, and otherwise from the
		// layout's own coordinates, as four 4-byte values.
		data[24] = (byte) 0x91;

		Anchor2 b = layout.getAnchor();
		if (b != null) {
			System.arraycopy(ByteEncoder.toBytes(b.x1), 0, data, 8, 4);
			System.arraycopy(ByteEncoder.toBytes(b.y1), 0, data, 12, 4);
			System.arraycopy(ByteEncoder.toBytes(b.x2), 0, data, 16, 4);
			System.arraycopy(ByteEncoder.toBytes(b.y2), 0, data, 20, 4);

		} else {
			System.arraycopy(ByteEncoder.toBytes(layout.getX1()), 0, data, 8, 4);
			System.arraycopy(ByteEncoder.toBytes(layout.getY1()), 0, data, 12, 4);
			System.arraycopy(ByteEncoder.toBytes(layout.getX2()), 0, data, 16, 4);
			System.arraycopy(ByteEncoder.toBytes(layout.getY2()), 0, data, 20, 4);

		}

		switch (layout.getHorizontalAlignment()) {
			case 259:
				data[0] = (byte) 3;
				break;
			case 807:
				data[0] = (byte) 7;
				break;
			case 1802:
				data[0] = (byte) 2;
				break;
			case 1821:
				data[0] = (byte) 4;
				break;
			case 257:
				data[0] = (byte) 1;
				break;
		}

		switch (layout.getVerticalAlignment()) {
			case 528:
				data[1] = (byte) 3;
				break;
			case 807:
				data[1] = (byte) 7;
				break;
			case 1802:
				data[1] = (byte) 2;
				break;
			case 1821:
				data[1] = (byte) 4;
				break;
			case 512:
				data[1] = (byte) 1;
				break;
		}

		encodeLayoutRow(layout);

		// encodeLayoutRow has already run, so these flags are applied on top of its changes to
		// byte 24. Without a label, a constant sets 0x40 and a computed value sets 0x10; any other
		// case, and any labelled case, clears 0x10.
		if (StringUtil.isEmpty(layout.label))
			if (layout.isConstant()) {
				data[24] = (byte) (data[24] | (byte) 0x40);
			} else if (layout.isComputed()) {
				data[24] = (byte) (data[24] | (byte) 0x10);
			} else {
				data[24] = (byte) (data[24] & 0xef);
			}
		else
			data[24] = (byte) (data[24] & 0xef);

		/* Rotation: 0xff for vertical text, negative angles stored as 90 - angle */
		if (layout.isVerticalText())
			data[30] = (byte) 0xff;
		else if (layout.getRotation() >= 0) {
			data[30] = (byte) layout.getRotation();
		} else {
			data[30] = (byte) (90 - layout.getRotation());
		}

		data[28] = (byte) 0x30;

		if (!layout.hasTopBorder() || !layout.hasBottomBorder())
			data[28] = (byte) (data[28] | 0xa);

		data[29] = (byte) 0x10;

		switch (layout.getHiding()) {
			case 1:
				data[29] = (byte) (data[29] | (byte) 0x40);
				break;
			case 2:
				data[29] = (byte) (data[29] | (byte) 0x80);
				break;
		}

		return new int[] { data[2] == 1 ? 0x020d : 0x010d,
				data[30] & 0xff, data[0] & 0xff,
				data[1] & 0xff, (byte) (((data[29] & 0xff) & 0xF0) >> 4) & 0xFF
		};
	}

	/**
	 * Begins with encodeHeaderFields, which zeroes bytes 28 and 29. Then it sets bit 0x80 in byte
	 * 28 and bits 0x3a in byte 29 before the format-specific flags.
	 */
	void encodeFormatting(CellValueFormat hint) {
		encodeHeaderFields(hint);

		data[28] = (byte) (data[28] | 0x80);
		data[29] = (byte) (data[29] | 0x3a);

		// Screen out Trendline format hints
		Object dai = hint.getOwner();
		// A Trendline owner sets byte 25 to 64, gets only the line style, and skips every later
		// fill and background flag.
		if (dai instanceof Trendline) {

			data[25] = (byte) 64;
			applyLineStyle(hint);

			return;
		}

		if (dai instanceof NumberUtil4) {
			data[24] = (byte) (data[24] | (byte) 0x10);
		}

		// Keeps only the low three bits of byte 25 before the fill flags are added.
		data[25] &= 0x07;

		if (hint.hasColorIndex())
			data[25] |= 0x10;

		if (hint.isAutoLine()) {
			data[24] = (byte) (data[24] | 0x04);
		}

		if (ChartTypes.isLineType(hint.getChart().getChartType())) {

			if (hint.isNoFill()) {
				data[25] = (byte) (data[25] | 0x40);
			}
		}
		else {
			if (hint.isTransparent()) {
				data[25] = (byte) (data[25] | 0x40);
			}
		}

		if (hint.isBackColorApplied()) {
			data[25] |= 0x20;
		}

		if (hint.hasColorIndex() && hint.isTransparent()) {
			data[25] |= 8;
		}

		// Auto background masks out flags set above. With a colour index only bits 0x13 of byte 25
		// survive, so 0x78 becomes 0x10, and bit 0x04 of byte 24 is cleared.
		if (hint.isAutoBackground()) {
			if (hint.hasColorIndex()) {
				data[25] &= 0x13;
				data[24] &= 0xfb;
			}
			else if (hint.isBackColorApplied()) {
				if (hint.isAutoLine()) {
					data[25] &= 0x0f;
				}
				else if (hint.isTransparent()) {
					data[25] &= 0x4f;
				}
				else
					data[25] &= 0x2f;
			}
			else if (hint.isAutoLine()) {
				data[25] &= 0x0f;
			}
		}

		if (hint.isTopInvalid()) {
			data[24] |= 2;
		}

		CellValueFormat base = null;

		// base is set only for CellRef2 owners, and supplies the line style when the hint itself
		// has noLine set.
		if (dai instanceof CellRef2) {
			base = ((CellRef2) dai).getFormat().baseFormat;
		}

		if (!hint.noLine) {
			applyLineStyle(hint);
		} else if (base != null && !base.noLine) {
			applyLineStyle(base);
		}
	}

	/**
	 * Encodes the anchor of the given <code>FontDescriptor</code>, taken from
	 * its <code>Anchor2</code> when present, and then its layout row.
	 */
	int[] encodeBounds(FontDescriptor base) {
		Anchor2 b = base.getAnchor();
		if (b != null) {
			System.arraycopy(ByteEncoder.toBytes(b.x1), 0, data, 8, 4);
			System.arraycopy(ByteEncoder.toBytes(b.y1), 0, data, 12, 4);
			System.arraycopy(ByteEncoder.toBytes(b.x2), 0, data, 16, 4);
			System.arraycopy(ByteEncoder.toBytes(b.y2), 0, data, 20, 4);

		} else {
			System.arraycopy(ByteEncoder.toBytes(base.getX1()), 0, data, 8, 4);
			System.arraycopy(ByteEncoder.toBytes(base.getY1()), 0, data, 12, 4);
			System.arraycopy(ByteEncoder.toBytes(base.getX2()), 0, data, 16, 4);
			System.arraycopy(ByteEncoder.toBytes(base.getY2()), 0, data, 20, 4);

		}

		// Returns the same summary as encodeLayoutRow, after the brush and hidden mode have been
		// applied.
		return encodeLayoutRow(base);
	}

	/**
	 * Encodes the line style of the given format.
	 * @param hint
	 */
	private void applyLineStyle(CellValueFormat hint) {
		// Each style ORs a value into byte 28, which already holds 0x80 from encodeFormatting, so
		// style 2 gives 0x82. A style with no case adds nothing.
		switch (hint.getLineStyle()) {
			case 0:
				data[28] |= 3;
				break;
			case 1:
				data[28] |= 4;
				break;
			case 2:
				data[28] |= 2;
				break;
			case 3:
				data[28] |= 1;
				break;
			case 4:
				data[28] |= 5;
				break;
			case 5:
				data[28] |= 6;
				break;
			case 6:
				data[28] |= 7;
				break;
			case 7:
				data[28] |= 8;
				break;
			case 8:
				data[28] |= 9;
				break;
			case 9:
				data[28] |= 0xa;
				break;
		}
	}

	/**
	 * Encodes the header fields of the given <code>CellValueFormat</code>.
	 * @param hint
	 */
	void encodeHeaderFields(final CellValueFormat hint) {

		// Byte 24 is reset on every call. The formula, constant and computed flags below, and then
		// encodeLayoutRow, adjust it.
		data[24] = (byte) 0x91;

		switch (hint.getHorizontalAlignment()) {
			case 259:
				data[0] = (byte) 3;
				break;
			case 807:
				data[0] = (byte) 7;
				break;
			case 1802:
				data[0] = (byte) 2;
				break;
			case 1821:
				data[0] = (byte) 4;
				break;
			case 257:
				data[0] = (byte) 1;
				break;
		}

		switch (hint.getVerticalAlignment()) {
			case 528:
				data[1] = (byte) 3;
				break;
			case 807:
				data[1] = (byte) 7;
				break;
			case 1802:
				data[1] = (byte) 2;
				break;
			case 1821:
				data[1] = (byte) 4;
				break;
			case 512:
				data[1] = (byte) 1;
				break;
		}

		// A non-empty formula clears 0x10 and takes priority over the constant and computed flags.
		if (hint.getFormula() != null && !"".equals(hint.getFormula()))
			data[24] = (byte) (data[24] & 0xef);
		else if (hint.isConstant())
			data[24] = (byte) (data[24] | (byte) 0x40);
		else if (hint.isComputed()) {
			data[24] = (byte) (data[24] | (byte) 0x10);
		}

		encodeLayoutRow(hint);

		// Anchor bytes are written only when an Anchor2 exists. Otherwise bytes 8-23 keep their
		// earlier contents.
		Anchor2 b = hint.getAnchor();
		if (b != null) {

			System.arraycopy(ByteEncoder.toBytes(b.x1), 0, data, 8, 4);
			System.arraycopy(ByteEncoder.toBytes(b.y1), 0, data, 12, 4);
			System.arraycopy(ByteEncoder.toBytes(b.x2), 0, data, 16, 4);
			System.arraycopy(ByteEncoder.toBytes(b.y2), 0, data, 20, 4);
		}

		/* Rotation: 0xff for vertical text, negative angles stored as 90 - angle */
		if (hint.isVerticalText())
			data[30] = (byte) 0xff;
		else if (hint.getRotation() >= 0) {
			data[30] = (byte) hint.getRotation();
		} else {
			data[30] = (byte) (90 - hint.getRotation());
		}

		// Bytes 28 and 29 start from zero here, unlike writeHeader's 0x30 and 0x10 bases, so
		// encodeFormatting adds its own bits afterwards.
		data[28] = 0;

		data[29] = 0;

		switch (hint.getHiding()) {
			case 1:
				data[29] = (byte) (data[29] | (byte) 0x40);
				break;
			case 2:
				data[29] = (byte) (data[29] | (byte) 0x80);
				break;
		}

	}

}
