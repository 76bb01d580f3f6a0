/*
 * Pairs one character with a RunSource scope and exposes the pair as a PatternChar. Case changes
 * never modify a key: they build a new key with the converted character and the same scope, and
 * asLower and asUpper hand back those new keys. The shared default key holds the NUL character.
 */
package app.layout2;

import app.core.PatternChar;

final class CharacterKey implements PatternChar {

    /**
     * The shared default holds the NUL character with its own RunSource.
     */
    static CharacterKey defaultInstance = new CharacterKey('\0', new RunSource());
    private char character;
    private RunSource scope;

    CharacterKey(char character, RunSource scope) {
        this.character = character;
        this.scope = scope;
    }

    final char getCharacter() {
        return character;
    }

    final RunSource getScope() {
        return scope;
    }

    @Override
    public final PatternChar asLower() {
        return toLowerCase();
    }

    @Override
    public final PatternChar asUpper() {
        return toUpperCase();
    }

    @Override
    public final char charValue() {
        return character;
    }

    final ElementSequence asSegment() {
        return new ElementSequence(this);
    }

    /**
     * Character.toLowerCase maps a single UTF-16 unit, so a character whose case mapping would
     * need several characters comes back unchanged.
     */
    final CharacterKey toLowerCase() {
        return new CharacterKey(Character.toLowerCase(character), scope);
    }

    final CharacterKey toUpperCase() {
        return new CharacterKey(Character.toUpperCase(character), scope);
    }
}
