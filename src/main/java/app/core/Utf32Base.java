package app.core;

/**
 * Base of the recognizers for the 32-bit Unicode forms; subclasses only say how four bytes make a
 * code point. The input is read in whole 4-byte units: a byte order mark at the start and a run of
 * valid code points (below 0x110000, not surrogates) give confidence, invalid ones take it away.
 */
abstract class Utf32Base extends CharsetDetector2 {

    /** The code point in the four bytes from offset. */
    public abstract int readCodePoint(byte[] data, int offset);

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        byte[] data = detector.getData();
        int limit = (detector.getDataLength() / 4) * 4;
        boolean hasBom = false;
        int valid = 0;
        int invalid = 0;
        for (int i = 0; i < limit; i += 4) {
            int cp = readCodePoint(data, i);
            if (cp < 0 || cp >= 0x110000 || (cp >= 0xD800 && cp <= 0xDFFF)) {
                invalid++;
            } else {
                valid++;
            }
            if (i == 0 && cp == 0xFEFF) {
                hasBom = true;
            }
        }
        int confidence;
        if (hasBom && invalid == 0) {
            confidence = 100;
        } else if (hasBom && valid > invalid * 10) {
            confidence = 80;
        } else if (valid > 3 && invalid == 0) {
            confidence = 100;
        } else if (valid > 0 && invalid == 0) {
            confidence = 80;
        } else if (valid > invalid * 10) {
            // Some invalid units, but far fewer than valid ones.
            confidence = 25;
        } else {
            confidence = 0;
        }
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }
}
