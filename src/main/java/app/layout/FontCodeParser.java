package app.layout;

/**
 * Applies one word of a font style given after the font name in a header/footer font code
 * ("&amp;\"Arial,Bold Italic\"") or a chart text's font spec to a font: "Bold" and "Italic"
 * (also "Oblique") switch those on, "Regular" (also "Normal") switches both off; other words,
 * such as localized style names, leave the font unchanged.
 */
final class FontCodeParser {

    private FontCodeParser() {
    }

    static void apply(TextRun run, String code) {
        if (run == null || code == null) {
            return;
        }
        String word = code.trim();
        if (word.equalsIgnoreCase("Bold")) {
            run.setBold(true);
        } else if (word.equalsIgnoreCase("Italic") || word.equalsIgnoreCase("Oblique")) {
            run.setItalic(true);
        } else if (word.equalsIgnoreCase("Regular") || word.equalsIgnoreCase("Normal")) {
            run.setBold(false);
            run.setItalic(false);
        }
    }
}
