/*
 * Stores multi-channel samples as one flat list of longs, with each position taking channels
 * consecutive slots. Subclasses read and write single values by position and channel, and the
 * static accessors let them reach the list of another buffer.
 */
package app.core;

public abstract class SampleBuffer {
    private int channels;
    private LongList storage;

    protected SampleBuffer(int channelCount) {
        this.channels = channelCount;
        this.storage = new LongList();
    }

    /**
     * This form fixes four channels and reserves room for size positions, so size 10 reserves 40
     * slots.
     */
    protected SampleBuffer(int size, byte marker) {
        this.channels = 4;
        this.storage = new LongList(this.channels * size);
    }

    protected static int getChannels(SampleBuffer buffer) {
        return buffer.channels;
    }

    protected static LongList getStorage(SampleBuffer buffer) {
        return buffer.storage;
    }

    protected static void setStorage(SampleBuffer buffer, LongList storage) {
        buffer.storage = storage;
    }

    protected final void append(long value) {
        // On the first append to an empty buffer with no capacity, room for four positions is
        // reserved.
        if (this.storage.capacity() == 0) {
            this.storage.ensureCapacity(this.channels * 4);
        }
        this.storage.add(value);
    }

    public final void clear() {
        this.storage.clear();
    }

    /**
     * Integer division ignores a final position that is only partly filled; with 4 channels and 10
     * values the length is 2.
     */
    public final int length() {
        return this.storage.size() / this.channels;
    }

    /**
     * With 4 channels, position 2 and channel 1 map to slot 9.
     */
    protected final long getValue(int position, int section) {
        return this.storage.get((position * this.channels) + section);
    }

    protected final void setValue(int position, int section, long value) {
        this.storage.set((position * this.channels) + section, value);
    }
}
