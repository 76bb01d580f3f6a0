package app.core;

import java.util.ArrayList;

/**
 * Chooses the base level of each paragraph that BidiParagraph.splitParagraphs cuts from a text.
 */
public interface ParagraphSplitter {
    /**
     * @param paragraphs the paragraphs cut so far, before this one
     * @param text       the text of this paragraph
     * @return the base level (0 left-to-right, 1 right-to-left), or -1 to detect it from the text
     */
    int split(ArrayList<BidiParagraph> paragraphs, String text);
}
