/*
 * A named entry with node type 15 whose accept calls only visitNamedEntryBefore and turns the
 * visitor's answer into a continue flag with Node2.isContinueAction.
 */
package app.layout2;

import app.core.CalendarDate;

class TextBoxField extends NamedEntry {

    TextBoxField(DocumentNode2 docproxy, int bookm, String name, String text, CalendarDate correl,
            int node) {
        super(docproxy, bookm, name, text, correl, node);
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return Node2.isContinueAction(visitor.visitNamedEntryBefore(this));
    }

    @Override
    public int getNodeType() {
        return 15;
    }
}
