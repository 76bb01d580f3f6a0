/*
 * Keeps text options: a code page, separator characters, a label, lazily created extra data, and a
 * 32-bit flags3 word edited one bit or field at a time. Each boolean flag ORs its bit in or ANDs
 * it out with the complement mask. Two two-bit fields, line mode in bits 0–1 and round mode in
 * bits 18–19, are cleared before their new value is ORed in. Static tables convert code page
 * numbers to stored indices and back.
 */
package app.layout;

class TextSettings extends RecordBase {

    /**
     * 1252 is not listed in codePageToIndex, so it maps to index 1 through the default branch, and
     * indexToCodePage sends 1 back to 1252.
     */
    int codePage = 1252; // 0x4E4
    /**
     * 3158017 is 0x303001, so bits 0x200000, 0x100000, 0x2000 and 0x1000 start set along with bit
     * 0. That gives getLineMode 1 and getRoundMode 0.
     */
    int flags3 = 3158017;
    int state = 1;

    char decimalPoint = '.';
    char delimiter;
    char thousandsSep = ',';
    boolean enabled2;
    String label2;

    PairList extraData2;

    TextSettings(SheetOwner parent) {
        super(parent);
    }

    // Maps a code page number to its stored index.
    static int codePageToIndex(int codePage) {
        // Any unlisted code page falls to index 1, e.g. 850 gives 2 but 500 gives 1 and so comes
        // back from indexToCodePage as 1252.
        return switch(codePage){
            case 437 -> 82;
            case 737 -> 34;
            case 775 -> 8;
            case 850 -> 2;
            case 852 -> 11;
            case 855 -> 81;
            case 857 -> 92;
            case 860 -> 84;
            case 861 -> 57;
            case 863 -> 32;
            case 865 -> 79;
            case 866 -> 24;
            case 869 -> 38;
            case 874 -> 91;
            case 932 -> 72;
            case 936 -> 16;
            case 949 -> 73;
            case 950 -> 19;
            case 1148 -> 50;
            case 1250 -> 14;
            case 1251 -> 29;
            case 1253 -> 37;
            case 1254 -> 95;
            case 1255 -> 43;
            case 1256 -> 7;
            case 1257 -> 10;
            case 1258 -> 100;
            case 1361 -> 74;
            case 10006 -> 36;
            case 10007 -> 28;
            case 10010 -> 85;
            case 10017 -> 96;
            case 10029 -> 13;
            case 10079 -> 58;
            case 10081 -> 94;
            case 10082 -> 23;
            case 20127 -> 99;
            case 20261 -> 87;
            case 20866 -> 26;
            case 21866 -> 27;
            case 28591 -> 104;
            case 28592 -> 12;
            case 28594 -> 9;
            case 28595 -> 25;
            case 28597 -> 35;
            case 28599 -> 93;
            case 28603 -> 30;
            case 28605 -> 78;
            case 65000 -> 97;
            case 65001 -> 98;
            default -> 1;
        };
    }

    // Maps a stored index back to its code page number.
    static int indexToCodePage(int index) {
          // Each of the 50 listed pairs is the exact inverse of codePageToIndex, e.g. 2 gives 850.
          // Index 1 and any unlisted index give 1252.
          return switch(index) {
            case 2 -> 850;
            case 16 -> 936;
            case 19 -> 950;
            case 32 -> 863;
            case 43 -> 1255;
            case 50 -> 1148;
            case 87 -> 20261;
            case 104 -> 28591;
            case 57 -> 861;
            case 58 -> 10079;
            case 78 -> 28605;
            case 79 -> 865;
            case 81 -> 855;
            case 82 -> 437;
            case 84 -> 860;
            case 85 -> 10010;
            case 7 -> 1256;
            case 8 -> 775;
            case 9 -> 28594;
            case 10 -> 1257;
            case 11 -> 852;
            case 12 -> 28592;
            case 13 -> 10029;
            case 14 -> 1250;
            case 23 -> 10082;
            case 24 -> 866;
            case 25 -> 28595;
            case 26 -> 20866;
            case 27 -> 21866;
            case 28 -> 10007;
            case 29 -> 1251;
            case 30 -> 28603;
            case 34 -> 737;
            case 35 -> 28597;
            case 36 -> 10006;
            case 37 -> 1253;
            case 38 -> 869;
            case 72 -> 932;
            case 73 -> 949;
            case 74 -> 1361;
            case 91 -> 874;
            case 92 -> 857;
            case 93 -> 28599;
            case 94 -> 10081;
            case 95 -> 1254;
            case 96 -> 10017;
            case 97 -> 65000;
            case 98 -> 65001;
            case 99 -> 20127;
            case 100 -> 1258;
            default -> 1252;
        };
    }

