package app.layout;

/**
 * The "General" placeholder inside a number format with text around it ("$"General"x"): the
 * word General as the file writes it, or 'G/' followed by the word in the format's language. match gives the length of the marker at a
 * position, 0 when there is none.
 */
final class SplitMarker {
    /** The word after "G/" in the languages whose formats write it: English, Japanese, Chinese, Korean. */
    private static final String[] WORDS = {"General", "\u6a19\u6e96", "\u901a\u7528\u683c\u5f0f", "\ud45c\uc900"};

    private SplitMarker() {
    }

    /**
     * The length of the marker starting at index of chars (up to end), or 0. The language id does
     * not narrow the words: a format may be read in another language than it was written in.
     */
    static int match(char[] chars, int index, int end, short languageId) {
        // The English word also stands alone ("General", "[Red]General", "General;-General"): the
        // form Excel writes in the file. "G/" marks the word in the localized forms.
        if (index + WORDS[0].length() <= end && WORDS[0].regionMatches(true, 0, new String(chars, index, WORDS[0].length()), 0,
                WORDS[0].length())) {
            return WORDS[0].length();
        }
        if (index + 2 > end || (chars[index] != 'G' && chars[index] != 'g') || chars[index + 1] != '/') {
            return 0;
        }
        for (String word : WORDS) {
            int length = 2 + word.length();
            if (index + length <= end && word.regionMatches(true, 0, new String(chars, index + 2, word.length()), 0,
                    word.length())) {
                return length;
            }
        }
        return 0;
    }
}
