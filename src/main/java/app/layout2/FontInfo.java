/*
 * Stores font table settings read from RTF, with -1 marking a value that was never set. The
 * readers turn unset or unaccepted values into fixed defaults.
 */
package app.layout2;

final class FontInfo {
    int familyId = -1;
    int pitchId = -1;
    int altFamilyId = -1;

    int spareId = -1;
    private int hint = -1;
    private int charset = -1;
    private int codePage = 1252;

    final void setHint(int hint) {
        this.hint = hint;
    }

    final void setSpare(int spare) {
    }

    final void setCharset(int charset) {
        this.charset = charset;
    }

    final int getRawCharset() {
        return this.charset;
    }

    final int getHint() {
        // An unset hint reads as 0.
        return this.hint != -1 ? this.hint : 0;
    }

    final void setCharsetChecked(int charset) {
        // Values that RtfControlWords.isShadingCode rejects are dropped, and the previous charset
        // is kept.
        if (RtfControlWords.isShadingCode(charset)) {
            this.charset = charset;
        }
    }

    final void setCharsetIfValid(int charset) {
        if (RtfControlWords.isShadingCode(charset)) {
            this.charset = charset;
        }
    }

    final int getSafeCharset() {
        // A charset that neither RtfControlWords check accepts falls back to 1025.
        return !(RtfControlWords.isShadingCode(this.charset) || RtfControlWords.isBorderStyle(this.charset))
                ? 1025
                : this.charset;
    }

    final void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    final int getCodePage() {
        return this.codePage;
    }
}
