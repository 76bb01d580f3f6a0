/*
 * Scores bytes as EUC-TW by reading them one character at a time. nextSample decodes a one-, two-
 * or four-byte sequence into state.value and flags bytes outside the EUC-TW ranges as invalid.
 * probe passes the common characters to score and returns null when the confidence is 0.
 */
package app.core;

/**
 * Recognizes EUC-TW (CNS 11643): byte pairs 0xA1-0xFE, and four-byte sequences that start with
 * 0x8E and a plane byte 0xA1-0xB0.
 */
final class EucTwProber extends ScoreDetector {

    private static final int[] common = ScoreDetector.knownValues(
            "的一是不了在人有我他這個們中來上大為和國地到以說時要就出會可也你對生能而子那得於著下自之年過發後作裡",
            "x-EUC-TW");

    @Override
    public final String getName() {
        return "zh";
    }

    @Override
    public final String getCharsetName() {
        return "x-EUC-TW";
    }

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        int confidence = score(detector, common);
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }

    @Override
    final boolean nextSample(ScanState state, CharsetDetector detector) {
        // Records where this sample begins before any byte is consumed.
        state.start = state.position;
        state.invalid = false;
        int firstByte = state.nextByte(detector);
        state.value = firstByte;
        if (firstByte < 0) {
            return false;
        }
        if (firstByte < 0x80) {
            // A byte below 0x80 is a single-byte sample and is never flagged.
            return true;
        }
        if (firstByte == 0x8E) {
            // This is the four-byte form: for example, 8E A2 A1 A1 becomes the value 0x8EA2A1A1.
            int plane = state.nextByte(detector);
            int thirdByte = state.nextByte(detector);
            int fourthByte = state.nextByte(detector);
            if (fourthByte < 0) {
                // A sequence cut off by the end of the data ends the scan without a sample.
                return false;
            }
            state.value = (firstByte << 24) | (plane << 16) | (thirdByte << 8) | fourthByte;
            if (plane < 0xA1 || plane > 0xB0 || thirdByte < 0xA1 || thirdByte > 0xFE || fourthByte < 0xA1 || fourthByte > 0xFE) {
                // Out-of-range bytes mark the sample invalid, but it still counts as one sample,
                // so the scan goes on.
                state.invalid = true;
            }
            return true;
        }
        int secondByte = state.nextByte(detector);
        if (secondByte < 0) {
            return false;
        }
        // For example, B0 A1 becomes 0xB0A1 and is valid, while 80 41 gives 0x8041 and is flagged
        // invalid.
        state.value = (firstByte << 8) | secondByte;
        if (firstByte < 0xA1 || firstByte > 0xFE || secondByte < 0xA1 || secondByte > 0xFE) {
            state.invalid = true;
        }
        return true;
    }
}
