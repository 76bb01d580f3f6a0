/*
 * Parses a stroke-dasharray value. A lone none gives the default transform. A non-empty list whose
 * items are all of type 3, 4, 5 or 7 becomes a RootTransform of its type 3 to 5 items, and any
 * other input yields null.
 */
package app.layout2;


final class StrokeDashArrayProperty extends Extension {
	StrokeDashArrayProperty() {
		super("stroke-dasharray", true, RootTransform.DEFAULT);
	}

	@Override
	final Declaration match(CssValueList templateArgs, int flags, boolean preserveSource, boolean applyDefaults,
			Cursor2 markup) { 
		// match only resets the cursor value to 0 and never produces a declaration.
		markup.setValue(0);

		return null;
	}

	@Override
	protected final ValueList parseValue(CssValueList templateArgs, boolean applyDefaultsAndInheritance) {
		RootTransform part = null;

		if (templateArgs.getCount() == 1 && templateArgs.get(0).isEqualTo(CssValue.NONE)) {
			part = RootTransform.DEFAULT;
		} else if (templateArgs.getCount() > 0) {
			boolean allValid = true;

			CssValueList vl = new CssValueList();

			for (CssValue v : templateArgs) {
				int valueType = v.getType();
				if (valueType == 3 || valueType == 4 || valueType == 5 || valueType == 7) {
					if (valueType != 7) // type 7 values are accepted but not kept
					{
						vl.add(v);
					}
				} else {
					allValid = false;
					break;
				}
			}

			if (allValid) {
				// Example: items of types 3, 7 and 4 give a transform holding the first and third
				// items, and items all of type 7 give an empty one.
				part = new RootTransform(vl);
			}
		}

		return part;
	}
}
