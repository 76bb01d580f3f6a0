/*
 * A NamedEntry node that reports node type 13. accept calls the visitor's visitTextNode and
 * returns whether that result means the walk should continue.
 */
package app.layout2;

import app.core.CalendarDate;

class TextNode2 extends NamedEntry
{
    TextNode2(final DocumentNode2 documentNode2, final int n, final String element, final String text, final CalendarDate date, final int n2) {
        super(documentNode2, n, element, text, date, n2);
    }
    
    @Override
    public int getNodeType() {
        return 13;
    }
    
    @Override
    public boolean accept(final NodeVisitor9 visitor) {
        return Node2.isContinueAction(visitor.visitTextNode(this));
    }
}
