package app.layout2;

import app.core.Options;
import app.core.TextObject;
import java.util.ArrayList;

/**
 * What StyleIdAssigner collects from the comment balloons of a page: one text object per comment
 * (the commented area, the comment text, author, ids and date) and, at the same index, the options
 * node that clips to it.
 */
final class StyleCollector {
    private final ArrayList<TextObject> textList = new ArrayList<>();
    private final ArrayList<Options> optionList = new ArrayList<>();

    final ArrayList<TextObject> getTextList() {
        return this.textList;
    }

    final ArrayList<Options> getOptionList() {
        return this.optionList;
    }
}
