/*
 * Declares, without implementing, a font container whose tables, entries, names and styles are
 * exposed both as lists and as key-based maps. It also requires a validity check, a compatibility
 * test against another container, and merging with one through a FontBuilder.
 */
package app.core;

import java.util.HashMap;
import java.util.List;

public abstract class FontContainer implements FontObject {
    public abstract HashMap<QualifiedName, FontFeature> getEntryMap();

    protected FontContainer() {
    }

    public abstract List<NamedResource> getTables();

    public abstract HashMap<String, NamedResource> getTableMap();

    public abstract HashMap<String, UrlResource> getNameMap();

    public abstract List<UrlResource> getEntries();

    public abstract HashMap<String, UrlResource> getStyleMap();

    public abstract boolean isValid();

    public abstract FontContainer mergeWith(FontBuilder fontBuilder, FontContainer ufr);

    public abstract boolean isCompatibleWith(FontContainer ufr);
}
