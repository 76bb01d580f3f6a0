/*
 * Iterates the string-to-integer entries of a private StringKeyedMap, which is created empty here
 * and exposed only through iterator.
 */
package app.layout2;

import app.core.StringKeyedMap;
import java.util.Iterator;
import java.util.Map;

public class CounterMap implements Iterable<Map.Entry<String, Integer>> {

    private StringKeyedMap<Integer> entries = new StringKeyedMap<>(false);


    @Override
    public Iterator<Map.Entry<String, Integer>> iterator() {
        return entries.iterator();
    }
}
