package app.layout2;

/**
 * Base of the typed views over a chart property map: each subclass names the ids it reads, and
 * every read goes through the map's full lookup (the map, its parents, then the shared defaults).
 */
abstract class IndexedValueSource {
    private final PropertyMap3 source;

    IndexedValueSource(PropertyMap3 source) {
        this.source = source;
    }

    /**
     * The effective value of property id, or null when neither the map, its parents nor the
     * defaults hold one.
     */
    protected final Object getValue(int id) {
        return this.source.findValue(id);
    }
}
