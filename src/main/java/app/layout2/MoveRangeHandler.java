package app.layout2;

import app.core.CalendarDate;
import java.util.HashMap;

/**
 * The ranges of moved text: {\*\mvfmf name} starts and {\*\mvfml name} ends the place the text was
 * moved from, {\*\mvtof name} and {\*\mvtol name} the place it was moved to. A start becomes a
 * move range start node (TextNode2 from, TextBoxField to) with the next id of the state machine,
 * the end with the same name an end node (FloatingShapeNode from, TextBoxEnd to) with that id, as
 * the DOCX reader makes them from w:moveFromRangeStart ... (displaced-by code 2, none).
 */
final class MoveRangeHandler extends DestinationState {
    private static final int TO_START = 55;
    private static final int TO_END = 56;
    private static final int FROM_START = 57;
    private static final int FROM_END = 58;
    private static final int NOT_DISPLACED = 2;

    private String name = "";

    MoveRangeHandler(DocumentModel document) {
        super(document);
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        this.name = token.getTextWithoutTerminator().trim();
    }

    @Override
    final void flushPending() {
        int destination = getDestination().getIndex();
        HashMap<String, Integer> open = this.document.getOpenMoveRanges();
        String author = this.document.getRevisionAuthor() != null ? this.document.getRevisionAuthor()
                : RtfRevisionTable.UNKNOWN_AUTHOR;
        CalendarDate date = this.document.getRevisionDate() != null ? this.document.getRevisionDate()
                : CalendarDate.EMPTY;
        switch (destination) {
            case FROM_START:
            case TO_START: {
                NamedEntry start = destination == FROM_START
                        ? new TextNode2(getDocument(), 0, author, this.name, date, NOT_DISPLACED)
                        : new TextBoxField(getDocument(), 0, author, this.name, date, NOT_DISPLACED);
                getContext().addNumberedItem(start);
                open.put(destination + ":" + this.name, start.getSize());
                break;
            }
            case FROM_END:
            case TO_END: {
                Integer id = open.remove((destination == FROM_END ? FROM_START : TO_START) + ":" + this.name);
                if (id != null) {
                    getContext().addEmbedded(destination == FROM_END
                            ? new FloatingShapeNode(getDocument(), id.intValue(), NOT_DISPLACED)
                            : new TextBoxEnd(getDocument(), id.intValue(), NOT_DISPLACED));
                }
                break;
            }
            default:
                break;
        }
    }
}
