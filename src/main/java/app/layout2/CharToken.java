package app.layout2;

/**
 * Token holding a single character.
 */
final class CharToken extends Mode {
    private char value3;
        
	CharToken(char kind) {
		// Every character token carries the same type code 8, whatever character it holds.
		super(8);

        value3 = kind;
	}

    final char getValue3() {
        return value3;
    }
}
