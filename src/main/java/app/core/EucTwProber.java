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
        state.start = state.position;
        state.invalid = false;
        int b1 = state.nextByte(detector);
        state.value = b1;
        if (b1 < 0) {
            return false;
        }
        if (b1 < 0x80) {
            return true;
        }
        if (b1 == 0x8E) {
            int plane = state.nextByte(detector);
            int b3 = state.nextByte(detector);
            int b4 = state.nextByte(detector);
            if (b4 < 0) {
                return false;
            }
            state.value = (b1 << 24) | (plane << 16) | (b3 << 8) | b4;
            if (plane < 0xA1 || plane > 0xB0 || b3 < 0xA1 || b3 > 0xFE || b4 < 0xA1 || b4 > 0xFE) {
                state.invalid = true;
            }
            return true;
        }
        int b2 = state.nextByte(detector);
        if (b2 < 0) {
            return false;
        }
        state.value = (b1 << 8) | b2;
        if (b1 < 0xA1 || b1 > 0xFE || b2 < 0xA1 || b2 > 0xFE) {
            state.invalid = true;
        }
        return true;
    }
}
