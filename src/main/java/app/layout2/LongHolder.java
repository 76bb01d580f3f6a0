package app.layout2;

/**
 * A long passed by reference: a callee stores a result in it for the caller to read.
 */
final class LongHolder {
    private long value;

    LongHolder(long value) {
        this.value = value;
    }

    final long get() {
        return this.value;
    }

    final void set(long value) {
        this.value = value;
    }
}
