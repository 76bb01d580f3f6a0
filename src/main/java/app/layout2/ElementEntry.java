package app.layout2;

/**
 * One token of a text run as TextRunWriter splits it for layout: the span kind it becomes (its
 * tag code, e.g. 12803 for a tab), its text, and the key of the run formatting it is laid out
 * with (the font slot and fonts the token needs).
 */
final class ElementEntry {
	/** The tag code of the span the token becomes. */
	final int length;
	/** The text of the token. */
	final String text;
	/** The formatting key: tag code, font slot, fonts and the token's flags. */
	final RunKey key;

	ElementEntry(int role, String text, int script, String fontFamily, String altFamily,
			boolean underline, boolean strike, boolean outline, boolean shadow) {
		this.length = role;
		this.text = text;
		this.key = new RunKey(role, script, fontFamily, altFamily, underline, strike, outline, shadow);
	}
}
