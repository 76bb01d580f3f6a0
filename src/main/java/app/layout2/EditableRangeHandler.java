package app.layout2;

import app.core.StringIndexMap2;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ranges a protected document leaves editable: \protusertbl lists the users (one name per entry,
 * kept in the document model), {\*\protstart N} starts a range editable by user N and
 * {\*\protend N} ends the range of that user. A start becomes an editable range start node
 * (TextSpan2, with the user as its editor) with a new id, the end an editable range end
 * (DocumentStyle) with the same id.
 */
final class EditableRangeHandler extends DestinationState {
    private static final int USER_TABLE = 52;
    private static final int START = 53;
    private static final int END = 54;
    private static final StringIndexMap2 WORDS = new StringIndexMap2("\\protstart", "\\protend");

    private int user = -1;

    EditableRangeHandler(DocumentModel document) {
        super(document);
    }

    /**
     * \protstartN / \protendN given as words: N is the user.
     */
    @Override
    final void onStart(CssTokenBuffer token) {
        if (WORDS.indexOf(token.getStringValue()) >= 0 && token.getTokenLength() > 0) {
            this.user = token.parseNumber();
        }
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        String text = token.getTextWithoutTerminator().trim();
        if (getDestination().getIndex() == USER_TABLE) {
            if (text.length() > 0) {
                this.document.getProtectionUsers().add(text);
            }
            return;
        }
        try {
            this.user = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // No user number in the text: the word's parameter stands.
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        return getDestination().getIndex() == USER_TABLE ? this : null;
    }

    @Override
    final void flushPending() {
        switch (getDestination().getIndex()) {
            case START: {
                ArrayList<String> users = this.document.getProtectionUsers();
                String editor = this.user >= 0 && this.user < users.size() ? users.get(this.user) : "";
                TextSpan2 start = new TextSpan2(getDocument());
                start.setText(editor);
                this.document.getOpenEditableRanges().put(this.user, start.getIndex());
                getContext().addBorder(start);
                break;
            }
            case END: {
                HashMap<Integer, Integer> open = this.document.getOpenEditableRanges();
                Integer id = open.remove(this.user);
                if (id != null) {
                    getContext().addField(new DocumentStyle(getDocument(), id.intValue()));
                }
                break;
            }
            default:
                break;
        }
    }
}
