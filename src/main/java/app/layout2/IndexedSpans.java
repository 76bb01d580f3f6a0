/*
 * Holds an id array, an offset array, a run array and an index, compared and hashed by their
 * contents through HashableModel. All four fields start from shared zero-length arrays and -1, and
 * the setters call checkNotFrozen before changing a field. intern looks an unfrozen, owned
 * instance up in its owner's internMap, so equal content maps to the first instance registered.
 * Each array getter replaces a null field with a new empty array, so callers never receive null.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.MapUtil;
import app.core.MapUtils;

final class IndexedSpans extends HashableModel {
	/**
	 * Shared zero-length array, used as the starting value of ids in every instance.
	 */
	private static int[] EMPTY_IDS;

	static
	{
		EMPTY_IDS = new int[0];
	}

	private static int[] EMPTY_OFFSETS;

	static
	{
		int[] ints;
		ints = new int[0];
		EMPTY_OFFSETS = ints;
	}

	private static int[] EMPTY_RUNS;

	static
	{
		int[] ints;
		ints = new int[0];
		EMPTY_RUNS = ints;
	}

	private int[] ids;
	private int[] offsets;
	private int index;
	private int[] runs;

	public IndexedSpans(DocumentContext documentContext, boolean frozen) {
		super(documentContext);
		// -1 marks "no index", so hasIndex is false until setIndex gets a value of 0 or more.
		this.index = -1;
		int[] ints;
		int[] ints2;
		int[] ints3;
		ints = EMPTY_IDS;
		this.ids = ints;
		ints2 = EMPTY_OFFSETS;
		this.offsets = ints2;
		ints3 = EMPTY_RUNS;
		this.runs = ints3;
		if (frozen) {
			this.freeze();
		}
	}

	/**
	 * A null argument becomes a new frozen instance with no owner, which is returned unchanged.
	 * Instances that are unowned or frozen are also returned as given.
	 */
	static IndexedSpans intern(IndexedSpans spans) {
        if (spans == null) {
            spans = new IndexedSpans(null, true);
        }

        if (spans.getOwner() == null) {
            return spans;
        }

        if (spans.isFrozen()) {
            return spans;
        }

        IndexedSpans interned = MapUtils.mapGetOrNull(spans.getOwner().internMap, spans);

        if (interned == null) {
            // The instance is stored as both key and value. A later instance with equal content
            // then resolves to this one.
            MapUtil.add(spans.getOwner().internMap, spans, spans);
            interned = spans;
        }

        return interned;
    }

    final int[] getOffsets() {
        int[] ints = this.offsets;

        if (ints == null) {
            int[] ints2 = new int[0];
            this.offsets = ints2;
            ints = ints2;
        }

        return ints;
    }

    final void setIds(int[] value) {
        this.checkNotFrozen();
        this.ids = value;
    }

    final void setRuns(int[] value) {
        this.checkNotFrozen();
        this.runs = value;
    }

    final void setOffsets(int[] value) {
        this.checkNotFrozen();
        this.offsets = value;
    }

    final void setIndex(int value) {
        this.checkNotFrozen();
        this.index = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj != this)) {
            return true;
        }

        if (!this.isSameKind(obj)) {
            return false;
        } else {
            IndexedSpans s = (IndexedSpans)obj;
            // Each array uses its own comparer. computeHash covers the same four fields, so
            // instances that are equal here also hash alike.
            return this.index == s.index && ArrayOps.equalInts(this.ids, s.ids) && HashableModel.sameIntArrays(this.offsets, s.offsets) && HashableModel.intArraysEqual(this.runs, s.runs);
        }
    }

    @Override
    protected final void computeHash() {
        this.hashIntArray(this.ids);
        this.hashIntRun(this.offsets);
        this.hashIntList(this.runs);
        this.hashIntValue(this.index);
    }

    final int getIdCount() {
        return this.getIds().length;
    }

    final boolean hasIndex() {
        return this.index >= 0;
    }

    final int getIndex() {
        return this.index;
    }

    final int[] getIds() {
        int[] ints = this.ids;

        if (ints == null) {
            int[] ints2 = new int[0];
            this.ids = ints2;
            ints = ints2;
        }

        return ints;
    }

    final int[] getRuns() {
        int[] ints = this.runs;

        if (ints == null) {
            int[] ints2 = new int[0];
            this.runs = ints2;
            ints = ints2;
        }

        return ints;
    }
}
