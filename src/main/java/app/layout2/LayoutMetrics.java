/*
 * Mutable holder of a line count, a column index, a finished flag and four long offsets (start,
 * end, total bytes, last), read and written through plain getters and setters. The int and boolean
 * fields start at Java's defaults of 0 and false, and the longs are set to 0.
 */
package app.layout2;

final class LayoutMetrics {
    private int lineCount;
    private int columnIndex;
    private boolean finished;

    /**
     * Nothing ties these together: a start offset past endOffset or totalBytes is accepted as is.
     */
    private long startOffset = 0L;
    private long endOffset = 0L;
    private long totalBytes = 0L;
    private long lastOffset = 0L;

    final int getLineCount() {
        return this.lineCount;
    }

    final boolean isFinished() {
        return this.finished;
    }

    final int getColumnIndex() {
        return this.columnIndex;
    }

    final long getTotalBytes() {
        return this.totalBytes;
    }

    final long getEndOffset() {
        return this.endOffset;
    }

    final void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    final void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    final long getLastOffset() {
        return this.lastOffset;
    }

    final long getStartOffset() {
        return this.startOffset;
    }

    final void setFinished(boolean finished) {
        this.finished = finished;
    }

    final void setLastOffset(long lastOffset) {
        this.lastOffset = lastOffset;
    }

    final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    final void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    final void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }
}
