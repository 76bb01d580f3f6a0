package app.layout;

/**
 * A web query connection (a connection of type 4, DBQUERY with the web flag): the URL it reads
 * and the data it posts (each read as a string of parts), its description, the six option bits of
 * its settings (written in the order readOnly, hidden, required, italic, enabled2, visible as bits
 * 0 to 5), whether it is locked, fixed or the default, which tables of the page it imports
 * (index2: 0 the whole page, 1 all tables, 2 the selected tables) and an optional third label.
 */
class NameRecord2 extends RecordBase {
    /** The URL of the query. */
    private String caption;

    /** The data posted with the query; null or empty when none. */
    private String name;

    private String description;

    /** The third label, written only when it is not empty. */
    String label3;

    private boolean readOnly;
    private boolean hiddenOption;
    private boolean required;
    private boolean italic;
    private boolean enabled2;
    private boolean visibleOption;
    private boolean locked;
    private boolean fixed;
    private boolean isDefault;
    private int index2;

    NameRecord2(SheetOwner owner) {
        super(owner);
        this.alignment = 4;
    }

    String getCaption() {
        return this.caption;
    }

    void setCaption(String caption) {
        this.caption = caption;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getDescription() {
        return this.description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    boolean isReadOnly() {
        return this.readOnly;
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    boolean isHidden() {
        return this.hiddenOption;
    }

    void setHidden(boolean hidden) {
        this.hiddenOption = hidden;
    }

    boolean isRequired() {
        return this.required;
    }

    void setRequired(boolean required) {
        this.required = required;
    }

    boolean isItalic() {
        return this.italic;
    }

    void setItalic(boolean italic) {
        this.italic = italic;
    }

    boolean isEnabled2() {
        return this.enabled2;
    }

    void setEnabled2(boolean enabled2) {
        this.enabled2 = enabled2;
    }

    boolean isVisible() {
        return this.visibleOption;
    }

    void setVisible(boolean visible) {
        this.visibleOption = visible;
    }

    boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    boolean isFixed() {
        return this.fixed;
    }

    void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    boolean isDefault() {
        return this.isDefault;
    }

    void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    int getIndex2() {
        return this.index2;
    }

    void setIndex2(int index2) {
        this.index2 = index2;
    }
}
