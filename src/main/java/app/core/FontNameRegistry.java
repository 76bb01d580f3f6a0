/*
 * Two-way map between names and integer ids, where Integer.MIN_VALUE marks an absent id. Name
 * lookups use idMap, which is case-insensitive by default. Id lookups use nameMap, which keeps the
 * first name registered for each id. The lookups differ only in what a miss returns: null, a given
 * default, 0 or the unset marker.
 */
package app.core;

public final class FontNameRegistry {

    /** Name to id; names compare without regard to case when the registry was made so. */
    private java.util.Map<String, Integer> idMap;
    private IntKeyDictionary<String> nameMap;

    public FontNameRegistry() {
        this(true);
    }

    public FontNameRegistry(boolean flag) {
        // true gives a TreeMap under CASE_INSENSITIVE_ORDER, so "Arial" and "ARIAL" hit the same
        // entry; false gives a case-sensitive HashMap.
        this.idMap = flag ? new java.util.TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER) : new java.util.HashMap<String, Integer>();
        this.nameMap = new IntKeyDictionary<String>();
    }

    public static boolean isUnset(int value) {
        return value == Integer.MIN_VALUE;
    }

    public final String nameOf(int id) {
        return this.nameOrDefault(id, null);
    }

    public final int idOf(String name, int defaultValue) {
        // idOf("x", 7) on an unknown name gets MIN_VALUE from lookupId and returns 7; a name
        // registered with MIN_VALUE is treated as absent too.
        int id = this.lookupId(name);
        return isUnset(id) ? defaultValue : id;
    }

    public final void register(String name, int id) {
        // Registering a name again replaces its id in idMap, but nameMap keeps the old id mapped
        // to that name.
        this.idMap.put(name, id);
        // Several names may share an id; the first one stays the id's name.
        if (!this.nameMap.containsKey(id)) this.nameMap.add(id, name);
    }

    public final String nameOrDefault(int id, String defaultValue) {
        String name = this.lookupName(id);
        return name == null ? defaultValue : name;
    }

    public final void put(int id, String name) {
        register(name, id);
    }

    public final String lookupName(int id) {
        if (isUnset(id)) {
            return null;
        }
        if (!nameMap.containsKey(id)) {
            return null;
        }
        return nameMap.get(id);
    }

    public final boolean hasId(int id) {
        // Scans all values of idMap, so the cost grows with the number of names.
        return idMap.containsValue(id);
    }

    /** The id of the name, 0 when the name is not registered. */
    public final int codeOf(String name) {
        return idOf(name, 0);
    }

    public final int idOfOrUnset(String name) {
        return idOf(name, Integer.MIN_VALUE);
    }

    public final int lookupId(String name) {
        if (name == null) {
            return Integer.MIN_VALUE;
        }
        Integer id = this.idMap.get(name);
        if (id == null) {
            return Integer.MIN_VALUE;
        }
        return id;
    }

}
