/*
 * Subtracts an amount from the spans of a LevelCounter level by level: levels 1 to 6 are taken in
 * order, each absorbing at most its sumLevel total until the amount is used up, and a level's
 * share is split evenly across its spans.
 */
package app.layout2;

import app.core.Casts;
import java.util.ArrayList;
import java.util.Iterator;

final class ValueDistributor {
	private LevelCounter source;

	private ValueDistributor(LevelCounter level) {
		source = level;
	}

	/**
	 * TextRun4 spans change their cached spacing and ListLevelParagraph spans set border mode from
	 * border extra plus value; any other span is unchanged.
	 */
	static void addToProperty(Span span, int value) {
		TextRun4 span2 = (TextRun4) Casts.safeCast((Object) span, TextRun4.class);
		if (span2 != null) {
			span2.setCachedSpacing(span2.getCachedSpacing() + value);
			return;
		}
		ListLevelParagraph span3 = (ListLevelParagraph) Casts.safeCast((Object) span, ListLevelParagraph.class);
		if (span3 != null) {
			span3.setBorderMode(span3.getBorderExtra() + value);
		}
	}

	/**
	 * Spans tagged 10754 add their child count to the divisor, others 1. Each span then loses
	 * value/totalWeight, capped at its weightOf; the unmet excess is spread once more and any
	 * remainder is dropped. E.g. 10 over three spans weighing 5, 1, 5: each share is 3, giving 3,
	 * 1, 3 with excess 2, and 2/3 is 0, so 7 is taken.
	 */
	private void distributeType(int level, int value) {
		ArrayList<Span> items = source.getLevel(level);
		int totalWeight = 0;
		Iterator<Span> iterator = items.iterator();
		while (iterator.hasNext()) {
			Span item = iterator.next();
			if (item.getTagCode() == 10754) {
				totalWeight += item.getChildCount();
			} else {
				totalWeight++;
			}
		}
		int value2 = value / totalWeight;
		int value3 = distributeRemainder(items, value2);
		if (value3 > 0) {
			distributeRemainder(items, value3 / totalWeight);
		}
	}

	private int distributeRemainder(Iterable<Span> items, int value2) {
		int value3 = 0;
		Iterator<Span> iterator = items.iterator();
		while (iterator.hasNext()) {
			Span item = iterator.next();
			int value4 = source.weightOf(item);
			if (value2 <= value4) {
				addToProperty(item, -value2);
			} else {
				addToProperty(item, -value4);
				value3 += value2 - value4;
			}
		}
		return value3;
	}

	static void distribute(LevelCounter level, int value) {
		new ValueDistributor(level).distributeAll(value);
	}

	private void distributeAll(int value) {
		for (int i = 1; i < 7; i++) {
			int value2 = source.sumLevel(i);
			if (value2 > 0) {
				int value3 = Math.min(value, value2);
				distributeType(i, value3);
				value -= value3;
			}
			if (value <= 0) {
				break;
			}
		}
	}
}
