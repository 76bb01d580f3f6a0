/*
 * Reads a page header record from a DataReader, keeping a bounds rectangle, pixel and unit
 * dimensions and two further extents, then derives a floating view box and a rounded crop box from
 * them. readHeader must run before the boxes hold anything but IntRect.EMPTY and Rectangle.EMPTY,
 * and widthMm, heightMm and updateBoxes all divide by the unit dimensions.
 */
package app.core;

final class PageInfo {

	final float widthMm() {
			// Example: pixelWidth 1920 and unitWidth 508 give 1920 / 508 * 25.4 = 96.0.
			return (float) ((double) pixelWidth / unitWidth * 25.4);
		}

	final float heightMm() {
			return (float) ((double) pixelHeight / unitHeight * 25.4);
		}

	final MapScaleAdapter getSizes() {
			return new MapScaleAdapter(
				LongOps.fromInts(pixelWidth, pixelHeight),
				LongOps.fromInts(unitWidth, unitHeight),
				LongOps.fromInts(widthUnits, heightUnits));
		}

	final IntRect getCropBox() {
			return cropBox;
		}

	public final Rectangle getViewBox() {
			return viewBox;
		}

	/**
	 * Fields are read in a fixed order, so each skipped readInt or readShort keeps later values
	 * aligned and removing one shifts every value after it. The final seek uses headerSize as an
	 * absolute stream position.
	 */
	final void readHeader(DataReader reader) {
			reader.readInt();
			// Size of record
			int recSize = reader.readInt();

			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();

			mediaBox = IntRect.ofLtrb(reader.readInt(), reader.readInt(),
				reader.readInt(), reader.readInt());

			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();

			reader.readShort();
			reader.readShort();

			reader.readInt();
			reader.readInt();
			reader.readInt();

			pixelWidth = reader.readInt();
			pixelHeight = reader.readInt();
			unitWidth = reader.readInt();
			unitHeight = reader.readInt();

			// record size is unsigned
			long headerSize = recSize & 0xFFFFFFFFL;
			// Example: a stored size of -1 becomes 4294967295 after masking, so the larger-header
			// branch is taken.
			if (headerSize >= 108) {
				// larger header carries extra fields
				reader.readInt();
				reader.readInt();
				reader.readInt();
				widthUnits = reader.readInt();
				heightUnits = reader.readInt();
			} else {
				// Example: unitWidth 320 gives widthUnits 320000.
				widthUnits = (unitWidth * 1000);
				heightUnits = (unitHeight * 1000);
			}

			// skip to the end of the header record
			reader.getStream().setPosition(headerSize);
			updateBoxes();
		}

	private void updateBoxes() {
		Rectangle emfViewRc = Rectangle.fromRect(MathUtil.toRect(
			mediaBox));
		float scaleX = (float) pixelWidth / unitWidth;
		float scaleY = (float) pixelHeight / unitHeight;

		// Example: mediaBox left 1000, pixelWidth 1920 and unitWidth 320 give scaleX 6 and left
		// 1000 * 6 / 100 = 60.
		float left = emfViewRc.getLeft() * scaleX / 100.0F;
		float top = emfViewRc.getTop() * scaleY / 100.0F;
		float right = emfViewRc.getRight() * scaleX / 100.0F;
		float bottom = emfViewRc.getBottom() * scaleY / 100.0F;
		viewBox = Rectangle.fromLtrb(left, top, right, bottom);
		// Width and height count both edges, so left 60 and right 120 give a width of round(61) =
		// 61.
		cropBox = new IntRect(MathUtil.round(left),
			MathUtil.round(top),
			MathUtil.round(right - left + 1.0F),
			MathUtil.round(bottom - top + 1.0F));
	}


	private int pixelWidth;
	private int pixelHeight;
	private int unitWidth;
	private int unitHeight;
	private int widthUnits;
	private int heightUnits;

	private IntRect mediaBox;
	/**
	 * Both integer boxes start as IntRect.EMPTY, so getCropBox before readHeader returns the empty
	 * rectangle.
	 */
	private IntRect cropBox = mediaBox = IntRect.EMPTY;
	private Rectangle viewBox = Rectangle.EMPTY;
}
