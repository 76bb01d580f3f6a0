package app.layout2;

import app.core.StringUtils3;

/**
 * The character of a symbol run (w:sym): the font it is drawn in and its code, written in hex.
 */
final class CharMapper {
    private CharMapper() {
    }

    /**
     * Reads the font and char attributes of a w:sym element. The font goes into the run's
     * properties in all four font slots (ASCII, high ANSI, East Asian and complex script, as
     * CharacterProperties.setFontName fills them), and the character is returned. A missing or
     * malformed code gives a space.
     */
    static char mapChar(ElementReader reader, RunSource props) {
        String font = reader.getAttribute("font", "");
        if (StringUtils3.isNotEmpty(font)) {
            props.putEntry(270, FontRef.ofFontName(font));
            props.putEntry(235, FontRef.ofFontName(font));
            props.putEntry(230, FontRef.ofFontName(font));
            props.putEntry(240, FontRef.ofFontName(font));
        }
        String code = reader.getAttribute("char", "");
        try {
            return (char) Integer.parseInt(code, 16);
        } catch (NumberFormatException e) {
            return ' ';
        }
    }
}
