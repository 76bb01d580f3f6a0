/*
 * A SizedSlot that stores one int as its length and always reports type 11.
 */
package app.core;

final class ValueHolder2 implements SizedSlot {
    private int value;

    @Override
    public final int getLength() {
        return this.value;
    }

    @Override
    public final void setLength(int value) {
        this.value = value;
    }

    @Override
    public final int getType() {
        return 11;
    }
}
