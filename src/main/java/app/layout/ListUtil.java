package app.layout;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Static list helpers. removeRange takes a start index and a count.
 */
public final class ListUtil {

    private ListUtil() {
    }

    public static <T> boolean add(List<T> list, T item) {
        return list.add(item);
    }

    public static <T> boolean addAll(List<T> list, List<? extends T> items) {
        return list.addAll(items);
    }

    /**
     * Removes count items from index on: removeRange(list, 2, list.size() - 2) keeps the first two.
     */
    public static void removeRange(List<?> list, int index, int count) {
        list.subList(index, index + count).clear();
    }

    /**
     * Moves the item at from to index to; the items between shift by one.
     */
    public static <T> void move(List<T> list, int from, int to) {
        list.add(to, list.remove(from));
    }

    /**
     * Copies the items into the start of target, which must be large enough.
     */
    public static <T> T[] toArray(List<?> list, T[] target) {
        for (int i = 0; i < list.size(); i++) {
            @SuppressWarnings("unchecked")
            T item = (T) list.get(i);
            target[i] = item;
        }
        return target;
    }

    /**
     * A new array of the given component type holding the items; a primitive type such as
     * Float.TYPE unboxes them, so a list of Float gives a float[].
     */
    public static Object toArray(List<?> list, Class<?> componentType) {
        Object array = Array.newInstance(componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    /** Adds value to list as a Double. */
    public static boolean addTo(java.util.ArrayList list, double value) {
        return list.add(Double.valueOf(value));
    }

    /**
     * Adds the lines of text (split at CR LF, CR or LF) to list as strings, in order; an empty or
     * null text adds nothing.
     */
    public static void fillFromText(java.util.ArrayList<Object> list, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String line : text.split("\r\n|\r|\n", -1)) {
            list.add(line);
        }
    }

    /** Copies the first items of list into target, as many as both hold. */
    public static void copyInto(List<?> list, Object[] target) {
        int count = Math.min(list.size(), target.length);
        for (int i = 0; i < count; i++) {
            target[i] = list.get(i);
        }
    }
}
