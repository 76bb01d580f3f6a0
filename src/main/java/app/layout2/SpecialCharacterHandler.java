package app.layout2;

import app.core.StringIndexMap2;

/**
 * The words of RTF that stand for a character (\tab, \line, \page, \emdash, \bullet, \~ ...): the
 * character goes into the text, as the document model keeps it (a line break is a vertical tab, a
 * page break a form feed, a column break 0x0E, a non-breaking hyphen 0x1E, an optional hyphen
 * 0x1F).
 */
final class SpecialCharacterHandler extends TextRuleFilter {
    private static final String[] WORDS = {
        "\\tab", "\\line", "\\page", "\\column", "\\emdash", "\\endash", "\\emspace", "\\enspace", "\\qmspace",
        "\\bullet", "\\lquote", "\\rquote", "\\ldblquote", "\\rdblquote", "\\~", "\\_", "\\-", "\\zwj", "\\zwnj",
        "\\ltrmark", "\\rtlmark", "\\zwbo", "\\zwnbo"
    };
    private static final String[] TEXTS = {
        ControlChars.charTab, ControlChars.charVt, ControlChars.charFf, ControlChars.charSo, "\u2014", "\u2013",
        "\u2003", "\u2002", "\u2005", "\u2022", "\u2018", "\u2019", "\u201C", "\u201D", ControlChars.charNbsp,
        ControlChars.charRs, ControlChars.charUs, "\u200D", "\u200C", "\u200E", "\u200F", "\u200B", "\u2060"
    };
    private static final StringIndexMap2 LOOKUP = new StringIndexMap2(WORDS);
    /**
     * The automatic reference characters: \chftn (a note's number, 0x02) and \chatn (a
     * comment's mark, 0x05), special characters of the text (the footnote and annotation handlers
     * take them up).
     */
    private static final StringIndexMap2 REFERENCE_WORDS = new StringIndexMap2("\\chftn", "\\chatn");
    private static final char[] REFERENCE_CHARS = {(char) 2, (char) 5};

    SpecialCharacterHandler(DocumentModel document) {
        super(document);
    }

    @Override
    protected final boolean matchesPrimary(CssTokenBuffer token) {
        return false;
    }

    @Override
    protected final boolean matchesSecondary(CssTokenBuffer token) {
        int reference = REFERENCE_WORDS.indexOf(token.getStringValue());
        if (reference >= 0) {
            getDocument().getStateMachine().addCharacter(REFERENCE_CHARS[reference]);
            return true;
        }
        int index = LOOKUP.indexOf(token.getStringValue());
        if (index < 0) {
            return false;
        }
        getDocument().getStateMachine().addText(TEXTS[index]);
        return true;
    }
}
