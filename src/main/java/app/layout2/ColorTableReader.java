package app.layout2;

import app.core.Color2;
import app.core.StringIndexMap2;

/**
 * Reads the colour table (\colortbl): \red, \green and \blue give the components of the entry
 * being read, the theme words (\cmaindarkone .. \cfollowedhyperlink) with \ctint and \cshade its
 * theme colour, and each ';' ends the entry.
 */
final class ColorTableReader extends DestinationState {
    /**
     * The position of a theme word is its scheme colour index (ThemeColors.schemeColorName).
     */
    private static final StringIndexMap2 THEME_WORDS = new StringIndexMap2("\\cmaindarkone", "\\cmainlightone",
            "\\cmaindarktwo", "\\cmainlighttwo", "\\caccentone", "\\caccenttwo", "\\caccentthree", "\\caccentfour",
            "\\caccentfive", "\\caccentsix", "\\chyperlink", "\\cfollowedhyperlink", "\\ctextone", "\\ctexttwo",
            "\\cbackgroundone", "\\cbackgroundtwo");
    private int red = -1;
    private int green = -1;
    private int blue = -1;
    private int themeIndex = -1;
    private int tint = 255;
    private int shade = 0;

    ColorTableReader(DocumentModel document) {
        super(document);
    }

    private static int component(CssTokenBuffer token) {
        return Math.max(0, Math.min(255, token.parseNumber()));
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        String word = token.getStringValue();
        if ("\\red".equals(word)) {
            this.red = component(token);
        } else if ("\\green".equals(word)) {
            this.green = component(token);
        } else if ("\\blue".equals(word)) {
            this.blue = component(token);
        } else if ("\\ctint".equals(word)) {
            this.tint = component(token);
        } else if ("\\cshade".equals(word)) {
            this.shade = component(token);
        } else {
            int theme = THEME_WORDS.indexOf(word);
            if (theme >= 0) {
                this.themeIndex = theme;
            } else {
                this.document.reportUnknown(word);
            }
        }
    }

    /**
     * The text of the table is the ';' list separator: each one ends an entry.
     */
    @Override
    final void onEnd(CssTokenBuffer token) {
        String text = token.getText();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ';') {
                addEntry();
            }
        }
    }

    private void addEntry() {
        Color2 color = this.red < 0 && this.green < 0 && this.blue < 0 ? null
                : new Color2(Math.max(0, this.red), Math.max(0, this.green), Math.max(0, this.blue));
        IntPacker themeColor = this.themeIndex >= 0 ? new IntPacker(this.themeIndex, this.tint, this.shade) : null;
        this.document.getColorTable().add(color, themeColor);
        this.red = -1;
        this.green = -1;
        this.blue = -1;
        this.themeIndex = -1;
        this.tint = 255;
        this.shade = 0;
    }
}
