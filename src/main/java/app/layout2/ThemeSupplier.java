package app.layout2;

/**
 * Gives the theme to use where a document has none of its own.
 */
interface ThemeSupplier {
    Theme getTheme();
}
