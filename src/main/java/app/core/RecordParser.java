/*
 * Static readers that turn brush records into IdentifiedNode values: solid, hollow or hatched
 * brushes chosen by a style code, or pattern brushes built from bitmap data. The DataReader3
 * readers take int fields with offsets measured from the record start, eight bytes before the
 * reader's position on entry, and store the record length on the node. The StreamReader readers
 * take short fields and track the remaining byte count themselves.
 */
package app.core;

final class RecordParser {
	public static IdentifiedNode readOutline(DataReader3 reader) {
		// For example, if entered at position 108, start is 100, and a headerOffset of 24 seeks to
		// 124.
		int start = (int) reader.stream().getPosition() - 8;
		int length = reader.readInt();
		reader.readInt();
		int headerOffset = reader.readInt();
		reader.readInt();
		int bitsOffset = reader.readInt();
		int bitsSize = reader.readInt();
		reader.stream().seek(start + headerOffset);
		InfoHeader header = AbstractBlock.readInfoHeader(reader);
		Object node;
		// Only a one-bit-per-pixel header yields an image; any other bit count gives a plain white
		// solid node.
		if (header.getBitCount() != 1) {
			node = new SolidColorNode(Color2.WHITE);
			((IdentifiedNode) node).setLength(length);
			return (IdentifiedNode) node;
		} else {
			Color2[] palette = new Color2[] { ColorProfile.defaultGray, ColorProfile.defaultWhite };
			reader.stream().seek(start + bitsOffset);
			byte[] bmp = ImageFormats.assembleBmpFromPixels(header, palette, reader, bitsSize);
			ColorProfile profile = new ColorProfile(bmp);
			profile.setLength(length);
			return profile;
		}
	}

	public static IdentifiedNode readBitmap(DataReader3 reader) {
		int start = (int) reader.stream().getPosition() - 8;
		int length = reader.readInt();
		reader.readInt();
		int dataOffset = reader.readInt();
		int format = reader.readInt();
		reader.readInt();
		int size = reader.readInt();
		reader.stream().seek(start + dataOffset);
		byte[] bmp = ImageFormats.convertToBmp(reader, format, size);
		ByteBlock brush = new ByteBlock(bmp);
		brush.setLength(length);
		return brush;
	}

	static boolean compareExtent(Color2 first, Color2 second) {
		// Compares channel sums: (10, 20, 30) sums to 60 and (200, 0, 0) to 200, so the first
		// counts as smaller.
		return first.getRed() + first.getGreen() + first.getBlue() < second.getRed() + second.getGreen() + second.getBlue();
	}

	public static IdentifiedNode readPathRecord(DataReader3 reader) {
		int length = reader.readInt();
		int style = (int) (reader.readInt() & 4294967295L);
		Color2 color = reader.readColorRgb();
		int hatch = reader.readInt();
		Object node;
		switch (style) {
		case 0:
			node = new SolidColorNode(color);
			break;
		case 1:
			node = new HollowBrush();
			break;
		case 2:
			node = new ElementBuilder(hatch, color);
			break;
		// Unknown styles fall back to a solid brush in Color2.DEFAULT rather than failing.
		default:
			node = new SolidColorNode(Color2.DEFAULT);
		}

		((IdentifiedNode) node).setLength(length);
		return (IdentifiedNode) node;
	}

	private static Color2[] orderAxes(Color2 first, Color2 second) {
		// Equal sums take the false branch, putting white first.
		return compareExtent(first, second)
				? new Color2[] { ColorProfile.defaultGray, ColorProfile.defaultWhite }
				: new Color2[] { ColorProfile.defaultWhite, ColorProfile.defaultGray };
	}

	public static IdentifiedNode readRawBytes(StreamReader reader) {
		byte[] data = reader.readBytes((int) reader.stream().getLength());
		return new ByteBlock(data);
	}

	public static IdentifiedNode readHeaderRecord(StreamReader reader) {
		short style = reader.readShort();
		Color2 color = reader.readColor();
		short hatch = reader.readShort();
		Object node;
		switch (style) {
		case 0:
			node = new SolidColorNode(color);
			break;
		case 1:
			node = new HollowBrush();
			break;
		case 2:
			node = new ElementBuilder(hatch, color);
			break;
		default:
			node = new SolidColorNode(Color2.DEFAULT);
		}

		return (IdentifiedNode) node;
	}

	public static IdentifiedNode readEncoded(StreamReader reader, int i) {
		short style = reader.readShort();
		reader.readShort();
		// i counts the bytes left in the record; the two shorts just read use 4 of them.
		i -= 4;
		long mark = reader.stream().getPosition();
		InfoHeader header = AbstractBlock.readInfoHeader(reader);
		if (style == 3 && header.getBitCount() == 1 && header.hash() == 8) {

			Color2[] orderAxes = orderAxes(reader.readColor(), reader.readColor());
			// For example, 100 bytes on entry leave 96 after the shorts, then 96 - 40 - 8 leaves
			// 48 bytes of pixel data.
			i -= 40;
			i -= header.hash();
			byte[] bmp = ImageFormats.assembleBmpFromPixels(header, orderAxes, reader, i);
			ColorProfile profile = new ColorProfile(bmp);
			return profile;
		} else {
			// Rewinds to before the header so the general converter reads it again itself.
			reader.stream().seek(mark);
			byte[] bmp = ImageFormats.convertToBmpSimple(reader, i);
			ByteBlock brush = new ByteBlock(bmp);
			return brush;
		}
	}

}
