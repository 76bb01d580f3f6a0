/*
 * Reads and writes cell info in two layouts. The full layout is two 32-bit ARGB colours and a
 * 16-bit kind (10 bytes). The compact layout is one 16-bit word holding two 5-bit palette indices
 * and a 6-bit kind. In both, a style index of 65535 means none: colours become transparent on
 * read, and every field is written as all ones.
 */
package app.layout2;

import app.core.Color2;
import app.core.DataReader;
import app.core.PrimitiveWriter;

final class TableCellCodec {

	/**
	 * Reuses info when one is given, otherwise creates one. The kind is read unsigned, so 0xFFFF
	 * gives 65535 rather than -1.
	 */
	static BorderDescriptor readCellInfo(DataReader reader, BorderDescriptor info) {

		if (info == null) {
			info = new BorderDescriptor();
		}
		info.setForeground(PaletteColors.fromArgb(reader.readInt()));
		info.setBackground(PaletteColors.fromArgb(reader.readInt()));
		info.setKind(reader.readShort() & 0xFFFF);

		if (info.getStyleIndex() == 65535) {
			info.setBackground(Color2.TRANSPARENT);
			info.setForeground(Color2.TRANSPARENT);
		}

		return info;
	}

	static void writeCellInfo(BorderDescriptor info, PrimitiveWriter writer) {
		int foreground, background;
		short kind;
		if (info.getStyleIndex() == 65535) {
			kind = -1;
			foreground = -1;
			background = -1;
		} else {
			foreground = PaletteColors.toArgb(info.getForeground());
			background = PaletteColors.toArgb(info.getBackground());
			kind = (short) info.getStyleIndex();
		}
		writer.writeInt(foreground);
		writer.writeInt(background);
		writer.writeShort(kind);
	}

	/**
	 * Returns 10 bytes for the full layout and 2 for the compact one.
	 */
	static int sizeOf(boolean unnecessary) {
		return unnecessary ? 2 + 4 + 4 : 2;
	}

	static BorderDescriptor readCompactCellInfo(DataReader reader, BorderDescriptor info) {
		if (info == null) {
			info = new BorderDescriptor();
		}
		// Masked to 0..65535 so that 0xFFFF can match the sentinel.
		int value = reader.readShort() & 0x0000FFFF;
		if (value == 0xFFFF) {
			info.setKind(65535);
			info.setForeground(Color2.TRANSPARENT);
			info.setBackground(Color2.TRANSPARENT);
			return info;
		}
		// For example, 0x0421 gives foreground index 1 (bits 0 to 4), background index 1 (bits 5
		// to 9) and kind 1 (bits 10 to 15).
		info.setForeground(PaletteColors.paletteToColor(value & 0x001F));
		info.setBackground(PaletteColors.paletteToColor((value & 0x03E0) >> 5));
		info.setKind((int) (value & 0xFC00) >> 10);
		return info;
	}

	static void writeCompactCellInfo(BorderDescriptor info, PrimitiveWriter writer) {
		short value = (short) 65535;
		if (info.getStyleIndex() != 65535) {

			// The reverse of readCompactCellInfo; a value round-trips only when both indices fit
			// in 5 bits and the style index in 6.
			value = (short) (PaletteColors.toPaletteIndex(info.getForeground()) | PaletteColors.toPaletteIndex(info.getBackground()) << 5 | info.getStyleIndex() << 10);
		}
		writer.writeShort(value);
	}

	/**
	 * modern selects the 10-byte layout, otherwise the 2-byte one.
	 */
	static void writeCellInfoFormat(BorderDescriptor info, PrimitiveWriter writer, boolean modern) {
		if (modern) {
			writeCellInfo(info, writer);
		} else {
			writeCompactCellInfo(info, writer);
		}
	}

}
