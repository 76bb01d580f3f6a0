/*
 * Holds string attributes by name and reads absent names back as empty strings, so callers never
 * get null values; copy builds a separate map entry by entry through putValue.
 */
package app.layout2;

import app.core.StringKeyedMap;
import app.core.StringUtils3;
import app.core.Preconditions;
import java.util.Iterator;
import java.util.Map;

public class AttributeMap
        implements Iterable<Map.Entry<String, String>> {
    private StringKeyedMap<String> attributes = new StringKeyedMap<>(false);

    AttributeMap() {
    }

    public void putValue(String key, String value) {
        // A value that StringUtils3.isNotEmpty rejects, such as null, is stored as "" instead.
        this.attributes.put(key, !StringUtils3.isNotEmpty(value) ? "" : value);
    }

    public String getValue(String key) {
        // An empty key is rejected before the lookup; an unknown key yields "".
        Preconditions.requireNonEmpty(key, "name");
        return (String) this.attributes.valueOrDefault(key, "");
    }

    final AttributeMap copy() {
        AttributeMap cloned = new AttributeMap();

        for (Map.Entry attr : this) {
            cloned.putValue((String) attr.getKey(), (String) attr.getValue());
        }

        return cloned;
    }

    /** Removes every variable. */
    public void clear() {
        this.attributes.clear();
    }

    public int getCount() {
        return this.attributes.getCount();
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return this.attributes.iterator();
    }
}
