/*
 * Hashable key of three strings, compared pairwise with StringUtils2.equalsMode in mode FIVE and
 * hashed from the strings' own hash codes.
 */
package app.core;

final class TripleKey {
    private String first;

    private String second;

    private String third;

    TripleKey(String a, String b, String c) {
        StringUtils3.isNotEmpty(a);
        StringUtils3.isNotEmpty(b);
        StringUtils3.isNotEmpty(c);
        this.first = a;
        this.second = b;
        this.third = c;
    }

    private boolean sameAs(TripleKey other) {
        return StringUtils2.equalsMode(this.first, other.first, SequenceConstants.FIVE) &&
                StringUtils2.equalsMode(this.second, other.second, SequenceConstants.FIVE) && StringUtils2.equalsMode(this.third, other.third, SequenceConstants.FIVE);
    }

    final String getFirst() {
        return first;
    }

    final String getThird() {
        return third;
    }

    final String getSecond() {
        return second;
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument is never equal.
        if (ObjectUtils.isSameObject(null, obj))
            return false;

        if (ObjectUtils.isSameObject(this, obj))
            return true;

        // Only an exact TripleKey is compared; any other class is unequal.
        if (obj.getClass() != TripleKey.class)
            return false;

        return this.sameAs((TripleKey)obj);
    }

    @Override
    public final int hashCode() {
        // Each step computes (num * 397) ^ next and wraps on int overflow. Hash codes 1, 2 and 3
        // give (399 * 397) ^ 3 = 158400. A null string throws here.
        int num = this.first.hashCode();
        num = num * 397 ^ this.second.hashCode();
        return num * 397 ^ this.third.hashCode();
    }
}
