package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The general entities declared by an external DTD (name to replacement text), kept in the DTD
 * cache of a {@link ParserFacade} so that a DTD is read only once.
 */
public final class CachedEntry {

    private final Map<String, String> entities;

    public CachedEntry(Map<String, String> entities) {
        this.entities = new HashMap<String, String>(entities);
    }

    /** Copies the declarations into target, leaving names target already declares. */
    public void copyTo(Map<String, String> target) {
        for (Map.Entry<String, String> e : entities.entrySet()) {
            if (!target.containsKey(e.getKey())) {
                target.put(e.getKey(), e.getValue());
            }
        }
    }
}
