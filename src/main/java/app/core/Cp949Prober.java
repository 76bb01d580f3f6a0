package app.core;

/**
 * Recognizes code page 949 (Unified Hangul Code), EUC-KR extended with the remaining Hangul
 * syllables on lead bytes 0x81-0xC6 and trail bytes 0x41-0x5A, 0x61-0x7A, 0x81-0xFE. It reports
 * only input that uses the extension; plain EUC-KR is left to {@link EucKrProber}.
 */
final class Cp949Prober extends ScoreDetector {

    private static final int[] common = ScoreDetector.knownValues(
            "이다는의에가을를하고한서지기로있사도대수것나해리자인들적그시어정아일우부주보전만경",
            "x-windows-949");

    private boolean extended;

    @Override
    public final String getName() {
        return "ko";
    }

    @Override
    public final String getCharsetName() {
        return "x-windows-949";
    }

    @Override
    public final synchronized CharsetMatch probe(CharsetDetector detector) {
        this.extended = false;
        int confidence = score(detector, common);
        return confidence == 0 || !this.extended ? null : new CharsetMatch(this, confidence);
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
        if (b1 <= 0x80 || b1 == 0xFF) {
            return true;
        }
        int b2 = state.nextByte(detector);
        if (b2 < 0) {
            return false;
        }
        state.value = (b1 << 8) | b2;
        if (b2 >= 0xA1 && b2 <= 0xFE && b1 >= 0xA1) {
            return true;
        }
        if ((b2 >= 0x41 && b2 <= 0x5A) || (b2 >= 0x61 && b2 <= 0x7A) || (b2 >= 0x81 && b2 <= 0xFE)) {
            this.extended = true;
            return true;
        }
        state.invalid = true;
        return true;
    }
}
