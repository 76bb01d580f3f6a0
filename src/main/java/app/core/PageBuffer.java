package app.core;

import java.util.ArrayList;

/**
 * A growing text buffer kept as a list of filled chunks plus the chunk being written. Writers
 * either append ranges, or write into {@link #getChars()} from {@link #getPosition()} on, set the
 * new position, and ask for the {@link #nextChunk()} when the current one is full.
 */
public final class PageBuffer {
    private static final int MIN_CHUNK = 500;
    private static final int MAX_CHUNK = 0x40000;

    private final ArrayList<char[]> full = new ArrayList<char[]>();
    private int fullLength;
    private char[] current;
    private int position;

    public PageBuffer() {
        this.current = new char[MIN_CHUNK];
    }

    /** The chunk being written. */
    public final char[] getChars() {
        return current;
    }

    /** How many characters of the current chunk are written. */
    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    /** Keeps the current chunk as full and starts a new, larger one; returns it. */
    public final char[] nextChunk() {
        full.add(current);
        fullLength += current.length;
        int size = Math.min(MAX_CHUNK, Math.max(MIN_CHUNK, current.length + (current.length >> 1)));
        current = new char[size];
        position = 0;
        return current;
    }

    /** Appends length characters of chars from start. */
    public final void append(char[] chars, int start, int length) {
        while (length > 0) {
            if (position >= current.length) {
                nextChunk();
            }
            int n = Math.min(length, current.length - position);
            System.arraycopy(chars, start, current, position, n);
            position += n;
            start += n;
            length -= n;
        }
    }

    /** The number of characters written in all. */
    public final int size() {
        return fullLength + position;
    }

    /** Forgets the text; the current chunk is kept for reuse. */
    public final void reset() {
        full.clear();
        fullLength = 0;
        position = 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(size());
        for (char[] chunk : full) {
            sb.append(chunk);
        }
        sb.append(current, 0, position);
        return sb.toString();
    }
}
