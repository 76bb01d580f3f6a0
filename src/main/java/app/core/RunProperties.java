package app.core;

/**
 * The character formatting of a text run: the sized font and the paint of its glyphs.
 */
interface RunProperties {

    FontLayout getFontLayout();

    Template getFill();
}
