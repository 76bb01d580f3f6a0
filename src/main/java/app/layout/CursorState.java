/*
 * Tracks a start, a count and a limit for one position. shift grows count and limit together and
 * lets the encoder replace the limit, while reset returns count to 1 and rebuilds the limit from
 * the reader's last index.
 */
package app.layout;

class CursorState {
	  private int start, count, limit;
	  CursorState(int i) {
	    start = i;
	    count = 1;
	    // The limit is the next index shifted left by 10: for i = 3 it is (3 + 1) << 10 = 4096.
	    limit = (i + 1) << 10;
	  }

	  CursorState(int i, int j) {
	    start = i;
	    count = 1;
	    limit = j;
	  }

	  int getStart() {
	    return start;
	  }

	  void setCount(int i) {
	    count = i;
	  }

	  void copyFrom(CursorState state) {
	    start = state.start;
	    limit = state.limit;
	    count = state.count;
	  }

	  void shift(PartBuilder s, int i) {
	    count += i;
	    limit += i;
	    // Only the low 16 bits of start reach the encoder. A result of -1 keeps the incremented
	    // limit.
	    int index = s.getEncoder().appendToEntry(start & 0xffff ,i);
	    if (index != -1) {
	      limit = index;
	    }
	  }

  void reset(RowReader r, PartBuilder s, int i) {
    count = 1;
    int last = r.lastIndex();
    // With no last index (-1), the limit is start's low 16 bits shifted left by 10, so start 5
    // gives 5120.
    limit = (last == -1 ? start & 0xffff : (last + 1)) << 10;
    s.getEncoder().markFree(start & 0xffff, i);
  }

  int getCount() {
    return count;
  }

  void setLimit(int next) {
    limit = next;
  }

  int getLimit() {
    return limit;
  }

  int getStride() {
    return 8;
  }
}
