package app.core;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract view of a font collection. Subclasses provide the table, name, style and entry lookups,
 * plus the merge and compatibility rules.
 */
public abstract class FontContainer implements FontObject {
    public abstract HashMap<FontKey, FontFeature> getEntryMap();

    protected FontContainer() {
    }

    public abstract List<FontTable> getTables();

    public abstract HashMap<String, FontTable> getTableMap();

    public abstract HashMap<String, FontEntry> getNameMap();

    public abstract List<FontEntry> getEntries();

    public abstract HashMap<String, FontEntry> getStyleMap();

    public abstract boolean isValid();

    public abstract FontContainer mergeWith(FontBuilder fontBuilder, FontContainer ufr);

    public abstract boolean isCompatibleWith(FontContainer ufr);
}
