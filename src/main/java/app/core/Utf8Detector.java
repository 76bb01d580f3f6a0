package app.core;

/**
 * Recognizes UTF-8: a byte order mark, and well-formed multi-byte sequences (a lead byte and as
 * many continuation bytes 0x80-0xBF as it announces) against malformed ones. Plain ASCII gets a
 * low confidence, so any charset with real evidence wins over it.
 */
final class Utf8Detector extends CharsetDetector2 {

    @Override
    public final String getCharsetName() {
        return "UTF-8";
    }

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        byte[] input = detector.getBuffer();
        int length = detector.getScanned();
        boolean hasBom = length >= 3 && (input[0] & 0xFF) == 0xEF && (input[1] & 0xFF) == 0xBB
                && (input[2] & 0xFF) == 0xBF;
        int valid = 0;
        int invalid = 0;
        for (int i = hasBom ? 3 : 0; i < length; i++) {
            int b = input[i] & 0xFF;
            if (b < 0x80) {
                continue;
            }
            int trail;
            if (b >= 0xC2 && b <= 0xDF) {
                trail = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                trail = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                trail = 3;
            } else {
                invalid++;
                continue;
            }
            int j = 1;
            while (j <= trail && i + j < length && (input[i + j] & 0xC0) == 0x80) {
                j++;
            }
            if (j > trail) {
                valid++;
                i += trail;
            } else if (i + j >= length) {
                // a sequence cut off by the end of the scanned data is not counted
                break;
            } else {
                invalid++;
            }
        }
        int confidence;
        if (hasBom && invalid == 0) {
            confidence = 100;
        } else if (hasBom && valid > invalid * 10) {
            confidence = 80;
        } else if (valid > 3 && invalid == 0) {
            confidence = 100;
        } else if (valid > 0 && invalid == 0) {
            confidence = 80;
        } else if (valid == 0 && invalid == 0) {
            // ASCII only
            confidence = 15;
        } else if (valid > invalid * 10) {
            confidence = 25;
        } else {
            return null;
        }
        return new CharsetMatch(this, confidence);
    }
}
