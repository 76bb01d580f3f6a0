package app.layout2;

import java.util.HashMap;

/**
 * The settings of a chart group (a plot and the series of one chart type), keyed by number: 0 to 2
 * the ids of its axes, 3 its styled elements, 12 the grouping (1 percent stacked, 2 stacked),
 * 14 whether colors vary by point, and the like. A setting that was never given reads as null.
 */
final class PropertySet2 {
	/** The chart document the settings belong to; may be null while no chart is set. */
	private final DocumentNode2 document;

	private HashMap<Integer, Object> values = new HashMap<Integer, Object>();

	PropertySet2(DocumentNode2 document) {
		this.document = document;
	}

	/**
	 * The value given for the setting, or null.
	 */
	final Object get(int key) {
		return this.values.get(key);
	}

	/**
	 * The value given for the setting, or the schema default when none was given: 16 (the group's
	 * bar shape, c:shape) defaults to 0, box. Other settings have no default here (null).
	 */
	final Object getValueOrDefault(int key) {
		Object value = get(key);
		if (value != null) {
			return value;
		}
		return key == 16 ? Integer.valueOf(0) : null;
	}

	/** Same as {@link #get(int)}: the value given for the setting, or null. */
	final Object getValue(int key) {
		return get(key);
	}

	/**
	 * Gives the setting a value; null removes it.
	 */
	final void set(int key, Object value) {
		if (value == null) {
			this.values.remove(key);
		} else {
			this.values.put(key, value);
		}
	}

	/**
	 * The line format kept under the key: 4 the drop lines, 6 the high-low lines, 8 the series
	 * lines (their presence flags are 5, 7 and 9).
	 */
	final FormatState2 getFormatAt(int key) {
		return (FormatState2) this.values.get(key);
	}

	/**
	 * The value the first stacked area of the group starts from and a missing value is drawn at
	 * (LineChartPainter): the value axis origin, 0 unless set.
	 */
	private double scaleFactor;

	final double getScaleFactor() {
		return this.scaleFactor;
	}

	final boolean has(int key) {
		return this.values.containsKey(key);
	}

	/**
	 * A copy with its own table of settings; the values themselves are shared.
	 */
	final PropertySet2 copy() {
		PropertySet2 copy = new PropertySet2(this.document);
		copy.values = new HashMap<Integer, Object>(this.values);
		return copy;
	}
}
