/*
 * Builds a 30-byte record body of type 0x101e with fixed defaults. writeStyle then turns a row's
 * three alignment codes and its tick labels' colour, rotation, style type and orientation into
 * bytes and bit flags. When getTickLabels returns null, only the alignment bytes change.
 */
package app.layout;

import app.core.Color2;
import app.text.codec.ByteEncoder;

class IconStyleRecord extends BiffRecord {

	IconStyleRecord() {
		setType(0x101e);
		setLength(30);

		this.data = new byte[30];
		this.data[26] = 77;
		this.data[24] = 35;
		// Bytes 0, 2 and 3 start at 1, byte 24 at 35 and byte 26 at 77.
		this.data[0] = 1;
		this.data[2] = 1;
		this.data[3] = 1;
	}

	void writeStyle(BiffAxisModel row) {
		int hAlign = row.getHAlign();
		// Codes 0, 1, 2, 3 become 3, 1, 0, 2 in byte 0; any other code keeps the default 1.
		if (hAlign != 0) {
			if (hAlign != 1) {
				if (hAlign != 2) {
					if (hAlign == 3) {
						this.data[0] = 2;
					}
				} else {
					this.data[0] = 0;
				}
			} else {
				this.data[0] = 1;
			}
		} else {
			this.data[0] = 3;
		}
		int vAlign = row.getVAlign();
		// Same mapping, into byte 1, whose default is 0.
		if (vAlign != 0) {
			if (vAlign != 1) {
				if (vAlign != 2) {
					if (vAlign == 3) {
						this.data[1] = 2;
					}
				} else {
					this.data[1] = 0;
				}
			} else {
				this.data[1] = 1;
			}
		} else {
			this.data[1] = 3;
		}
		int wAlign = row.getWAlign();
		// This code maps 0, 1, 2, 3 to 2, 1, 3, 0 in byte 2; other codes keep the default 1.
		if (wAlign != 0) {
			if (wAlign != 1) {
				if (wAlign != 2) {
					if (wAlign == 3) {
						this.data[2] = 0;
					}
				} else {
					this.data[2] = 3;
				}
			} else {
				this.data[2] = 1;
			}
		} else {
			this.data[2] = 2;
		}
		BiffTickLabels stream = row.getTickLabels();
		if (stream != null) {
			TextRun run = stream.getRun();
			if (run != null) {
				boolean[] exact = {false};
				int resolveIndex = run.resolveIndex(false, exact);
				boolean exactColor = exact[0];
				// A usable index with a non-empty colour puts the index's first two encoded bytes
				// at 26–27, RGB at 4–6, and clears bit 0 of byte 24.
				if (resolveIndex >= 0 && resolveIndex != 32767 && resolveIndex != 32759
						&& !run.getColor().isEmpty()) {
					System.arraycopy(ByteEncoder.toBytes(resolveIndex), 0, this.data, 26, 2);
					this.data[3] = 1;
					this.data[4] = (byte) run.getColor().getRed();
					this.data[5] = (byte) run.getColor().getGreen();
					this.data[6] = (byte) run.getColor().getBlue();
					this.data[24] = (byte) (this.data[24] & 254);
				}
			}
			// In byte 28, vertical text stores -1 and angles -90 to -1 store 90 minus the angle
			// (e.g. -45 gives 135). Angles 0 to 90 and 255 are stored as cast, and any other angle
			// leaves 0.
			if ((stream.getRotation() >= -90 && stream.getRotation() <= 90)
					|| stream.getRotation() == 255) {
				if (stream.isVertical()) {
					this.data[28] = -1;
				} else if (stream.getRotation() < 0) {
					this.data[28] = (byte) (90 - stream.getRotation());
				} else {
					this.data[28] = (byte) stream.getRotation();
				}
			}
			// Byte 24 starts as 35 (bits 0, 1, 5). Bit 2 marks vertical or 255, bit 3 marks 90 and
			// both mark -90. Bit 5 is cleared except at angle 0 with auto-fit.
			if (stream.isVertical()) {
				this.data[24] = (byte) (this.data[24] | 4);
				this.data[24] = (byte) (this.data[24] & 223);
			} else {
				int rotation = stream.getRotation();
				if (rotation != -90) {
					if (rotation != 0) {
						if (rotation != 90) {
							if (rotation != 255) {
								this.data[24] = (byte) (this.data[24] & 243);
								this.data[24] = (byte) (this.data[24] & 223);
							} else {
								this.data[24] = (byte) (this.data[24] | 4);
								this.data[24] = (byte) (this.data[24] & 223);
							}
						} else {
							this.data[24] = (byte) (this.data[24] | 8);
							this.data[24] = (byte) (this.data[24] & 223);
						}
					} else {
						this.data[24] = (byte) (this.data[24] & 243);
						if (!stream.isAutoFit()) {
							this.data[24] = (byte) (this.data[24] & 223);
						}
					}
				} else {
					this.data[24] = (byte) (this.data[24] | 12);
					this.data[24] = (byte) (this.data[24] & 223);
				}
			}
			int styleType = stream.getStyleType();
			if (styleType != 1) {
				if (styleType == 2) {
					this.data[25] = (byte) (this.data[25] | 128);
				}
			} else {
				this.data[25] = (byte) (this.data[25] | 64);
			}
			// Running last, orientation overrides the 1 that the colour step put in byte 3.
			int orientation = stream.getOrientation();
			if (orientation != 1) {
				if (orientation == 2) {
					this.data[24] = (byte) (this.data[24] & 253);
					this.data[3] = 1;
				}
			} else {
				this.data[24] = (byte) (this.data[24] & 253);
				this.data[3] = 2;
			}
		}
	}
}
