package app.layout2;

import app.core.StringIndexMap2;

/**
 * Maps the markers {@code \l}, {@code \f} and {@code \m} to 2, anything else to 0.
 */
public class TextAlignmentParser extends FieldBase implements NameResolver2 {

	private static final StringIndexMap2 markerMatcher = new StringIndexMap2("\\l",
			"\\f",
			"\\m");

	@Override
	@Deprecated
	public int lookupIndex(final String input) {
		// All three markers map to 2, and any other input maps to 0.
		final int index = markerMatcher.indexOf(input);

		switch (index) {
			case 0:
			case 1:
			case 2:
				return 2;
			default:
				return 0;
		}
	}

}
