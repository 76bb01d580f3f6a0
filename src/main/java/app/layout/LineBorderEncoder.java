/*
 * Encodes fill and border colors into a 16-byte record of type 4106. Bytes 0-2 hold the fill RGB,
 * 4-6 the border RGB, 8 a style code, 10 flags, 12 the fill palette index and 14 the border
 * palette index. setState stores the state and recomputes these bytes from it. Colors are matched
 * against the palette, and dirty is set when a value cannot be written exactly.
 */
package app.layout;

import app.core.Color2;

import app.core.Color2;

class LineBorderEncoder extends BiffRecord {
	private boolean dirty = false;

	private ActorHandle state;

	private WorkbookPalette fontLookup;


	LineBorderEncoder(WorkbookPalette fl) {
		fontLookup = fl;

		// Defaults are a white fill, byte 8 and flags set to 1, and the fixed fill and border
		// index bytes.
		setType(4106);
		setLength(16);
		byte[] data = new byte[16];
		this.data = data;

		data[0] = (byte) 0xFF;
		data[1] = (byte) 0xFF;
		data[2] = (byte) 0xFF;		/* fill RGB */
		data[8] = 1;
		data[10] = 1;		           /* formatFlags */
		data[12] = 0x4e;				/* the fill color index */
		data[14] = 0x4d;				/* the border color index */
	}

	private void updateFlags() {
		// Colors are written only when this is 0, which covers every state mode except 1.
		int mode = state.getMode() == 1 ? 1 : 0;

		Color2 fill  = state.getTotal();
		Color2 border  = state.getValue();

		double alph = state.getRatio();

		// An auto fill paired with an explicit border is replaced by Color2.empty() before the
		// fill is checked below.
		if (fill.isAuto()) {
			if (!border.isAuto()) {
				fill = Color2.empty();
			}
		}

		// The ratio itself is not stored in the record, so a value strictly between 0 and 1 marks
		// it dirty.
		if (alph > 0 && alph < 1) {
			dirty = true;
		}

		if (state.getMode() == 0) {
			data[10] = 1;
		}

		if (mode == 0 && !fill.isAuto()) {
			int idx = fontLookup.indexOf(fill);

			if (idx != -1) {
				data[0] = (byte) fill.getRed();
				data[1] = (byte) fill.getGreen();
				data[2] = (byte) fill.getBlue();
				data[12] = (byte) idx;
				// Bit 0 of the flags is cleared whenever a palette color is written, both here and
				// at the other palette branches.
				data[10] &= 0xFE;

				// An exact palette match whose index is below 9 still marks the record dirty.
				if (idx < 9) {
					dirty = true;
				}
			} else {
				dirty = true;
				// If the fill is not in the palette, the nearest entry is used; when none is
				// found, the fill falls back to white.
				idx = fontLookup.indexOfNearest(fill);

				if (idx != -1) {
					data[0] = (byte) fill.getRed();
					data[1] = (byte) fill.getGreen();
					data[2] = (byte) fill.getBlue();
					data[12] = (byte) idx;
					data[10] &= 0xFE;
				} else {
					data[0] = (byte) 0xFF;
					data[1] = (byte) 0xFF;
					data[2] = (byte) 0xFF;
					data[12] = 0x4e;
				}
			}
		} else {
			data[0] = (byte) 0xFF;
			data[1] = (byte) 0xFF;
			data[2] = (byte) 0xFF;
			data[12] = 0x4E;
		}

		// A border not found in the palette has no nearest-match fallback: it becomes black with
		// the default index, and the record is marked dirty.
		if (mode == 0 && !border.isAuto()) {
			int idx = fontLookup.indexOf(border);

			if (idx != -1) {
				data[4] = (byte) border.getRed();
				data[5] = (byte) border.getGreen();
				data[6] = (byte) border.getBlue();
				data[14] = (byte) idx;
				data[10] &= 0xFE;
			} else {
				dirty = true;
				data[4] = 0;
				data[5] = 0;
				data[6] = 0;
				data[14] = 0x4d;
			}
		} else {
			data[4] = 0;
			data[5] = 0;
			data[6] = 0;
			data[14] = 0x4d;
		}

		// Mode 2 forces bit 0 of byte 8 and clears the flags. Mode 1 clears both bytes. Mode 0
		// keeps only bit 0 of the flags. Any other mode leaves them unchanged.
		switch (state.getMode()) {
			case 2:
				data[8] = (byte) (1 | data[8]);
				data[10] = 0;
				break;

			case 1:
				data[8] = 0;
				data[10] = 0;
				break;

			case 0:
				data[10] &= 1;
				break;
		}

		// Runs after the mode switch, so for a type-5 node the style code overwrites byte 8.
		if (state.findNode() != null && state.getNode().getType() == 5) {
			applyStyleCode();
		}

		// The hidden bit is set last, so no earlier step can clear it.
		if (state.isHidden()) {
			data[10] = (byte) (data[10] | 2);
		}
	}

	ActorHandle getState() {
		return state;
	}

	/**
	 * updateFlags dereferences state, so passing null throws a NullPointerException.
	 */
	void setState(ActorHandle cs) {
		state = cs;
		updateFlags();
	}

	boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets the style code in byte 8 from the subtype of the state's shape node.
	 */
	void applyStyleCode() {
		// Repeats the node check because this method can also be called directly; subtypes not
		// listed leave byte 8 as it was.
		if (state.findNode() != null && state.getNode().getType() == 5) {
			switch (state.getNode().getSubType()) {
				case 2:
				case 3:
					data[8] = 18;
					break;
				case 4:
				case 30:
				case 40:
					data[8] = 17;
					break;
				case 5:
				case 6:
				case 31:
					data[8] = 16;
					break;
				case 7:
					data[8] = 2;
					break;
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					data[8] = 3;
					break;
				case 13:
					data[8] = 4;
					break;
				case 14:
				case 26:
				case 32:
				case 33:
				case 34:
				case 39:
				case 41:
				case 48:
					data[8] = 13;
					break;
				case 15:
				case 27:
				case 36:
				case 38:
					data[8] = 14;
					break;
				case 16:
				case 18:
					data[8] = 7;
					break;
				case 17:
				case 19:
					data[8] = 8;
					break;
				case 20:
				case 22:
				case 28:
					data[8] = 12;
					break;
				case 21:
				case 23:
				case 29:
					data[8] = 11;
					break;
				case 24:
					data[8] = 6;
					break;
				case 25:
					data[8] = 5;
					break;
				case 35:
				case 44:
				case 45:
					data[8] = 15;
					break;
				case 37:
				case 43:
				case 46:
				case 47:
				case 49:
					data[8] = 9;
					break;
				case 42:
					data[8] = 10;
					break;
				default:
					break;
			}
		}
	}
}
