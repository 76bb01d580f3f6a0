/*
 * Rates input as GB18030 text: probe scores it with the inherited score against a set of frequent
 * Chinese characters, and nextSample steps through the bytes one character at a time.
 */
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
        // A zero score yields no match at all rather than a zero-confidence one.
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }

    @Override
    final boolean nextSample(ScanState state, CharsetDetector detector) {
        // Each call records where the character starts and clears the invalid flag left by the
        // previous one.
        state.start = state.position;
        state.invalid = false;
        int firstByte = state.nextByte(detector);
        state.value = firstByte;
        if (firstByte < 0) {
            return false;
        }
        if (firstByte <= 0x80 || firstByte == 0xFF) {
            // single byte
            return true;
        }
        int secondByte = state.nextByte(detector);
        // A lead byte cut off at the end of input ends the scan like end of input does.
        if (secondByte < 0) {
            return false;
        }
        state.value = (firstByte << 8) | secondByte;
        if ((secondByte >= 0x40 && secondByte <= 0x7E) || (secondByte >= 0x80 && secondByte <= 0xFE)) {
            return true;
        }
        if (secondByte >= 0x30 && secondByte <= 0x39) {
            int thirdByte = state.nextByte(detector);
            if (thirdByte < 0) {
                return false;
            }
            int fourthByte = state.nextByte(detector);
            if (fourthByte < 0) {
                return false;
            }
            // The bytes 0x81 0x30 0x81 0x30 give the value 0x81308130.
            state.value = (state.value << 16) | (thirdByte << 8) | fourthByte;
            if (thirdByte >= 0x81 && thirdByte <= 0xFE && fourthByte >= 0x30 && fourthByte <= 0x39) {
                return true;
            }
        }
        // The character is marked invalid but true is returned, so scanning continues after it.
        state.invalid = true;
        return true;
    }
}
