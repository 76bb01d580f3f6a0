package app.core;

/**
 * Recognizes ISO-2022-JP (7-bit Japanese) by its escape sequences that switch between the ASCII,
 * JIS X 0201 and JIS X 0208/0212 sets.
 */
final class Iso2022JpDetector extends CodePageScorer {

    private byte[][] escapeSequences = {
            {0x1b, 0x24, 0x28, 0x43}, // KS C 5601
            {0x1b, 0x24, 0x28, 0x44}, // JIS X 0212
            {0x1b, 0x24, 0x40},       // JIS C 6226-1978
            {0x1b, 0x24, 0x41},       // GB 2312
            {0x1b, 0x24, 0x42},       // JIS X 0208-1983
            {0x1b, 0x26, 0x40},       // JIS X 0208-1990
            {0x1b, 0x28, 0x42},       // ASCII
            {0x1b, 0x28, 0x48},       // JIS-Roman (old)
            {0x1b, 0x28, 0x49},       // half-width katakana
            {0x1b, 0x28, 0x4a},       // JIS-Roman
            {0x1b, 0x2e, 0x41},       // ISO 8859-1 upper half
            {0x1b, 0x2e, 0x46}};      // ISO 8859-7 upper half

    @Override
    public final String getName() {
        return "ja";
    }

    @Override
    public final String getCharsetName() {
        return "ISO-2022-JP";
    }

    @Override
    public final CharsetMatch probe(CharsetDetector detector) {
        int quality = CodePageScorer.scoreEscapes(detector.getBuffer(), detector.getScanned(), this.escapeSequences);
        return quality == 0 ? null : new CharsetMatch(this, quality);
    }
}
