/*
 * Holds a mutable set of document options with fixed defaults. Most fields have public accessors;
 * padding, margin, spacing and buffer size have package-private ones. String setters reject null
 * through Preconditions, and the constructor starts every string as empty, so no setter can make a
 * string field null. copy clones field by field and then replaces the TextFormat, the only field
 * that is neither a primitive nor a String, with its own copy.
 */
package app.layout2;

import app.core.Preconditions;

public class DocumentSettings3 implements Cloneable
{
    private int version;
    private String author;
    private int level;
    private String subject;
    private String keywords;
    private int limit;
    private int offset;
    private boolean hidden;
    private String label;
    private boolean locked;
    private boolean enabled;
    private String caption;
    private int index;
    private TextFormat settings;
    private String description;
    private boolean visible;
    private int bufferSize;
    private int spacing;
    private int margin;
    private int padding;
    
    public void setOffset(final int offset) {
        this.offset = offset;
    }
    
    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }
    
    public void setLabel(final String label) {
        // Rejects a null label through Preconditions, naming the argument value. The author,
        // subject, keywords, caption, description and settings setters use the same check.
        Preconditions.requireNonNull(label, "value");
        this.label = label;
    }
    
    public void setLocked(final boolean locked) {
        this.locked = locked;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setCaption(final String caption) {
        Preconditions.requireNonNull(caption, "value");
        this.caption = caption;
    }
    
    public void setIndex(final int index) {
        this.index = index;
    }
    
    public void setSettings(final TextFormat settings) {
        Preconditions.requireNonNull(settings, "value");
        this.settings = settings;
    }
    
    public void setDescription(final String description) {
        Preconditions.requireNonNull(description, "value");
        this.description = description;
    }
    
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Padding, margin, spacing and buffer size can be read and written only from inside the
     * package.
     */
    final int getPadding() {
        return this.padding;
    }
    
    final int getMargin() {
        return this.margin;
    }
    
    final int getSpacing() {
        return this.spacing;
    }
    
    final int getBufferSize() {
        return this.bufferSize;
    }
    
    final void setPadding(final int padding) {
        this.padding = padding;
    }
    
    final void setMargin(final int margin) {
        this.margin = margin;
    }
    
    final void setSpacing(final int spacing) {
        this.spacing = spacing;
    }
    
    final void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }
    
    /**
     * A fresh instance has index 0 and limit -1. isUnset tests either condition, so it stays true
     * until both the index and the limit are changed.
     */
    public DocumentSettings3() {
        super();
        this.version = 1;
        this.author = "";
        this.level = 2;
        this.subject = "";
        this.keywords = "";
        this.limit = -1;
        this.offset = 0;
        this.hidden = false;
        this.label = "";
        this.locked = false;
        this.enabled = false;
        this.caption = "";
        this.index = 0;
        this.settings = new TextFormat();
        this.description = "";
        this.visible = false;
        this.bufferSize = 24;
        this.spacing = 2;
        this.margin = 6;
        this.padding = 2;
    }
    
    /**
     * The clone shares every String with this object, while settings is replaced with
     * settings.copy() instead of sharing the reference. result and cloned refer to the same
     * object, so the cast result already carries the new settings.
     */
    public DocumentSettings3 copy() {
        final Object cloned = this.cloneInternal();
        final DocumentSettings3 result = (DocumentSettings3)cloned;
        result.settings = this.settings.copy();
        return (DocumentSettings3)cloned;
    }
    
    public int getVersion() {
        return this.version;
    }
    
    public String getAuthor() {
        return this.author;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    public String getSubject() {
        return this.subject;
    }
    
    public String getKeywords() {
        return this.keywords;
    }
    
    public int getLimit() {
        return this.limit;
    }
    
    public int getOffset() {
        return this.offset;
    }
    
    public boolean isHidden() {
        return this.hidden;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public boolean isLocked() {
        return this.locked;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public String getCaption() {
        return this.caption;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public TextFormat getSettings() {
        return this.settings;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    /**
     * True when either the index is 0 or the limit is -1. For example index 3 with limit -1 counts
     * as unset, while index 3 with limit 10 does not.
     */
    final boolean isUnset() {
        return this.getIndex() == 0 || this.getLimit() == -1;
    }
    
    /**
     * Object.clone makes the field-by-field copy because the class implements Cloneable. The
     * checked exception is rethrown as an unchecked IllegalStateException, so copy need not
     * declare it.
     */
    protected Object cloneInternal() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException cause) {
            throw new IllegalStateException((Throwable)cause);
        }
    }
    
    public void setVersion(final int version) {
        this.version = version;
    }
    
    public void setAuthor(final String author) {
        Preconditions.requireNonNull(author, "value");
        this.author = author;
    }
    
    public void setLevel(final int level) {
        this.level = level;
    }
    
    public void setSubject(final String subject) {
        Preconditions.requireNonNull(subject, "value");
        this.subject = subject;
    }
    
    public void setKeywords(final String keywords) {
        Preconditions.requireNonNull(keywords, "value");
        this.keywords = keywords;
    }
    
    public void setLimit(final int limit) {
        this.limit = limit;
    }
}
