package app.core;

/**
 * An entity declared in a DTD: its name, where it was declared, its ids and replacement text.
 * Internal entities hold their text; external ones are read through {@link UrlResource#process}.
 */
public abstract class ResourceBase {
    /** Where the declaration is. */
    protected final FontMetrics source;

    protected ResourceBase(FontMetrics source) {
        this.source = source;
    }

    /** The location of the declaration. */
    public abstract FontMetrics getSource();

    /** The base URI the entity's system id is relative to. */
    public abstract String getLocation();

    public abstract String getName();

    public abstract String getPublicId();

    public abstract String getSystemId();

    /** The encoding given in the entity's text declaration, or null. */
    public abstract String getEncodingName();

    /** The replacement text of an internal entity; null for an external one. */
    public String getText() {
        return null;
    }

    /** The notation of an unparsed entity; null for a parsed one. */
    public String getNotationName() {
        return null;
    }

    /** Whether the entity is parsed text (false only for unparsed entities with a notation). */
    public boolean isParsed() {
        return true;
    }
}
