/*
 * Steps an index through a list of length size and builds cursors over a range of a CodeSet.
 */
package app.layout;

abstract class ListCursorBase extends IndexedListBase {
	public int stepIndex(int currentIdx, boolean backwards) {
        if (backwards) {
            // Going backwards, a negative index wraps to size - 1 and 0 steps to -1. Going
            // forwards, the last index returns -size - 1 (size 4 gives -5), and any other index
            // steps up by one.
            if (currentIdx < 0) {
                return size - 1;
            }
            return currentIdx - 1;
        } else {
            if (currentIdx == size - 1)
                return -size - 1;
            return currentIdx + 1;
        }
    }

	public IndexIterator newCursor(CodeSet qSet) {
        return newCursorRange(qSet, -1, -1, false);
    }

	public IndexIterator newCursorRange(CodeSet qSet, int start, int end,
                                      boolean backwards) {
        int code;
        // A negative start means the range is open at the front: code -1 and start 0. A negative
        // end means the last index with code2 -1.
        if (start < 0) {
            code = -1;
            start = 0;
        } else
            code = qSet.codeAt(start);

        int code2;
        int j;
        if (end < 0) {
            j = size - 1;
            code2 = -1;
        } else {
            code2 = qSet.codeAt(end);
            j = end;
        }

        // backwards yields a ForwardRangeCursor and forwards a StepCursor, both built with the
        // same bounds and step 1.
        if (backwards)
            return new ForwardRangeCursor(qSet, code, start, code2, j, 1);
        else
            return new StepCursor(qSet, code, start, code2, j, 1);
    }

}
