/*
 * Key built from three references, compared field by field with null-safe equality and hashed
 * consistently with that comparison.
 */
package app.layout2;

import app.core.ObjectUtils;

final class TripleKey {
    private ShapeTextLayout first;

    private ViewMetrics second;

    private Dimensions32 third;

    public TripleKey(final ShapeTextLayout left, final ViewMetrics right, final Dimensions32 extra) {
        first = left;
        second = right;
        third = extra;
    }

    private boolean sameAs(final TripleKey other) {
        return (ObjectUtils.equalsNullSafe(first, other.first) && ObjectUtils.equalsNullSafe(second, other.second) && ObjectUtils
                .equalsNullSafe(third, other.third));
    }

    @Override
    public final boolean equals(final Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }
        // An exact class check, so only TripleKey instances can compare equal.
        if (obj.getClass() != TripleKey.class) {
            return false;
        }
        return sameAs((TripleKey) obj);
    }

    @Override
    public final int hashCode() {
        int result = (first != null ? first.hashCode() : 0);
        // Multiplying by 397 before each XOR makes the hash depend on field order; null fields
        // contribute 0.
        result = (result * 397) ^ (second != null ? second.hashCode() : 0);
        result = (result * 397) ^ (third != null ? third.hashCode() : 0);
        return result;
    }

}
