/*
 * Holds an int whose additions clamp at the int range instead of wrapping.
 */
package app.layout2;

final class SaturatingInt {
    private int value;

    SaturatingInt(int value) {
        this.value = value;
    }

    final int getValue() {
        int res;
        res = this.value;
        return res;
    }

    final void add(int delta) {
        // Summing in long avoids overflow: MAX_VALUE - 1 plus 5 stores MAX_VALUE.
        long sum = (long)this.value + (long)delta;
        if (sum > Integer.MAX_VALUE) {
            sum = Integer.MAX_VALUE;
        }
        this.value = (int)(sum < Integer.MIN_VALUE ? Integer.MIN_VALUE : sum);
    }
}
