package app.layout2;

/**
 * Stores the options of a style.
 */
final class StyleOptions {

    String name;

    int spacing;

    String label;

    boolean enabled;

    boolean visible;

    ItemList13 styleSet;

    int indentLevel;

    RevisionAuthor colorSpec;

}
