package app.layout2;

final class RouteHandle implements Cloneable {

	private ValueSeries cursor;
	private VersionedValue holder;

	RouteHandle(VersionedValue holder) {
		this.holder = holder;
	}

	private Object cloneSelf() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The list is padded to size entries with gaps filled, so indexes below size exist.
	 */
	private static ShapeList2 createRoute(int size) {
		ShapeList2 list = new ShapeList2(2);
		list.setMinCount(size);
		list.fillGaps();
		return list;
	}

	static RouteHandle create(int size) {
		VersionedValue holder = new VersionedValue();
		holder.setValue(createRoute(size));
		return new RouteHandle(holder);
	}

	final boolean isValid() {
		if (getCursor() != null && getCursor().isEmptyAtEnd()) {
			return true;
		}
		return false;
	}

	final boolean isEmpty() {
		if (holder.getValue() == null) {
			return true;
		}
		return false;
	}

	final NumericValue2 lookup(int index) {
		if (getCursor() != null) {
			return getCursor().valueAtIndex(index);
		}
		// With no root, the lookup is delegated with a null series.
		return ValueSeries.valueAt(null, index);
	}

	final void setRoot(ShapeList2 root) {
		holder.setValue(root);
		// The cursor is dropped so that getCursor rebuilds it over the new root.
		cursor = null;
	}

	/**
	 * An empty source leaves this cursor unchanged.
	 */
	final void copyFrom(RouteHandle offset) {
		if (offset.isEmpty()) {
			return;
		}
		cursor = offset.getCursor().copyWithSource();
	}

	/** Same as {@link #getHolder()}: the data source (formula and cache) written as c:numRef / c:strRef. */
	final VersionedValue getSource() {
		return getHolder();
	}

	final VersionedValue getHolder() {
		return holder;
	}

	final int getCount() {
		if (getCursor() != null) {
			return getCursor().getKind();
		}
		return 0;
	}

	/**
	 * The cursor is built lazily from the holder's value and cached until setRoot clears it.
	 */
	final ValueSeries getCursor() {
		if (cursor == null) {
			if (holder.getValue() == null) {
				return null;
			}
			cursor = new ValueSeries(holder.getValue());
		}
		return cursor;
	}

	/**
	 * The clone is shallow, so the holder is duplicated separately. The cursor is copied over the
	 * original holder's value.
	 */
	final RouteHandle duplicate() {
		RouteHandle copy = (RouteHandle) cloneSelf();
		copy.holder = holder.duplicate();
		if (cursor != null) {
			copy.cursor = cursor.copyWith(holder.getValue());
		}
		return copy;
	}

	final ShapeList2 getRootNode() {
		return holder.getValue();
	}

	/**
	 * True when the data is a reference into the workbook (c:numRef, c:strRef and the like with a
	 * c:f formula), false for literal data (c:numLit, c:strLit) or no data at all.
	 */
	final boolean isLinked() {
		StyleProperties3 source = holder.getRawValue();
		return source != null && !source.isLiteral();
	}

	/**
	 * The cell range the reference's formula (c:f) points at; not valid for literal data or none.
	 */
	final RangeAnchor getAnchor() {
		StyleProperties3 source = holder.getRawValue();
		return RangeAnchor.parse(source == null ? null : source.getFormula().getText());
	}

	/**
	 * The kind of the data as read, before any labels were made from it (ChartReader2.categoryOf):
	 * 1 text (c:strRef), 2 numbers (c:numRef), 3 multi-level text, 4 numeric dimension; 0 for
	 * other data or none.
	 */
	final int getSide() {
		ShapeList2 source = holder.getValue();
		return source == null ? 0 : source.getLevel();
	}
}
