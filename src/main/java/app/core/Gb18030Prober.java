package app.core;

/**
 * Recognizes GB18030 (and so its subsets GBK and GB 2312): two-byte characters with a lead byte
 * 0x81-0xFE, and four-byte ones whose second and fourth bytes are digits 0x30-0x39.
 */
final class Gb18030Prober extends ScoreDetector {

    private static final int[] common = ScoreDetector.knownValues(
            "的一是不了在人有我他这个们中来上大为和国地到以说时要就出会可也你对生能而子那得于着下自之年过发后作里",
            "GB18030");

    @Override
    public final String getName() {
        return "zh";
    }

    @Override
    public final String getCharsetName() {
        return "GB18030";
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
        if (b1 <= 0x80 || b1 == 0xFF) {
            // single byte
            return true;
        }
        int b2 = state.nextByte(detector);
        if (b2 < 0) {
            return false;
        }
        state.value = (b1 << 8) | b2;
        if ((b2 >= 0x40 && b2 <= 0x7E) || (b2 >= 0x80 && b2 <= 0xFE)) {
            return true;
        }
        if (b2 >= 0x30 && b2 <= 0x39) {
            int b3 = state.nextByte(detector);
            if (b3 < 0) {
                return false;
            }
            int b4 = state.nextByte(detector);
            if (b4 < 0) {
                return false;
            }
            state.value = (state.value << 16) | (b3 << 8) | b4;
            if (b3 >= 0x81 && b3 <= 0xFE && b4 >= 0x30 && b4 <= 0x39) {
                return true;
            }
        }
        state.invalid = true;
        return true;
    }
}
