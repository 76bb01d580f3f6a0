/*
 * Reads, builds and writes a fixed-layout picture header holding lengths, a data-format code
 * (mfpMm), goal sizes, scales, crops, a packed flag word, four borders and an origin. One
 * constructor parses the header from a DataReader, another derives it from a shape's size,
 * rotation and border properties, and write serializes it. applyTo goes the other way: it turns
 * goal sizes, crops and scales into the shape's size in points and moves the borders into the
 * shape's property table. Rotations of 90 or 270 degrees swap the width and height pair in both
 * directions.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.DataReader;
import app.core.DecimalMath;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.PrimitiveWriter;
import app.core.StringBuilders;

final class PictureFormat {

	static boolean DEBUG;

	/**
	 * Default header size. When the stored size is SIZE - 10, which is 58, the reading constructor
	 * decodes the borders differently.
	 */
	private static final int SIZE = 68;

	/**
	 * Reinterprets the 14 stored picture-data bytes as int, int, short and int; it is produced
	 * only for mfpMm 94, 100 and 102.
	 */
	private static final class PictureDataHeader {

		int grf;
		int padding1;
		int mappingMode;
		int padding2;

		PictureDataHeader(byte[] data) {
			DataReader reader = new DataReader(new Buffer2(data));
			this.grf = reader.readLittleEndianInt();
			this.padding1 = reader.readLittleEndianInt();
			this.mappingMode = reader.readLittleEndianShort();
			this.padding2 = reader.readLittleEndianInt();
		}
	}

	/**
	 * Reinterprets the same 14 bytes as seven unsigned shorts; it is produced only when mfpMm is
	 * 99.
	 */
	private static final class BitmapInfo {

		int type;
		int width;
		int height;
		int widthBytes;
		int planes;
		int bitsPixel;
		int bits;

		BitmapInfo(byte[] data) {
			DataReader reader = new DataReader(new Buffer2(data));
			type = reader.readShort() & 0xFFFF;
			width = reader.readShort() & 0xFFFF;
			height = reader.readShort() & 0xFFFF;
			widthBytes = reader.readShort() & 0xFFFF;
			planes = reader.readShort() & 0xFFFF;
			bitsPixel = reader.readShort() & 0xFFFF;
			bits = reader.readShort() & 0xFFFF;
		}
	}

	private LineFormat borderTop = new LineFormat();
	private LineFormat borderLeft = new LineFormat();
	private LineFormat borderBottom = new LineFormat();
	private LineFormat borderRight = new LineFormat();
	int cbHeader = SIZE;
	/**
	 * Scales are in thousandths, so 1000 means unscaled.
	 */
	private int mx = 1000;
	private int my = 1000;
	int lcb;
	int mfpMm;
	private int mfpXExt;
	private int mfpYExt;
	private int mfpHMF;
	private byte[] bitmapBits;
	private int dxaGoal;
	private int dyaGoal;
	private int dxaCropLeft;
	private int dyaCropTop;
	private int dxaCropRight;
	private int dyaCropBottom;
	private int borderType;
	private boolean flagBit16;
	private boolean flagBit32;
	private boolean flagBit64;
	private boolean flagBit128;
	private int borderFlags;
	private int dxaOrigin;
	private int dyaOrigin;
	private int cProps;
	private int pictureType;

	PictureFormat() {
		// default constructor
	}

	/**
	 * Fields are read in the order write emits them. The 14 bytes kept in bitmapBits are not
	 * written back as read; write puts pictureType and zero fill in their place.
	 */
	PictureFormat(DataReader reader) {
		this.lcb = reader.readLittleEndianInt();
		this.cbHeader = reader.readShort() & 0xFFFF;
		this.mfpMm = reader.readShort() & 0xFFFF;
		this.mfpXExt = reader.readShort() & 0xFFFF;
		this.mfpYExt = reader.readShort() & 0xFFFF;
		this.mfpHMF = reader.readShort() & 0xFFFF;
		this.bitmapBits = reader.readBytes(14);
		this.dxaGoal = reader.readShort() & 0xFFFF;
		this.dyaGoal = reader.readShort() & 0xFFFF;
		this.mx = reader.readShort() & 0xFFFF;
		this.my = reader.readShort() & 0xFFFF;
		this.dxaCropLeft = reader.readLittleEndianShort();
		this.dyaCropTop = reader.readLittleEndianShort();
		this.dxaCropRight = reader.readLittleEndianShort();
		this.dyaCropBottom = reader.readLittleEndianShort();
		// One unsigned short packs bits 0-3 as borderType, bits 4-7 as four single flags and bits
		// 8-15 as borderFlags. For 0x0312 this gives borderType 2, flagBit16 true and borderFlags
		// 3.
		int flags = reader.readShort() & 0xFFFF;
		this.borderType = flags & 0xF;
		this.flagBit16 = (flags & 0x10) != 0;
		this.flagBit32 = (flags & 0x20) != 0;
		this.flagBit64 = (flags & 0x40) != 0;
		this.flagBit128 = (flags & 0x80) != 0;
		this.borderFlags = (flags & 0xFF00) >> 8;
		// The stored header size picks the border decoder. A size of 58 uses readStyleFlags and
		// any other size uses readCellStyleAlt; either way the four borders are read in top, left,
		// bottom, right order.
		if (this.cbHeader == SIZE - 10) {
			StyleCodec.readStyleFlags(reader, this.borderTop);
			StyleCodec.readStyleFlags(reader, this.borderLeft);
			StyleCodec.readStyleFlags(reader, this.borderBottom);
			StyleCodec.readStyleFlags(reader, this.borderRight);
		} else {
			StyleCodec.readCellStyleAlt(reader, this.borderTop);
			StyleCodec.readCellStyleAlt(reader, this.borderLeft);
			StyleCodec.readCellStyleAlt(reader, this.borderBottom);
			StyleCodec.readCellStyleAlt(reader, this.borderRight);
		}
		this.dxaOrigin = reader.readLittleEndianShort();
		this.dyaOrigin = reader.readLittleEndianShort();
		this.cProps = reader.readLittleEndianShort();
		// The diagnostics parse the picture-data bytes only for mfpMm 100 and 99, the two codes
		// that the getters map to a header and to bitmap info.
		if (DEBUG) {
			StringBuilder diag = new StringBuilder();
			StringBuilders.appendIfNotNull(diag, "\nRead PICF:");
			StringBuilders.appendFormatted(diag,
				"\n mfpMm:{0}, mfpXExt:{1}, mfpYExt:{2}, mfpHMF:{3}",
				this.mfpMm, this.mfpXExt, this.mfpYExt, this.mfpHMF);
			if (this.mfpMm == 100) {
				PictureDataHeader hdr = this.getPictureDataHeader();
				StringBuilders.appendFormatted(diag,
					"\n grf:{0}, padding1:{1}, mmPM:{2}, padding2:{3}",
					hdr.grf, hdr.padding1, hdr.mappingMode, hdr.padding2);
			}
			if (this.mfpMm == 99) {
				BitmapInfo bmp = this.getBitmapInfo();
				StringBuilders.appendFormatted(diag,
					"\n bmType:{0}, bmWidth:{1}, bmHeight:{2}, bmWidthBytes:{3}, bmPlanes:{4}, bmBitsPixel:{5}, bmBits:{6}",
					bmp.type, bmp.width, bmp.height, bmp.widthBytes, bmp.planes, bmp.bitsPixel, bmp.bits);
			}
			StringBuilders.appendFormatted(diag, "\n flags:{0}", flags);
			StringBuilders.appendFormatted(diag,
				"\n dxaGoal:{0}, dyaGoal:{1}, mx:{2}, my:{3}",
				this.dxaGoal, this.dyaGoal, this.mx, this.my);
			StringBuilders.appendFormatted(diag,
				"\n dxaCropLeft:{0}, dyaCropTop:{1}, dxaCropRight:{2}, dyaCropBottom:{3}",
				this.dxaCropLeft, this.dyaCropTop, this.dxaCropRight, this.dyaCropBottom);
			StringBuilders.appendFormatted(diag,
				"\n dxaOrigin:{0}, dyaOrigin:{1}, cProps:{2}",
				this.dxaOrigin, this.dyaOrigin, this.cProps);
		}
	}

	/**
	 * Chooses mfpMm and pictureType by checking, in order, whether the shape is hidden, whether
	 * its attributes are selected, and then its shape code. For shape code 75 on a visible shape,
	 * the ChartPart image data picks mfpMm 102 or 100.
	 */
	PictureFormat(ShapeBase shape2) {
		this();
		int pictureType;
		if (shape2.isHidden()) {
			this.mfpMm = 100;
			if (shape2.getShapeCode() == 75) {
				pictureType = 12;
			} else {
				pictureType = 14;
			}
		} else if (shape2.getAttributes().isSelected()) {
			this.mfpMm = 100;
			pictureType = 6;
		} else {
			int shapeCode = shape2.getShapeCode();
			if (shapeCode == -2) {
				this.mfpMm = 100;
				pictureType = 10;
			} else if (shapeCode == 75) {
				ChartPart shapeOptions = (ChartPart) shape2;
				this.mfpMm = shapeOptions.getImageData().isVertical() ? 102 : 100;
				pictureType = 8;
			} else if (shapeCode != 201) {
				this.mfpMm = 100;
				pictureType = 2;
			} else {
				this.mfpMm = 100;
				pictureType = 10;
			}
		}
		this.pictureType = pictureType;
		// dxaGoal is taken from the height and dyaGoal from the width. Top-level shapes are
		// converted with CoordinateCodec.toTwips; other shapes are truncated to int as they stand.
		if (shape2.isTopLevel()) {
			this.dxaGoal = CoordinateCodec.toTwips(shape2.getHeight());
			this.dyaGoal = CoordinateCodec.toTwips(shape2.getWidth());
		} else {
			this.dxaGoal = (int) shape2.getHeight();
			this.dyaGoal = (int) shape2.getWidth();
		}
		PropertySet4 ps = shape2.getPropertyTable();
		this.borderTop = (LineFormat) ps.getOrDefault(4106);
		this.borderLeft = (LineFormat) ps.getOrDefault(4107);
		this.borderBottom = (LineFormat) ps.getOrDefault(4108);
		this.borderRight = (LineFormat) ps.getOrDefault(4109);
		// Each scale is the rotated extent divided by the size, times 1000, then rounded. A low
		// float of 150 against a height of 100 gives mx 1500.
		long rotatedExtent = adjustRotation(shape2.getBoundsKey(), (double) shape2.getRotation());
		this.mx = (int) DecimalMath.rint(Float.intBitsToFloat((int) rotatedExtent) / shape2.getHeight() * 1000.0);
		this.my = (int) DecimalMath.rint(FloatPacker.highFloat(rotatedExtent) / shape2.getWidth() * 1000.0);
	}

	/**
	 * Extents above 31680 are replaced by 15, so 40000 becomes 15 while 31680 itself passes
	 * through unchanged.
	 */
	private static double clampExtent(double extent) {
		return extent > 31680.0 ? 15.0 : extent;
	}

	/**
	 * Java's % keeps the sign of the dividend, so -90 stays -90 and is then shifted to 270; 450
	 * yields 90.
	 */
	private static double normalizeAngle(double rotation) {
		double angle = rotation % 360.0;
		if (angle < 0.0) {
			angle += 360.0;
		}
		return angle;
	}

	/**
	 * Only mfpMm 99 yields bitmap info. Codes 0, 8, 94, 100 and 102 yield null, and any other code
	 * throws IllegalStateException.
	 */
	private BitmapInfo getBitmapInfo() {
		Object obj;
		switch (this.mfpMm) {
		case 0:
		case 8:
		case 94:
		case 102:
			obj = null;
			break;
		case 99:
			obj = new BitmapInfo(this.bitmapBits);
			break;
		case 100:
			obj = null;
			break;
		default:
			throw new IllegalStateException("Unknown picture data format.");
		}
		return (BitmapInfo) obj;
	}

	/**
	 * mfpMm 94, 100 and 102 yield a header built over bitmapBits. Codes 0, 8 and 99 yield null,
	 * and any other code throws.
	 */
	private PictureDataHeader getPictureDataHeader() {
		Object result;
		switch (this.mfpMm) {
		case 0:
		case 8:
			result = null;
			break;
		case 94:
		case 102:
			result = new PictureDataHeader(this.bitmapBits);
			break;
		case 99:
			result = null;
			break;
		case 100:
			result = new PictureDataHeader(this.bitmapBits);
			break;
		default:
			throw new IllegalStateException("Unknown picture data format.");
		}
		return (PictureDataHeader) result;
	}

	/**
	 * The low 32 bits hold the first float and FloatPacker.highFloat returns the second. The angle
	 * is truncated to whole degrees, so 90.7 swaps the two floats while 89.9 returns the value
	 * unchanged.
	 */
	static long adjustRotation(long htPacked, double rotationAngle) {
		int normalized = (int) normalizeAngle(rotationAngle);
		if (normalized == 90 || normalized == 270) {
			float lowFloat = Float.intBitsToFloat((int) htPacked);
			float highFloat = FloatPacker.highFloat(htPacked);
			return FloatPacker.pack(highFloat, lowFloat);
		}
		return htPacked;
	}

	/**
	 * A Color2 stored under propertyIndex becomes the border's theme, and that entry is deleted.
	 * The border is then stored under borderIndex whether or not a color was found.
	 */
	private static void copyBorder(LineFormat border, ShapeBase shape2, int borderIndex, int propertyIndex) {
		PropertySet4 ps = shape2.getPropertyTable();
		if (ps.containsKey(propertyIndex)) {
			border.setTheme((Color2) ps.getLocal(propertyIndex));
			ps.delete(propertyIndex);
		}
		ps.setValue2(borderIndex, border);
	}

	final boolean hasGoal() {
		return this.dxaGoal != 0 || this.dyaGoal != 0;
	}

	final void write(PrimitiveWriter writer) {
		// Rebuilds the flag word with the same bit layout the reading constructor splits apart.
		int bitflags = 0 | this.borderType | ((this.flagBit16 ? 1 : 0) << 4) | ((this.flagBit32 ? 1 : 0) << 5) | ((this.flagBit64 ? 1 : 0) << 6) | ((this.flagBit128 ? 1 : 0) << 7) | (this.borderFlags << 8);
		writer.writeLittleEndianInt(this.lcb);
		writer.writeShort((short) this.cbHeader);
		writer.writeShort((short) this.mfpMm);
		writer.writeShort((short) this.mfpXExt);
		writer.writeShort((short) this.mfpYExt);
		writer.writeShort((short) this.mfpHMF);
		// pictureType and three zero values fill the position where the reading constructor took
		// 14 bytes into bitmapBits.
		writer.writeInt(this.pictureType);
		writer.writeInt(0);
		writer.writeShort((short) 0);
		writer.writeInt(0);
		writer.writeShort((short) this.dxaGoal);
		writer.writeShort((short) this.dyaGoal);
		writer.writeShort((short) this.mx);
		writer.writeShort((short) this.my);
		writer.writeLittleEndianShort((short) this.dxaCropLeft);
		writer.writeLittleEndianShort((short) this.dyaCropTop);
		writer.writeLittleEndianShort((short) this.dxaCropRight);
		writer.writeLittleEndianShort((short) this.dyaCropBottom);
		writer.writeShort((short) bitflags);
		// Borders are always written with writeStyleLegacy, whichever decoder was used when
		// reading.
		StyleCodec.writeStyleLegacy(this.borderTop, writer, false);
		StyleCodec.writeStyleLegacy(this.borderLeft, writer, false);
		StyleCodec.writeStyleLegacy(this.borderBottom, writer, false);
		StyleCodec.writeStyleLegacy(this.borderRight, writer, false);
		writer.writeLittleEndianShort((short) this.dxaOrigin);
		writer.writeLittleEndianShort((short) this.dyaOrigin);
		writer.writeLittleEndianShort((short) this.cProps);
	}

	final void applyTo(ShapeBase shape2) {
		// Packs dxaGoal low and dyaGoal high, swapping them at 90 or 270 degrees. Each current
		// scale then divides a possibly swapped goal by the cropped goal on its own axis.
		long adjHt = adjustRotation(
				FloatPacker.pack(this.dxaGoal, this.dyaGoal),
				(double) shape2.getRotation());

		// the scale is computed in float precision
		double xScaleCur = (double) ((this.dxaGoal == 0) ? (double) this.mx
				: Float.intBitsToFloat((int) adjHt) / (float) (this.dxaGoal - this.dxaCropLeft - this.dxaCropRight) * 1000.0F);
		double yScaleCur = (double) ((this.dyaGoal == 0) ? (double) this.my
				: (float) FloatPacker.highFloat(adjHt) / (float) (this.dyaGoal - this.dyaCropTop - this.dyaCropBottom) * 1000.0F);

		// Worked case at zero rotation with no crops: dxaGoal 2000 gives xScaleCur 2000 / 2000 *
		// 1000 = 1000, and mx 1500 gives xScale 1.5, so the width of 3000 twips becomes 150
		// points. A current or resulting scale of zero falls back to 1.
		double xScale = MathUtil.isZero(xScaleCur) ? 1.0 : ((double) this.mx / xScaleCur);
		double yScale = MathUtil.isZero(yScaleCur) ? 1.0 : ((double) this.my / yScaleCur);

		if (MathUtil.isZero(xScale)) {
			xScale = 1.0;
		}
		if (MathUtil.isZero(yScale)) {
			yScale = 1.0;
		}
		int normalized = (int) normalizeAngle((double) shape2.getRotation());
		// At 90 or 270 degrees the x and y scales trade places before they multiply the goals.
		boolean swapped = normalized == 90 || normalized == 270;

		// Dividing by 20 converts twips to points, so 720 twips become 36 points. Both setters run
		// before applyPendingHeight.
		double newWidth = clampExtent((double) this.dxaGoal * (swapped ? yScale : xScale));
		shape2.setHeightNoScale(clampExtent((double) this.dyaGoal * (swapped ? xScale : yScale)) / 20.0);
		shape2.setWidthRaw(newWidth / 20.0);
		shape2.applyPendingHeight();
		// Border colors are taken from properties 923 to 926, and the borders are stored under
		// 4106 to 4109, the same keys the shape constructor reads them from.
		copyBorder(this.borderLeft, shape2, 4107, 924);
		copyBorder(this.borderTop, shape2, 4106, 923);
		copyBorder(this.borderRight, shape2, 4109, 926);
		copyBorder(this.borderBottom, shape2, 4108, 925);
	}
}
