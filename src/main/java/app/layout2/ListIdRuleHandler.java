/*
 * Handles RTF list override entries. Starting destination 69 creates an Element numbered by the
 * document node map's next list id, and \listid and \ls then set its rank and position. Other
 * tokens go to markHandled. When destination 69 finishes, the element is added to the node map. If
 * listTable has a style under the element's rank, that style's paragraph properties get the
 * position under key 1120. Child destination 69 reuses this handler, and 70 goes to a
 * ListOverrideHandler that shares the current element.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.StringIndexMap2;

final class ListIdRuleHandler extends DestinationState {
    private static final StringIndexMap2 listIdPattern = new StringIndexMap2
            ("\\listid", "\\ls");
    private IntKeyDictionary<ElementNode> listTable;
    private Element listIdState;
    ListIdRuleHandler(DocumentModel document, IntKeyDictionary<ElementNode> listTable)
    {
        super(document);
        this.listTable = listTable;
    }

    @Override
    final void onStart(CssTokenBuffer token)
    {
        // Pattern indexes follow the order of the strings in listIdPattern.
        switch (listIdPattern.indexOf(token.getStringValue())) {

            case 0:
            {
                // "\listid": list id
                listIdState.setRank(token.parseNumber());
                break;
            }
            case 1:
            {
                // "\ls": list override number
                listIdState.setPosition(token.parseNumber());
                break;
            }
            default:
                markHandled(token);
                break;
        }
    }

    @Override
    final void onElement(CssTokenBuffer token)
    {
        // listIdState exists only after this runs, so onStart and onFinish rely on destination 69
        // having started first.
        if (getDestination().getIndex() == 69)
        {
            int position = getDocument().getNodeMap().nextListId();
            this.listIdState = new Element(getDocument(), position);
        }
    }

    @Override
    final void onFinish()
    {
        if (getDestination().getIndex() == 69)
        {
            getDocument().getNodeMap().addList(listIdState);
            ElementNode style = listTable.get(listIdState.getRank());
            if (style != null)
            {
                style.getParagraphProps().setValue2(1120, listIdState.getPosition());
            }
        }
    }

    @Override
    final DestinationState selectChild(IndexedName2 name)
    {
        switch (name.getIndex()){
            case 69:
            {
                // list id
                return this;
            }
            case 70:
            {
                // list override
                return new ListOverrideHandler(document, this.listIdState);
            }
            default:
                return null;
        }
    }
}
