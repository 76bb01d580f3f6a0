package app.layout2;

/**
 * One entry of an ODF style index (RuleIndex): a style, list style or master page known by its
 * name (style:name) and, where the file gives one, its display name.
 */
abstract class RuleEntry {
    private String name;
    private String displayName;

    final String getName() {
        return this.name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getDisplayName() {
        return this.displayName;
    }

    final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
