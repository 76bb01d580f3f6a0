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
        int firstByte = state.nextByte(detector);
        state.value = firstByte;
        if (firstByte < 0) {
            return false;
        }
        if (firstByte <= 0x80 || firstByte == 0xFF) {
            return true;
        }
        int secondByte = state.nextByte(detector);
        if (secondByte < 0) {
            return false;
        }
        state.value = (firstByte << 8) | secondByte;
        if (secondByte >= 0xA1 && secondByte <= 0xFE && firstByte >= 0xA1) {
            return true;
        }
        if ((secondByte >= 0x41 && secondByte <= 0x5A) || (secondByte >= 0x61 && secondByte <= 0x7A) || (secondByte >= 0x81 && secondByte <= 0xFE)) {
            this.extended = true;
            return true;
        }
        state.invalid = true;
        return true;
    }
}
