/*
 * Reads the first value of a padding declaration and, when it parses as a number, stores it as the
 * padding of the side named by this property.
 */
package app.layout2;

import app.core.StringIndexMap2;

class PaddingProperty extends NumericProperty {
	private static final StringIndexMap2 SIDES = new StringIndexMap2("-aw-padding-top", "-aw-padding-right", "-aw-padding-bottom", "-aw-padding-left");

	PaddingProperty(String name) {
		super(name);
	}

	@Override
	final void visitText(ValueList list, SettingsAccessor props) {
		list.getCount();
		CssValue cv = list.first();
		MutableDouble v = new MutableDouble(0.0);
		boolean isPadding = NumericProperty.readValue(cv, v);
		double val = v.get();
		if (isPadding) {
			// Names map to 0-3 in top, right, bottom, left order; any other index matches no case,
			// so nothing is set.
			int side = SIDES.indexOf(this.getName());
			switch (side) {
				case 0: {
					props.setTopPadding(val);
					break;
				}
				case 1: {
					props.setRightPadding(val);
					break;
				}
				case 2: {
					props.setBottomPadding(val);
					break;
				}
				case 3: {
					props.setLeftPadding(val);
				}
			}
		}
	}
}
