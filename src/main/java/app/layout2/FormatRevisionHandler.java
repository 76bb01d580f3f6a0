package app.layout2;

import app.core.CalendarDate;

/**
 * The formatting before a tracked formatting change: {\*\oldcprops ...} holds the character words
 * and {\*\oldpprops ...} the paragraph words the text had before. They are read into sets of their
 * own; when the group ends, the formatting of the enclosing group gets the change as its revision,
 * with the author and date \crauth/\crdate (characters) or \prauth/\prdate (paragraphs) named.
 * Old section (\oldsprops) and row (\oldtprops) formatting is not kept.
 */
final class FormatRevisionHandler extends DestinationState implements PropertyPair2 {
    private static final int OLD_CHARACTER = 232;
    private static final int OLD_PARAGRAPH = 234;

    private final RunSource oldRunProperties = new RunSource();
    private final DocumentProperties oldParagraphProperties = new DocumentProperties();
    private final RtfControlHandler characterWords;
    private final ParagraphHandler paragraphWords;

    FormatRevisionHandler(DocumentModel document) {
        super(document);
        this.characterWords = new RtfControlHandler(document, this);
        this.paragraphWords = new ParagraphHandler(document, this);
    }

    @Override
    public final RunSource getPrimary() {
        return this.oldRunProperties;
    }

    @Override
    public final DocumentProperties getSecondary() {
        return this.oldParagraphProperties;
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        switch (getDestination().getIndex()) {
            case OLD_CHARACTER:
                this.characterWords.matches(token);
                break;
            case OLD_PARAGRAPH:
                this.paragraphWords.matches(token);
                break;
            default:
                break;
        }
    }

    @Override
    final void flushPending() {
        ConversionState changed = getTrack().getParent();
        if (changed == null) {
            return;
        }
        String author = this.document.getRevisionAuthor() != null ? this.document.getRevisionAuthor()
                : RtfRevisionTable.UNKNOWN_AUTHOR;
        CalendarDate date = this.document.getRevisionDate() != null ? this.document.getRevisionDate()
                : CalendarDate.EMPTY;
        switch (getDestination().getIndex()) {
            case OLD_CHARACTER:
                changed.getPrimary().setRevision(new RevisionAuthor(this.oldRunProperties, author, date));
                break;
            case OLD_PARAGRAPH:
                changed.getSecondary().setRevision(new RevisionAuthor(this.oldParagraphProperties, author, date));
                break;
            default:
                break;
        }
    }
}
