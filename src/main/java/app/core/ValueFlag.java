/*
 * Holds a float together with a boolean and compares instances by both values. hashCode mixes the
 * float's bit pattern with a hash of the boolean.
 */
package app.core;

public class ValueFlag {
   
    private boolean flag;
    private float value;

    public ValueFlag() {
        this(0.0f, false);
    }

    public ValueFlag(float value, boolean flag) {
        super();
        this.value = value;
        this.flag = flag;
    }

    /**
     * The same reference, including two nulls, compares equal; exactly one null compares unequal.
     */
    public static boolean sameValues(ValueFlag left, ValueFlag right) {
        if (ObjectUtils.isSameObject(left, right)) {
            return true;
        }
        if (ObjectUtils.isSameObject(null, left)) {
            return false;
        }
        if (ObjectUtils.isSameObject(null, right)) {
            return false;
        }
        // The float is compared with ==, while hashCode uses its bit pattern.
        return left.value == right.value
                && left.flag == right.flag;
    }

    public final boolean isFlag() {
        return this.flag;
    }

    public final float getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return sameValues(this, Casts.cast(other, ValueFlag.class));
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(this.value) ^ NumberFormatter.hashBoolean(this.flag);
    }
}
