/*
 * Declares a string key lookup and iteration over string key/value entries.
 */
package app.layout2;

import java.util.Iterator;
import java.util.Map;

public class PropertyMap4 implements Iterable<Map.Entry<String, String>> {
    public String lookup(String key) {
        throw null;
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        throw null;
    }
}
