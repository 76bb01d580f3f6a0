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
	 public final void writeRows(byte[] data, int offset, int bitsPerPixel, int stride) {
		 byte start = 0;
		 int rowBytes;
		 int fullRowBytes;
		 int skipBytes;
		 int lastRow;
		 if(this.stateSaved) {
			 // Write only the region inside the saved full-size bitmap
			 rowBytes = (this.StyleTable * bitsPerPixel + 7) / 8;
			 fullRowBytes = (this.savedWidth * bitsPerPixel + 7) / 8;
			 // skipBytes jumps from the end of one region row to the start of the next row in the
			 // full bitmap.
			 skipBytes = fullRowBytes - rowBytes;
			 // The column part is exact only because saveState accepts only byte-aligned column
			 // offsets.
			 this.KernPair.seek(this.rowTree + (long)((this.FootnoteNode - this.savedY) * fullRowBytes) + (long)((this.columnMode - this.savedX) * bitsPerPixel / 8));
			 lastRow = this.PageMargins - 1;

			 int row;
			 for(row = start; row < this.PageMargins; offset += stride) {
				 this.KernPair.write(data, offset, rowBytes);
				 // No skip after the last row, so the position ends right after the written data.
				 if(row != lastRow) {
					 DataWriter2 writer = this.KernPair;
					 writer.seek(writer.getPosition() + (long)skipBytes);
				 }

				 ++row;
			 }

			 return;
		 } else {
			 this.KernPair.seek(this.rowTree);
			 rowBytes = (this.BookmarkStart * bitsPerPixel + 7) / 8;
			 // When stride equals the packed row length, the rows are contiguous and one write
			 // covers them all.
			 if(rowBytes == stride) {
				 this.rowOutput.write(data, offset, rowBytes * this.rows);
				 return;
			 } else {
				 for(int row = start; row < this.rows; offset += stride) {
					 this.rowOutput.write(data, offset, rowBytes);
					 ++row;
				 }

			 }
		 }
	 }

	 @Override
	 public final void restoreState() throws IOException {
		 // The base class restores first. The full-size values come back afterwards, and clearing
		 // the flag makes a second call a no-op.
		 super.restoreState();
		 if(this.stateSaved) {
			 this.columnCount = this.savedX;
			 this.cellStyles = this.savedY;
			 this.BookmarkStart = this.savedWidth;
			 this.rows = this.savedHeight;
			 this.stateSaved = false;
		 }

	 }

	 @Override
	 public final void saveState() {
		 int bitsPerPixel = 0;

		 int index;
		 for(index = 0; index < this.componentBits.length; ++index) {
			 bitsPerPixel += this.componentBits[index];
		 }

		 int region = this.columnMode;
		 int column = this.columnCount;
		 // Region mode is skipped when the region matches the full image, or when the column
		 // offset in bits is not a multiple of 8. Such an offset cannot be reached by the byte
		 // seek in writeRows.
		 if(region == column && this.FootnoteNode == this.cellStyles && this.StyleTable == this.BookmarkStart && this.PageMargins == this.rows || (region - column) * bitsPerPixel % 8 != 0) {
			 this.stateSaved = false;
		 } else {
			 this.stateSaved = true;
			 this.savedX = this.columnCount;
			 this.savedY = this.cellStyles;
			 this.savedWidth = this.BookmarkStart;
			 this.savedHeight = this.rows;
			 this.columnCount = this.columnMode;
			 this.cellStyles = this.FootnoteNode;
			 this.BookmarkStart = this.StyleTable;
			 this.rows = this.PageMargins;
		 }

		 // Runs after the swap, so the base class sees the region values.
		 super.saveState();
	 }
}
