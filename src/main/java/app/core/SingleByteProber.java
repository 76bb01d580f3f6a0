package app.core;

import java.nio.charset.Charset;

/**
 * Base of the recognizers for 8-bit code pages. Only the bytes 0x80-0xFF tell such code pages
 * apart: each is decoded in the code page and scored by what it becomes. A letter typical of the
 * code page's languages counts fully, any other letter half, and a byte the code page leaves
 * undefined (or maps to a control) counts against it. Lower-case letters weigh more, as running
 * text has far more of them. Input without such bytes gives no match.
 */
abstract class SingleByteProber extends CharsetDetector2 {
    private final String charsetName;
    private final String language;
    private final String typical;
    /** The characters of bytes 0x80-0xFF; U+FFFD where the code page has none. */
    private final char[] upperHalf = new char[128];

    protected SingleByteProber(String charsetName, String language, String typical) {
        this.charsetName = charsetName;
        this.language = language;
        this.typical = typical;
        byte[] bytes = new byte[128];
        for (int i = 0; i < 128; i++) {
            bytes[i] = (byte) (0x80 + i);
        }
        java.util.Arrays.fill(this.upperHalf, '\uFFFD');
        try {
            String decoded = new String(bytes, Charset.forName(charsetName));
            if (decoded.length() == 128) {
                decoded.getChars(0, 128, this.upperHalf, 0);
            }
        } catch (IllegalArgumentException e) {
            // the runtime lacks the code page: every byte stays undefined
        }
    }

    @Override
    public final String getName() {
        return this.language;
    }

    @Override
    public final String getCharsetName() {
        return this.charsetName;
    }

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        if (!detector.isHighBytesSeen()) {
            return null;
        }
        byte[] input = detector.getBuffer();
        int length = detector.getScanned();
        int high = 0;
        double points = 0;
        int lower = 0;
        int letters = 0;
        for (int i = 0; i < length; i++) {
            int b = input[i] & 0xFF;
            if (b < 0x80) {
                continue;
            }
            high++;
            char c = this.upperHalf[b - 0x80];
            if (c == '\uFFFD' || Character.isISOControl(c)) {
                points -= 2;
            } else if (Character.isLetter(c) || Character.getType(c) == Character.NON_SPACING_MARK) {
                letters++;
                points += this.typical.indexOf(c) >= 0 ? 1 : 0.5;
                if (Character.isLowerCase(c)) {
                    lower++;
                }
            }
        }
        if (high == 0 || points <= 0) {
            return null;
        }
        double share = points / high;
        double lowerShare = letters == 0 ? 0 : (double) lower / letters;
        int confidence = (int) Math.round(share * (0.5 + 0.5 * lowerShare) * 95);
        return confidence <= 0 ? null : new CharsetMatch(this, Math.min(confidence, 95));
    }
}
