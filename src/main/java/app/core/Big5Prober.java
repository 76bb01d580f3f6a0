/*
 * Scores bytes as Big5 text. nextSample cuts the input into one-byte and two-byte samples and
 * flags bad trail bytes, and the score inherited from ScoreDetector is measured against common.
 * probe turns that score into a match.
 */
package app.core;

/**
 * Recognizes Big5 (traditional Chinese): a lead byte 0x81-0xFE and a trail byte 0x40-0x7E or
 * 0xA1-0xFE.
 */
final class Big5Prober extends ScoreDetector {

    private static final int[] common = ScoreDetector.knownValues(
            "的一是不了在人有我他這個們中來上大為和國地到以說時要就出會可也你對生能而子那得於著下自之年過發後作裡",
            "Big5");

    @Override
    public final String getName() {
        return "zh";
    }

    @Override
    public final String getCharsetName() {
        return "Big5";
    }

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        int confidence = score(detector, common);
        // A score of 0 gives no match at all, rather than a match with zero confidence.
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }

    @Override
    final boolean nextSample(ScanState state, CharsetDetector detector) {
        state.start = state.position;
        state.invalid = false;
        int firstByte = state.nextByte(detector);
        state.value = firstByte;
        if (firstByte < 0) {
            return false;
        }
        // Bytes up to 0x80, and 0xFF, stand alone as one-byte samples.
        if (firstByte <= 0x80 || firstByte == 0xFF) {
            return true;
        }
        int secondByte = state.nextByte(detector);
        if (secondByte < 0) {
            return false;
        }
        state.value = (firstByte << 8) | secondByte;
        // For A4 40 the value is 0xA440 and valid; for 81 30 the trail 0x30 is out of range, so
        // the pair is flagged invalid but still counted as read.
        if (!((secondByte >= 0x40 && secondByte <= 0x7E) || (secondByte >= 0xA1 && secondByte <= 0xFE))) {
            state.invalid = true;
        }
        return true;
    }
}
