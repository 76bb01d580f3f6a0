package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** The custom document properties exported to PDF, by name in the order they were added. */
public final class CustomProperties {
    private final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

    public final void add(String name, Object value) {
        this.entries.put(name, value);
    }

    public final Object get(String name) {
        return this.entries.get(name);
    }

    public final int size() {
        return this.entries.size();
    }

    public final Map<String, Object> getEntries() {
        return this.entries;
    }
}
