/*
 * Holds a string value handed to NamedEntry3 with 3, plus a flag fixed at construction.
 */
package app.layout2;

final class FlaggedString extends NamedEntry3 {

	private boolean flagged;

	FlaggedString(String value, boolean flagged) {
		super(3, value);
		this.flagged = flagged;
	}

	final boolean isFlagged() {
		return flagged;
	}
}