    /** Whether the text is split at delimiters (bit 0x100000) rather than at fixed widths; set by default. */
    boolean isDelimited() {
        return (flags3 & 0x100000) != 0;
    }

    /**
     * The mask 0xFFEFFFFF clears only bit 0x100000 and keeps every other bit of flags3.
     */
    void setDelimited(boolean delimited) {
        if (delimited) {
            flags3 |= 0x100000;
        } else {
            flags3 &= 0xFFEFFFFF;
        }
    }

    /**
     * Every call also sets bit 0x400000, which setDelimiter never clears. The delimiter field
     * itself starts as '\0'.
     */
    void setDelimiter(char del) {
        setFlag400000(true);
        delimiter = del;
    }

    /**
     * Modes 1 and 2 are stored as given, and any other value, including 3, leaves bits 0–1 clear.
     * Example: 0x303001 with mode 2 becomes 0x303002.
     */
    void setLineMode(int mode) {
        flags3 &= 0xFFFFFFFC;
        flags3 |= switch (mode) {
            case 1 -> 1;
            case 2 -> 2;
            default -> 0;
        };
    }

    /**
     * Mode 1 sets 0x40000 and mode 2 sets 0x80000. Other values leave both clear after the
     * 0xFFF3FFFF mask.
     */
    void setRoundMode(int mode) {
        flags3 &= 0xFFF3FFFF;
        flags3 |= switch (mode) {
            case 1 -> 0x40000;
            case 2 -> 0x80000;
            default -> 0;
        };
    }

    /**
     * Like every setFlag method here, ORs its bit in when true and ANDs with the complement when
     * false, leaving the other bits untouched.
     */
    void setFlag1000(boolean flag) {
        if (flag) {
            flags3 |= 0x1000;
        }
        else {
            flags3 &= 0xFFFFEFFF;
        }
    }

    void setFlag2000(boolean flag) {
        if (flag) {
            flags3 |= 0x2000;
        }
        else {
            flags3 &= 0xFFFFDFFF;
        }
    }

    void setFlag4000(boolean flag) {
        if (flag) {
            flags3 |= 0x4000;
        }
        else {
            flags3 &= 0xFFFFBFFF;
        }
    }

    /**
     * The pattern 3, which setLineMode never stores, reads back as 1 through the default branch.
     */
    int getLineMode() {
        return switch (flags3 & 0x3) {
            case 0x00000002 -> 2;
            case 0 -> 0;
            default -> 1;
        };
    }

    void setFlag8000(boolean flag) {
        if (flag) {
            flags3 |= 0x8000;
        }
        else {
            flags3 &= 0xFFFF7FFF;
        }
    }

    void setFlag10000(boolean flag) {
        if (flag) {
            flags3 |= 0x10000;
        }
        else {
            flags3 &= 0xFFFEFFFF;
        }
    }

    boolean isFlag1000() {
        return (flags3 & 0x1000) != 0;
    }

    void setFlag20000(boolean flag) {
        if (flag) {
            flags3 |= 0x20000;
        }
        else {
            flags3 &= 0xFFFDFFFF;
        }
    }

    boolean isFlag2000() {
        return (flags3 & 0x2000) != 0;
    }

    void setFlag200000(boolean flag) {
        if (flag) {
            flags3 |= 0x200000;
        }
        else {
            flags3 &= 0xFFDFFFFF;
        }
    }

    boolean isFlag4000() {
        return (flags3 & 0x4000) != 0;
    }

    void setFlag400000(boolean flag) {
        if (flag) {
            flags3 |= 0x400000;
        }
        else {
            flags3 &= 0xFFBFFFFF;
        }
    }

    boolean isFlag8000() {
        return (flags3 & 0x8000) != 0;
    }

    boolean isFlag10000() {
        return (flags3 & 0x10000) != 0;
    }

    boolean isFlag20000() {
        return (flags3 & 0x20000) != 0;
    }

    /**
     * Both round bits set (0xC0000) read as 2, the same as 0x80000 alone.
     */
    int getRoundMode() {
          return switch (flags3 & 0xC0000) {
            case 0x00000 -> 0;
            case 0x40000 -> 1;
            default -> 2;
        };
    }

    boolean isFlag200000() {
        return (flags3 & 0x200000) != 0;
    }

    boolean isFlag400000() {
        return (flags3 & 0x400000) != 0;
    }

    char getDelimiter() {
        return delimiter;
    }

    /**
     * Created on first call, so the result is never null and repeated calls share one instance.
     */
    PairList getExtraData2() {
        if (extraData2 == null) {
            extraData2 = new PairList();
        }

        return extraData2;
    }
}
