package app.layout2;

import app.core.StringUtils3;

/**
 * Writes the custom reference mark of a footnote or endnote that is not numbered automatically
 * (w:suppressRef): in WordprocessingML 2003 the mark is the run's text after the note element.
 */
final class FootnoteMarkWriter {
    private FootnoteMarkWriter() {
    }

    static void writeCustomMark(PropertyWriter writer, Footnote footnote) {
        String mark = footnote.getText();
        if (StringUtils3.isNotEmpty(mark)) {
            writer.setLinkTitle("w:t", mark);
        }
    }
}
