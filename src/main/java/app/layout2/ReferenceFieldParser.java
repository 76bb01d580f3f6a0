/*
 * Takes a font name from a field value and looks up the face with the given option. The name is
 * the text before the first '-', ',' or '('.
 */
package app.layout2;

import app.core.FontProgram;
import app.core.FontProvider;
import app.core.StringUtils2;
import app.core.StringUtils3;

// field parser for REF-like field values
public class ReferenceFieldParser extends SwitchableFactory {

	ReferenceFieldParser(Object values) {
		super(values);
	}

	@Override
	final FontProgram create(String value, int option, Profile context, FontProvider data) {
		FontProgram face = null;

		// Empty values give no face.
		if (!StringUtils3.isNotEmpty(value)) {
			return face;
		}
		final char[] chrs = new char[] { '-', ',', '(' };
		int l = StringUtils2.indexOfAny(value, chrs);
		// A face is looked up only when a marker is found after at least one character:
		// "Arial,Bold" looks up "Arial", while "Arial" or ",Bold" gives null.
		if (l > 0) {
			face = data.getFontFace(value.substring(0, l + 0),
					option);
		}
		return face;
	}

}
