/*
 * Keeps the running list numbers while paragraphs are numbered one after another. counters holds
 * the current number for each level slot, offsets is subtracted when a value is read, and bit n of
 * levelFlags marks level n as numbered since the last reset. advance steps one level and restarts
 * or adjusts the others; valueAt and currentValue read the results. copy gives an independent
 * snapshot, so that numbering can go on from a saved point.
 */
package app.layout2;

import app.core.FlagMerger;
import app.core.UniqueSet;

final class ListNumberState {
	private Element list;
	private StyleNode3 format;
	private int currentLevel;
	private int[] counters;
	// Bit n is set when level n has been numbered since the last reset.
	private int levelFlags;
	private int[] offsets;
	private int counterBase;
	private int pendingLevel;
	private OffsetAdjuster adjuster;

	/**
	 * Uses the counters array as passed, without copying it, and leaves format, adjuster and
	 * visitedLists unset.
	 */
	ListNumberState(Element list, int currentLevel, int[] counters) {
		this.list = list;
		this.currentLevel = currentLevel;
		this.counters = counters;
		offsets = new int[list.getOwnerScope().getCount()];
	}

	/**
	 * reset seeds each counter one below its level's start rank, so that the first advance at a
	 * level with rank 1 yields 1.
	 */
	ListNumberState(Element list) {
		format = list.resolveState();
		this.list = list;
		this.visitedLists = new UniqueSet<>();
		reset();
	}

	/**
	 * Copies the arrays and visited set so that advancing the copy leaves the original untouched,
	 * and rebuilds the adjuster over the new counters. pendingLevel is not copied.
	 */
	private ListNumberState(ListNumberState other) {
		list = other.list;
		currentLevel = other.currentLevel;
		counters = new int[other.counters.length];
		System.arraycopy(other.counters, 0, counters, 0, other.counters.length);
		offsets = new int[other.offsets.length];
		System.arraycopy(other.offsets, 0, offsets, 0, other.offsets.length);
		levelFlags = other.levelFlags;
		format = other.format;
		counterBase = other.counterBase;
		visitedLists = other.visitedLists != null ? new UniqueSet<>(other.visitedLists) : null;
		adjuster = new OffsetAdjuster(counters, list);
	}

	private void setCounter(int level, int value) {
		counters[list.getOwnerScope().clampIndex(level)] = value;
	}

	// Returns 1 when the counter of the given level has to step, 0 when a level in between was already numbered.
	private int levelIncrement(int fromLevel, int level) {
		// With no level numbered yet, every intermediate level steps.
		if (levelFlags == 0) {
			return 1;
		}
		if (fromLevel < 0) {
			return 0;
		}
		// Only levels strictly between fromLevel and level are checked: with bit 1 set, fromLevel
		// 0 and level 3, the check at 1 returns 0.
		for (int i = fromLevel + 1; i < level; i++) {
			if (FlagMerger.hasFlag(levelFlags, 1 << i)) {
				return 0;
			}
		}
		return 1;
	}

	private int levelOf(int slot) {
		return list.getOwnerScope().get(slot).getNumberingLevel();
	}

	private void reset() {
		currentLevel = -1;
		counters = new int[list.getOwnerScope().getCount()];
		offsets = new int[list.getOwnerScope().getCount()];
		levelFlags = 0;
		adjuster = new OffsetAdjuster(counters, list);
		for (int i = 0; i < counters.length; i++) {
			counters[i] = list.getItemRank(i) - 1;
		}
	}

	final ParagraphFormat currentItem() {
		return itemAt(currentLevel);
	}

	final int getCounterBase() {
		return counterBase;
	}

	final void resetToLevel(int level) {
		// Keeps the flags below level only: level 2 keeps bits 0 and 1.
		levelFlags &= (1 << level) - 1;
		currentLevel = level - 1;
		offsets = new int[list.getOwnerScope().getCount()];
		if (counters != null) {
			for (int i = level; i < counters.length; i++) {
				counters[i] = 0;
			}
		} else {
			counters = new int[list.getOwnerScope().getCount()];
		}
		// Levels from level upward restart one below their start rank, and currentLevel moves to
		// just above them.
		for (int i = level; i < counters.length; i++) {
			counters[i] = list.getItemRank(i) - 1;
		}
		adjuster = new OffsetAdjuster(counters, list);
	}

	final void setCounterBase(int value) {
		counterBase = value;
	}

	final int currentValue() {
		return valueAt(currentLevel);
	}

	final ListNumberState copy() {
		return new ListNumberState(this);
	}

	final int getFlags() {
		return levelFlags;
	}

	final int getPendingLevel() {
		return pendingLevel;
	}

	final int getCurrentLevel() {
		return currentLevel;
	}

	final StyleNode3 getFormat() {
		return format;
	}

	final void advance(Element list, int level, boolean remember) {
		list.resolveState();
		this.list = list;
		int slot = list.getOwnerScope().clampIndex(level);
		// The first time a list id reaches a level it has an item for, the counter there restarts
		// from that list's start rank.
		if (!visitedLists.contains(list.getPosition()) && list.hasItem(slot)) {
			visitedLists.add(list.getPosition());
			counters[slot] = list.getItemRank(slot) - 1;
		}
		counters[slot]++;
		// Levels skipped when jumping deeper also step, unless levelIncrement finds a level in
		// between already numbered.
		for (int i = currentLevel + 1; i < slot; i++) {
			int step = levelIncrement(levelOf(i), i);
			counters[i] += step;
		}
		if (levelFlags != 0) {
			if (slot != currentLevel && list.getItemSet().getCount() > 0) {
				adjuster.shiftOffsets(list, currentLevel, slot);
			}
		}
		if (slot < currentLevel) {
			// Restart the deeper levels that depend on the new level.
			for (int i = slot + 1; i < counters.length; i++) {
				if (levelOf(i) >= slot) {
					ListFormat2 override = OffsetAdjuster.findFrameAt(i, list);
					// A level override's line spacing value takes the place of the list's start
					// rank, minus one so that the next advance gives the start.
					counters[i] = override != null ? override.getListLevel().getLineSpacing() : list.getItemRank(i);
					counters[i]--;
				}
			}
		}
		currentLevel = slot;
		if (remember) {
			pendingLevel = slot;
		}
		// Sets this level's bit and clears every deeper one: for slot 2 the mask is (1 << 3) - 1,
		// so bits 0 to 2 remain.
		levelFlags = FlagMerger.mergeFlag(levelFlags, 1 << slot, true);
		levelFlags = levelFlags & (1 << slot + 1) - 1;
	}

	final ParagraphFormat itemAt(int level) {
		return list.getItemValue(level);
	}

	final int valueAt(int level) {
		int slot = list.getOwnerScope().clampIndex(level);
		// Example: counter 5 with offset 2 reads as 3.
		return counters[slot] - offsets[slot];
	}

	final void setCurrentValue(int value) {
		setCounter(currentLevel, value);
	}

	/**
	 * List ids whose start rank has already seeded a counter in advance.
	 */
	private UniqueSet<Integer> visitedLists;

}
