package app.layout2;

/**
 * A rule that recognises the number or bullet at the start of a plain-text line, so that lines
 * such as "1)", "a." or "•" can be turned into list items: it finds the marker, tells the number
 * that follows a given one, and whether a level name belongs to it. The number format is the
 * list number style code (0 decimal, 1 upper roman, 2 lower roman, 3 upper letter, 4 lower
 * letter, 23 bullet).
 */
abstract class FieldOptions {
    private final boolean bullet;
    private final boolean multiLevel;
    private final int numberFormat;
    private boolean enabled;

    /**
     * @param bullet true for a bullet rule (its items have no number and no depth)
     * @param multiLevel true when the marker may hold several numbers ("1.2.") and a line may
     *            continue the level of the line before
     * @param numberFormat the list number style code of the rule
     */
    protected FieldOptions(boolean bullet, boolean multiLevel, int numberFormat) {
        this.bullet = bullet;
        this.multiLevel = multiLevel;
        this.numberFormat = numberFormat;
        this.enabled = bullet;
    }

    /** The level text of the rule for the given level: the number placeholder and its punctuation. */
    abstract String formatValue(int level);

    /** The marker at the start of text (its numbers and its text), or null when there is none. */
    abstract NameSpec findOption(String text);

    /** The number that follows the given one in this rule's sequence, or "" when none does. */
    abstract String resolveValue(String value);

    /** True when name is the first number of this rule's sequence. */
    abstract boolean matchesName(String name);

    /** True for a bullet rule. */
    final boolean isHidden() {
        return bullet;
    }

    /** True when the rule takes several numbers, so a line may continue the level before it. */
    final boolean isRequired() {
        return multiLevel;
    }

    /** The list number style code of the rule. */
    final int getLevel() {
        return numberFormat;
    }

    final boolean isDecimal() {
        return numberFormat == 0;
    }

    final boolean isRoman() {
        return numberFormat == 1 || numberFormat == 2;
    }

    /** True when detected items start a bulleted list rather than a numbered one. */
    final boolean isEnabled() {
        return enabled;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
