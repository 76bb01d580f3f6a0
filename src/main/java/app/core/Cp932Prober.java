package app.core;

/**
 * Recognizes windows-31j (code page 932), Shift_JIS with the NEC and IBM extensions. It reports
 * only input that uses those extensions (lead bytes 0x87, 0xED, 0xEE, 0xFA-0xFC); plain Shift_JIS
 * is left to {@link ShiftJisProber}.
 */
final class Cp932Prober extends ScoreDetector {

    private static final int[] common = ScoreDetector.knownValues(
            "のにはをたがでしてとなるれいかもすうあっこらまり一日本人大年中会出国事生時上行者分",
            "windows-31j");

    private boolean extended;

    @Override
    public final String getName() {
        return "ja";
    }

    @Override
    public final String getCharsetName() {
        return "windows-31j";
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
        if (b1 <= 0x80 || (b1 >= 0xA0 && b1 <= 0xDF) || b1 >= 0xFD) {
            return true;
        }
        int b2 = state.nextByte(detector);
        if (b2 < 0) {
            return false;
        }
        state.value = (b1 << 8) | b2;
        if ((b2 >= 0x40 && b2 <= 0x7E) || (b2 >= 0x80 && b2 <= 0xFC)) {
            if (b1 == 0x87 || b1 == 0xED || b1 == 0xEE || b1 >= 0xFA) {
                this.extended = true;
            }
            return true;
        }
        state.invalid = true;
        return true;
    }
}
