/*
 * Extends the XML reader source so that a stretch of its character buffer is copied into a
 * PageBuffer while parsing goes on. begin marks the start. Before readChars or loadBuffer lets the
 * base class reuse the buffer, pending chars up to the current point are copied out and
 * pendingStart drops to 0. finish copies the rest and ends capture. In normalize mode CR and CRLF
 * become LF, even across a buffer reload.
 */
package app.core;

import java.io.Reader;

public final class NewlineNormalizingReader extends ReaderSource2 {

    PageBuffer target = null;
    /**
     * Buffer index where uncopied text starts; 0 after a flush, since the buffer is about to be
     * refilled.
     */
    int pendingStart = 0;
    boolean copyMode = false;
    /**
     * Set when a copied range ended in CR, so an LF opening the next range is dropped.
     */
    boolean lastWasCr = false;

    public NewlineNormalizingReader(BufferPool source, String name, ParseContext options,
                            Reader reader, boolean closeReader) {
        super(source, null, null, null, options, reader, closeReader);
    }

    // Copies buffer[start, end) into the target; in copy mode CR and CRLF become LF.
    private void flushRange(int start, int end) {
        if (copyMode) {
            final char[] src = this.chars;
            char[] dst = target.getChars();
            int idx = target.getPosition();
            int i = start;
            // Example: ranges "a\r" then "\nb" give a, LF, b.
            if (lastWasCr && src[i] == '\n') {
                i++;
            }
            lastWasCr = false;
            while (i < end) {
                char ch = src[i++];
                if (ch == '\r') {
                    if (i < end) {
                        if (src[i] == '\n') {
                            i++;
                        }
                    } else {
                        lastWasCr = true;
                    }
                    ch = '\n';
                }
                dst[idx++] = ch;
                // The target fills chunk by chunk; a full chunk moves writing to index 0 of the
                // next one.
                if (idx >= dst.length) {
                    dst = target.nextChunk();
                    idx = 0;
                }
            }
            target.setPosition(idx);
        } else {
            target.append(this.chars, start, end - start);
        }
    }

    @Override
    public final int readChars(XmlNameRules input) {
        if (target != null) {
            if (offset > pendingStart) {
                flushRange(pendingStart, offset);
            }
            pendingStart = 0;
        }
        return super.readChars(input);
    }

    @Override
    public final boolean loadBuffer(XmlNameRules input, int minNeeded) {
        if (target != null) {
            int position = input.position;
            if (offset - position > 0) {
                if (position > pendingStart) {
                    flushRange(pendingStart, position);
                }
                pendingStart = 0;
            }
        }
        return super.loadBuffer(input, minNeeded);
    }

    /**
     * Starts capture at buffer index start; normalize chooses the CR and CRLF to LF conversion.
     * Pair each call with finish.
     */
    public final void begin(PageBuffer target, int start, boolean normalize) {
        this.target = target;
        this.pendingStart = start;
        this.copyMode = normalize;
        this.lastWasCr = false;
    }

    public final void finish(int position) {
        if (target != null) {
            if (position > pendingStart) {
                flushRange(pendingStart, position);
            }
            target = null;
        }
    }
}
