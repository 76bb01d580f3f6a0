/*
 * Detects windows-31j. nextSample cuts the input into one-byte samples and two-byte pairs, and
 * sets extended when a valid pair begins with an extension lead byte. After score runs over the
 * common table, probe reports a match only when the score is non-zero and that flag was set. The
 * flag lives on the instance and is reset at each probe, and synchronized keeps concurrent probes
 * from mixing it.
 */
package app.core;

/**
 * Recognizes windows-31j (code page 932), Shift_JIS with the NEC and IBM extensions. It reports
 * only input that uses those extensions (lead bytes 0x87, 0xED, 0xEE, 0xFA-0xFC); plain Shift_JIS
 * is left to {@link ShiftJisProber}.
 */
final class Cp932Prober extends ScoreDetector {

    /**
     * The table of frequent characters that probe passes to score.
     */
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
        int firstByte = state.nextByte(detector);
        state.value = firstByte;
        if (firstByte < 0) {
            return false;
        }
        // Bytes up to 0x80, 0xA0-0xDF and 0xFD-0xFF are one-byte samples.
        if (firstByte <= 0x80 || (firstByte >= 0xA0 && firstByte <= 0xDF) || firstByte >= 0xFD) {
            return true;
        }
        int secondByte = state.nextByte(detector);
        if (secondByte < 0) {
            return false;
        }
        // The pair value is the lead byte shifted left by 8 and ORed with the trail byte, so 0x87
        // 0x40 gives 0x8740.
        state.value = (firstByte << 8) | secondByte;
        if ((secondByte >= 0x40 && secondByte <= 0x7E) || (secondByte >= 0x80 && secondByte <= 0xFC)) {
            if (firstByte == 0x87 || firstByte == 0xED || firstByte == 0xEE || firstByte >= 0xFA) {
                this.extended = true;
            }
            return true;
        }
        // A trail byte outside 0x40-0x7E and 0x80-0xFC marks the pair invalid, but sampling goes
        // on.
        state.invalid = true;
        return true;
    }
}
