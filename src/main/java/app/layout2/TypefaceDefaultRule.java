package app.layout2;

import app.core.FontProgram;
import app.core.FontProvider;

/**
 * Default font substitution: a missing font is replaced by one fixed default family (Word's
 * "Times New Roman") when the font sources hold it.
 */
public class TypefaceDefaultRule extends SwitchableFactory {
	private static final String DEFAULT_FONT_NAME = "Times New Roman";

	TypefaceDefaultRule(Object lock) {
		super(lock);
	}

	@Override
	final FontProgram create(String name, int style, Profile profile, FontProvider fontProvider) {
		return fontProvider.getFontFace(DEFAULT_FONT_NAME, style);
	}
}
