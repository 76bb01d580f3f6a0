package app.layout2;

import app.core.IntKeyDictionary;
import app.core.StringIndexMap2;

/**
 * Reads the list table (\listtable): each {\list} group becomes a list format (StyleNode3) whose
 * position is its \listid, with one level per {\listlevel} group (read by ListLevelHandler) and
 * its name (\listname). \liststyleid and \liststylename link the list to a numbering style; a
 * list that defines a style (\liststylename) is recorded in listTable under its \listid, so the
 * list override that uses the list gives that style its number.
 */
final class ListTableHandler extends DestinationState {
    /**
     * The case numbers below are positions in this list.
     */
    private static final StringIndexMap2 WORDS = new StringIndexMap2("\\listtemplateid", "\\listsimple",
            "\\listhybrid", "\\listid", "\\liststyleid");
    private IntKeyDictionary<ElementNode> listTable;
    private StyleNode3 list;

    ListTableHandler(DocumentModel document, IntKeyDictionary<ElementNode> listTable) {
        super(document);
        this.listTable = listTable;
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        if (this.list == null) {
            markHandled(token);
            return;
        }
        switch (WORDS.indexOf(token.getStringValue())) {
            case 0:
                this.list.setExtent(token.parseNumber());
                break;
            case 1:
                // A simple list has one level.
                if (token.getTokenLength() == 0 || token.parseNumber() != 0) {
                    this.list.setDepth(0);
                }
                break;
            case 2:
                this.list.setDepth(1);
                break;
            case 3:
                this.list.setPosition(token.parseNumber());
                break;
            case 4:
                // The list takes its levels from the numbering style's list (w:numStyleLink).
                this.list.setKind(this.document.mapStyle(token.parseNumber(), 12));
                break;
            default:
                markHandled(token);
                break;
        }
    }

    /**
     * The text of \listname and \liststylename (the ';' taken off).
     */
    @Override
    final void onEnd(CssTokenBuffer token) {
        if (this.list == null) {
            return;
        }
        String text = token.getTextWithoutTerminator();
        switch (getDestination().getIndex()) {
            case 63:
                this.list.setLabel(text);
                break;
            case 64: {
                // The list defines this numbering style (w:styleLink).
                ElementNode style = getDocument().getStyleCollection().getByName(text);
                if (style != null) {
                    this.list.setKind(style.getStyleId());
                    this.listTable.put(this.list.getPosition(), style);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name) {
        switch (name.getIndex()) {
            case 62:
            case 63:
            case 64:
                return this;
            case 65:
                return this.list != null ? new ListLevelHandler(this.document, this.list.getChildren()) : null;
            default:
                return null;
        }
    }

    /**
     * A {\list} group starts a new multilevel list until its words say otherwise.
     */
    @Override
    final void onElement(CssTokenBuffer token) {
        if (getDestination().getIndex() == 62) {
            this.list = new StyleNode3(getDocument());
            this.list.setDepth(2);
        }
    }

    /**
     * The end of a {\list} group adds the list to the document's lists.
     */
    @Override
    final void flushPending() {
        if (getDestination().getIndex() == 62 && this.list != null) {
            getDocument().getNodeMap().addFormat(this.list);
            this.list = null;
        }
    }
}
