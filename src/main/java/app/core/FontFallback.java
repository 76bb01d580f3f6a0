package app.core;

/**
 * Picks a font for a character the current font cannot show.
 */
interface FontFallback {

    /**
     * A font that has the character, starting the search from font; null when font itself will
     * do. strict asks for a font that really contains the character.
     */
    FontProgram findFont(FontProgram font, char c, boolean strict);
}
