/*
 * Reads the start of a ByteSink2 source into a growable byte buffer and decodes it to a string.
 * Decoding skips any byte order mark that findBom reports, and uses the given encoding, else a
 * detected one, else UTF-8. Callers pull characters with hasNextChar and nextChar under a budget
 * of 1024 characters, and can step back with unread, rewind or reset. When the decoded text runs
 * out and the buffer is full, the buffer grows, the source is reread from its starting offset and
 * the whole buffer is decoded again. startsWith, startsWithBytes and containsBytes test the raw
 * buffered bytes, including any mark.
 */
package app.core;

public final class DecodingReader {

    private byte[] bytes = ArrayOps.EMPTY_BYTES;
    /**
     * While true, resetLimit restores the 1024-character budget; markStarted clears it, so later
     * rewinds and resets keep whatever budget is left.
     */
    private boolean started = true;
    private ByteSink2 source;
    private long offset;
    private String chars;
    private TextEncoding decoder;
    private int position;
    private int count;
    /**
     * Byte order mark found at the start of the buffer; every decode skips tail.length bytes.
     */
    private byte[] tail;
    /**
     * Characters still allowed out before hasNextChar reports false.
     */
    private int available;

    public DecodingReader(ByteSink2 s, TextEncoding sources) {
        resetLimit();
        this.source = s;
        this.offset = s.position();

        sources = (sources == null) ? CharsetDetector.detect(s) : sources;
        this.decoder = sources;

        if (sources == null) {
            this.decoder = TextEncoding.utf8();
        }

        // Read the start of the input and skip a byte order mark when decoding.
        grow();
        tail = CodePageTables2.findBom(bytes);
        chars = decoder.decode(bytes, tail.length, count - tail.length);
    }

    /**
     * Counts the mark only when its length equals that of utf7Base64Chars; otherwise skipPrefix
     * seeks to the plain offset.
     */
    private int tailLength() {
        return tail.length == CodePageTables2.utf7Base64Chars.length ? tail.length
                : 0;
    }

    /**
     * Always rereads from the starting offset into the whole buffer, so count becomes the total
     * number of bytes read. The loop ends only when read returns 0.
     */
    private void fill() {
        source.seek(offset);
        count = 0;

        while (true) {
            int length = source.read(bytes, count, bytes.length - count);

            if (length == 0) {
                break;
            }

            count += length;
        }
    }

    /**
     * Grows only a full buffer, because a partly filled one means the source had no more bytes.
     * Sizes go 512, 2048, 8192. Returns true only if the reread gained bytes.
     */
    private boolean grow() {
        if (hasRoom()) {
            return false;
        }

        int prev = count;
        byte[] b = bytes;
        bytes = new byte[b.length == 0 ? 512 : b.length * 4];
        fill();

        return count > prev;
    }

    private boolean hasRoom() {
        return count != bytes.length;
    }

    /**
     * Searches only the first 512 decoded characters.
     */
    public final boolean containsText(String literal) {
        return StringUtils2.indexOfRangeMode(chars, literal, 0,
                Math.min(chars.length(), 512), SequenceConstants.FIVE) != -1;
    }

    /**
     * Returns '\0' once the budget or the input is used up. Each returned character uses one unit
     * of the budget.
     */
    public final char nextChar() {
        if (!hasNextChar()) {
            return '\0';
        }

        available--;

        return chars.charAt(position++);
    }

    /**
     * Keeps the buffered bytes but leaves chars null. reloadChars and redecodeWithCharset call
     * this and then decode again.
     */
    public final void reset() {
        source.seek(offset);
        chars = null;
        position = 0;
        started = true;
        resetLimit();
    }

    public final int getPosition() {
        return position;
    }

    public final TextEncoding decoder() {
        return decoder;
    }

    public final ByteSink2 source() {
        return source;
    }

    /**
     * Example: after 512 decoded bytes are used up with the buffer full, grow makes 2048 bytes and
     * the text is decoded again from the same start, so position still points at the next
     * character.
     */
    public final boolean hasNextChar() {
        if (available <= 0) {
            return false;
        }

        if (position < chars.length()) {
            return true;
        } else if (!hasRoom()) {
            if (grow()) {
                chars = decoder.decode(bytes, tail.length, count - tail.length);
            }
        }

        return position < chars.length();
    }

    public final void rewind() {
        position = 0;
        started = true;
        resetLimit();
    }

    /**
     * Gives back one unit of the budget. There is no check against position zero.
     */
    public final void unread() {
        available++;
        position--;
    }

    public final void markStarted() {
        started = false;
    }

    public final void resetLimit() {
        if (started) {
            available = 1024;
        }
    }

    public final void redecodeWithCharset() {
        reset();
        // Switch to the code page given by the byte order mark, if any.
        int mask = CodePageTables2.codePageForBom(tail);

        // codePageForBom gives Integer.MIN_VALUE when the mark names no code page; the current
        // decoder is then kept.
        if (mask != Integer.MIN_VALUE) {
            decoder = TextEncoding.forCodePage(mask);
        }

        chars = decoder.decode(bytes, tail.length, count - tail.length);
    }

    public final void reloadChars() {
        reset();
        chars = decoder.decode(bytes, tail.length, count - tail.length);
    }

    public final void skipPrefix() {
        source.seek(offset + tailLength());
    }

    /**
     * Compares each byte as an unsigned value 0–255 against a char, so byte 0x3C matches '<'.
     */
    public final boolean startsWith(String lbl) {
        if (count < lbl.length()) {
            return false;
        }

        for (int i = 0; i < lbl.length(); i++) {
            if ((bytes[i] & 0xFF) != lbl.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    public final boolean containsBytes(byte[] key2) {
        if (count < key2.length) {
            return false;
        }

        boolean found = false;

        // found stays true only when the inner loop matches every byte at some start, and the
        // outer loop then stops. An empty key never sets found, so it returns false.
        for (int i = 0; i <= count - key2.length && !found; i++) {
            for (int j = 0; j < key2.length; j++) {
                if (bytes[j + i] != key2[j]) {
                    found = false;

                    break;
                }

                found = true;
            }
        }

        return found;
    }

    public final boolean startsWithBytes(byte[] bs) {
        if (count < bs.length) {
            return false;
        }

        for (int i = 0; i < bs.length; i++) {
            if (bytes[i] != bs[i]) {
                return false;
            }
        }

        return true;
    }
}
