/*
 * Holds an int kind and a non-null Color2 key and value. The setters reject null. apply replaces
 * both with the result of the given Codec's convert.
 */
package app.core;

import java.util.Objects;

public final class KeyedValue extends Template {

    private int kind;
    private Color2 key;
    private Color2 value2;

    public KeyedValue(int on2, Color2 key, Color2 value) {
        super(1);
        this.kind = on2;
        setKey(key);
        setValue(value);
    }

    /**
     * The converted results are stored directly, without the setters' null check.
     */
    public final void apply(Codec context) {
        key = context.convert(key);
        value2 = context.convert(value2);
    }

    public final void setValue(Color2 value) {
        Objects.requireNonNull(value, "value");
        this.value2 = value;
    }

    public final Color2 getValue2() {
        return value2;
    }

    public final Color2 getKey() {
        return key;
    }

    public final int getKind() {
        return kind;
    }

    public final void setKey(Color2 key) {
        Objects.requireNonNull(key, "value");
        this.key = key;
    }
}
