/*
 * Groups spans into levels 1 to 6, records a weight for each span, and keeps a running total of
 * every weight added.
 */
package app.layout2;

import app.core.IntDictionary;
import java.util.ArrayList;

final class LevelCounter {
	private Object[] levels = new Object[6];
	private IntDictionary<Span> weights = new IntDictionary<Span>();
	private int total = 0;

	final int getTotal() {
		return total;
	}

	/**
	 * Sums the recorded weights of one level's spans and gives 0 for a level that has none.
	 */
	final int sumLevel(int currentLevel) {
		ArrayList<Span> items = getLevel(currentLevel);
		int sum = 0;
		if(items == null) return 0;
		for(Span span : items) {
			sum += weightOf(span);
		}
		return sum;
	}

	final ArrayList<Span> getLevel(int currentLevel) {
		// Level n lives in slot n - 1, so a level outside 1 to 6 throws
		// ArrayIndexOutOfBoundsException.
		return ((levels[currentLevel - 1] != null) ? ((ArrayList<Span>)levels[currentLevel - 1]) : null);
	}

	final int weightOf(Span span) {
		return ((weights.containsKey(span)) ? weights.getValue(span) : 0);
	}

	final void addItem(Span span, int currentLevel, int weight) {
		if(levels[currentLevel - 1] == null)
			levels[currentLevel - 1] = new ArrayList<Span>();
		((ArrayList<Span>)levels[currentLevel - 1]).add(span);
		weights.add(span , weight);
		// Adding the same span twice lists it twice at that level, and the total counts both
		// weights.
		total += weight;
	}
}
