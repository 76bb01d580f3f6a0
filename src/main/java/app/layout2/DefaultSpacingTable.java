package app.layout2;

import app.core.IntList;

final class DefaultSpacingTable extends EdgeArray {
	DefaultSpacingTable() {
		// Fills entries 0 and 1 with two values each.
		entries[0] = new IntList(new int[] { 8, 9 });
		entries[1] = new IntList(new int[] { 10, 11 });
	}
}
