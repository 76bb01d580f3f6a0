package app.text.codec;

import app.layout.ByteStream;

/**
 * A byte stream asked about and moved with the Stream spellings: canSeek and a relative move.
 * Both map onto the ByteStream members, so any stream may serve as one by extending this.
 */
public abstract class SeekableStream extends ByteStream {

    /**
     * Same as isSeekable: false for streams that only go forward.
     */
    public boolean canSeek() {
        return isSeekable();
    }

    /**
     * Moves the position by offset from where it is now.
     */
    public void moveBy(long offset) {
        seek(offset, 1);
    }
}
