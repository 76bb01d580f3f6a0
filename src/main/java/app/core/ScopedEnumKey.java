/*
 * Key parameters identified by a name, an optional primary enum and an optional PaddingType. When
 * the enum is a PrimaryEnum, the stored name gets its spec name appended after a slash, plus the
 * padding name when one is given. equals and hashCode compare all three fields.
 */
package app.core;

public class ScopedEnumKey implements KeyParameters {

    private final Enum primaryEnum;
    private final String name;
    private final Enum secondaryKey;

    /**
     * Takes base.name, which already holds any suffixes base added, so suffixes stack: base "K/S"
     * with a PrimaryEnum whose spec name is "T" gives "K/S/T".
     */
    ScopedEnumKey(ScopedEnumKey base, Enum e) {
        this(base.name, e, null);
    }

    ScopedEnumKey(ScopedEnumKey base, Enum e, PaddingType k) {
        this(base.name, e, k);
    }

    ScopedEnumKey(String name) {
        this(name, null, null);
    }

    ScopedEnumKey(String name, Enum e) {
        this(name, e, null);
    }

    ScopedEnumKey(String name, Enum e, PaddingType k) {
        super();
        this.primaryEnum = e;
        this.secondaryKey = k;
        if (e instanceof PrimaryEnum) {
            // For example, name "K", spec name "S" and padding name "P" give "K/S/P", and "K/S"
            // without padding. A null or non-PrimaryEnum value leaves the name as passed, but the
            // padding is still stored.
            this.name = name + "/" + ((PrimaryEnum) e).getSpec().getName() + (k != null ? "/" + k.getPadding().getName() : "");
        } else {
            this.name = name;
        }
    }

    private static boolean objectsEqual(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }

    /**
     * Requires a PrimaryEnum: other types throw ClassCastException, and null throws
     * NullPointerException at checkIv. Returns the same array it was given.
     */
    final byte[] applyEnum(byte[] key, int hashBitLength) {
        PrimaryEnum keyedEnum = (PrimaryEnum) primaryEnum;
        keyedEnum.checkIv(key, hashBitLength);
        return key;
    }

    final Enum getSecondaryKey() {
        return secondaryKey;
    }

    final Enum getPrimaryEnum() {
        return primaryEnum;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ScopedEnumKey)) {
            return false;
        } else {
            ScopedEnumKey other = (ScopedEnumKey) obj;
            if (!objectsEqual(secondaryKey, other.secondaryKey)) {
                return false;
            } else if (!objectsEqual(primaryEnum, other.primaryEnum)) {
                return false;
            } else if (!name.equals(other.name)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys hash alike; a null name makes both methods
        // throw.
        int hash = name.hashCode();
        hash = hash * 31 + (primaryEnum != null ? primaryEnum.hashCode() : 0);
        hash = hash * 31 + (secondaryKey != null ? secondaryKey.hashCode() : 0);
        return hash;
    }
}
