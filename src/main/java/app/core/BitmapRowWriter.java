/*
 * Reads uncompressed pixel rows from the input stream into a caller's buffer, either for the whole
 * tile or for a smaller region of it. saveState swaps the tile geometry for the region when the
 * region starts on a byte boundary and remembers the full tile. decode then picks the region's
 * bytes out of the full-width rows. restoreState puts the remembered tile geometry back after the
 * parent's state is restored.
 */
package app.core;

import java.io.IOException;

public final class BitmapRowWriter extends PredictorBase {
	 private int savedX;
	 private int savedY;
	 private int savedWidth;
	 private int savedHeight;
	 private boolean stateSaved;

	 public BitmapRowWriter() {
		 this.stateSaved = false;
	 }

	 @Override
	 public final void decode(byte[] data, int offset, int bitsPerPixel, int stride) {
		 byte start = 0;
		 int rowBytes;
		 int fullRowBytes;
		 int skipBytes;
		 int lastRow;
		 if(this.stateSaved) {
			 // Write only the region inside the saved full-size bitmap
			 rowBytes = (this.regionWidth * bitsPerPixel + 7) / 8;
			 fullRowBytes = (this.savedWidth * bitsPerPixel + 7) / 8;
			 skipBytes = fullRowBytes - rowBytes;
			 // Seeks from the stream start held in the field offset past the rows above the
			 // region, then to the byte column where the region starts, which saveState has
			 // checked is a whole byte.
			 this.input.seek(this.offset + (long)((this.regionY - this.savedY) * fullRowBytes) + (long)((this.regionX - this.savedX) * bitsPerPixel / 8));
			 lastRow = this.regionHeight - 1;

			 int row;
			 for(row = start; row < this.regionHeight; offset += stride) {
				 this.input.readFully(data, offset, rowBytes);
				 // There is no skip after the last row, so the stream stays just after the
				 // region's data.
				 if(row != lastRow) {
					 ByteSink2 writer = this.input;
					 writer.seek(writer.getPosition() + (long)skipBytes);
				 }

				 ++row;
			 }

			 return;
		 } else {
			 this.input.seek(this.offset);
			 rowBytes = (this.tileWidth * bitsPerPixel + 7) / 8;
			 // Rows packed with no padding are read in one call; otherwise each row lands stride
			 // bytes after the previous one.
			 if(rowBytes == stride) {
				 this.input.readFully(data, offset, rowBytes * this.tileHeight);
				 return;
			 } else {
				 for(int row = start; row < this.tileHeight; offset += stride) {
					 this.input.readFully(data, offset, rowBytes);
					 ++row;
				 }

			 }
		 }
	 }

	 @Override
	 public final void restoreState() throws IOException {
		 super.restoreState();
		 if(this.stateSaved) {
			 this.tileX = this.savedX;
			 this.tileY = this.savedY;
			 this.tileWidth = this.savedWidth;
			 this.tileHeight = this.savedHeight;
			 this.stateSaved = false;
		 }

	 }

	 @Override
	 public final void saveState() {
		 int bitsPerPixel = 0;

		 int index;
		 for(index = 0; index < this.bitsPerSample.length; ++index) {
			 bitsPerPixel += this.bitsPerSample[index];
		 }

		 int region = this.regionX;
		 int column = this.tileX;
		 // Nothing is swapped when the region is the whole tile or its left edge falls inside a
		 // byte, such as a 3-pixel offset at 1 bit per pixel; decode then reads the whole tile.
		 if(region == column && this.regionY == this.tileY && this.regionWidth == this.tileWidth && this.regionHeight == this.tileHeight || (region - column) * bitsPerPixel % 8 != 0) {
			 this.stateSaved = false;
		 } else {
			 this.stateSaved = true;
			 this.savedX = this.tileX;
			 this.savedY = this.tileY;
			 this.savedWidth = this.tileWidth;
			 this.savedHeight = this.tileHeight;
			 this.tileX = this.regionX;
			 this.tileY = this.regionY;
			 this.tileWidth = this.regionWidth;
			 this.tileHeight = this.regionHeight;
		 }

		 super.saveState();
	 }
}
