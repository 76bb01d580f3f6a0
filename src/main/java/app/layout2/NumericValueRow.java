/*
 * Numeric value whose value list holds Doubles, with label styles giving the format for each
 * index. Index 0 stands for the row's own value.
 */
package app.layout2;

import java.util.ArrayList;

class NumericValueRow extends ValueListNode {

	private ArrayList<TextStyleState> labels;

	NumericValueRow(int index, ArrayList<TextStyleState> labels) {
		super(index, 4);
		this.labels = labels;
	}

	final String getLabel(int idx) {
		// A missing label list, or an index past its end, gives null.
		if (labels != null && labels.size() > idx) {
			return labels.get(idx).getStyle();
		}
		return null;
	}

	final void setLabels(ArrayList<TextStyleState> labels) {
		this.labels = labels;
	}

	@Override
	final NumericValue2 forIndex(int familyIndex) {
		// An index out of range, or a null entry, falls back to a plain value built from the entry
		// at index 0.
		if (familyIndex >= 0 && familyIndex < getValues().size() && getValues().get(familyIndex) != null) {
			return new NumericCell(getPrimaryRank(), (Double) getValues().get(familyIndex), getLabel(familyIndex));
		} else {
			return new NumericValue(getPrimaryRank(), asDouble());
		}
	}

	@Override
	final double asDouble() {
		double result = 0;
		// A null first entry counts as 0.
		if (getValues().get(0) != null) {
			result = (Double) getValues().get(0);
		}
		return result;
	}

	@Override
	final float asFloat() {
		return (float) asDouble();
	}

	@Override
	final boolean isZero() {
		// True when the first label's format is a date format.
		return FormatCodes.isDateFormat(getLabel(0));
	}

	@Override
	final String toText() {
		return NumericCell.formatValue(asDouble(), 1, getLabel(0));
	}

}
