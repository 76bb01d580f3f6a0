package app.core;

/**
 * One colour replacement: pixels of the key colour are drawn in the value colour.
 */
public final class ColorPair {
    private final Color2 key;
    private final Color2 value;

    public ColorPair(Color2 key, Color2 value) {
        this.key = key;
        this.value = value;
    }

    public final Color2 getKey() {
        return this.key;
    }

    public final Color2 getValue() {
        return this.value;
    }
}
