package app.core;

/**
 * Base of the recognizers for the 16-bit Unicode forms: they read the input as code units and let
 * each unit raise or lower their confidence.
 */
abstract class CharsetProber extends CharsetDetector2 {

    /** The 16-bit code unit made of a high and a low byte. */
    static int combineBytes(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * Text in a 16-bit form is rich in code units below 256 (Latin letters, digits, spaces and
     * line feeds): each such unit adds 10, a NUL unit takes 10 away; the result stays within 0 to
     * 100.
     */
    static int updateConfidence(int codeUnit, int confidence) {
        if (codeUnit == 0) {
            confidence -= 10;
        } else if ((codeUnit >= 0x20 && codeUnit <= 0xFF) || codeUnit == 0x0A) {
            confidence += 10;
        }
        if (confidence < 0) {
            return 0;
        }
        return Math.min(confidence, 100);
    }
}
