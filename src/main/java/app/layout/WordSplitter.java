package app.layout;

import java.util.ArrayList;

/**
 * Splits a run of drawing text into the pieces the shape layout lays out one by one: each word
 * with the spaces that follow it, so the pieces joined give the text back ("a  b" gives "a  ",
 * "b"). A line break ends a piece and is a piece of its own.
 */
final class WordSplitter {

    private WordSplitter() {
    }

    static ArrayList split(String text) {
        ArrayList words = new ArrayList();
        if (text == null || text.length() == 0) {
            return words;
        }
        int start = 0;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\n') {
                if (i > start) {
                    words.add(text.substring(start, i));
                }
                words.add("\n");
                start = ++i;
                continue;
            }
            if (c == ' ' || c == '\t') {
                while (i < n && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
                    i++;
                }
                words.add(text.substring(start, i));
                start = i;
                continue;
            }
            i++;
        }
        if (start < n) {
            words.add(text.substring(start));
        }
        return words;
    }
}
