/*
 * Holds one long that read() takes from the context's BinaryReader; getValue returns zero until
 * read has run.
 */
package app.core;

final class LongField extends ReadContext {
    private long value;

    @Override
    protected final void read() {
        BinaryReader reader = this.getReader();
        this.value = reader.readLong();
    }

    public final long getValue() {
        return this.value;
    }
}
