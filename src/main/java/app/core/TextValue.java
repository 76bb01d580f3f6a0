package app.core;

/**
 * A named cipher algorithm, alone ("TripleDES") or with its mode and padding
 * ("TripleDES/CBC/PKCS7Padding").
 */
public final class TextValue extends ElementKey {

	public TextValue(final String name) {
		super(name);
	}

	TextValue(final TextValue algorithm, final PrimaryEnum mode) {
		super(algorithm, mode);
	}

	TextValue(final TextValue algorithm, final PrimaryEnum mode, final PaddingType padding) {
		super(algorithm, mode, padding);
	}
}
