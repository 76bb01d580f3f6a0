/*
 * Text value with a rank. Its numeric value is rank plus one, so rank 0 reads as 1.0, isZero is
 * always false, and toText returns the stored text.
 */
package app.layout2;

final class TextValue extends NumericValue2 {
    private String text;

    TextValue(int rank, String s) {
        super(rank, 1);
        this.text = s;
    }

    @Override
    final double asDouble() {
        return getPrimaryRank() + 1;
    }

    @Override
    final float asFloat() {
        return (float)(double)(getPrimaryRank() + 1);
    }

    @Override
    final boolean isZero() {
        return false;
    }

    @Override
    final String toText() {
        return this.text;
    }
}
