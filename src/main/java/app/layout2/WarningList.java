package app.layout2;

import java.util.ArrayList;

/**
 * Codes of the features a document has used (its load and save formats, page extraction and the
 * like), in the order they were noted.
 */
final class WarningList {
    private ArrayList<Integer> codes = new ArrayList<>();

    final void add(int code) {
        this.codes.add(code);
    }
}
