/*
 * Writes each child block in list order; writeLines is a no-op.
 */
package app.layout;

import java.util.Iterator;

class CompositeNode2 extends ContentBlock {
    CompositeNode2(String str) {
        this.name = str;
    }

    @Override // app.layout.ContentBlock
    void writeTo(RecordWriter writer) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((ContentBlock) it.next()).writeTo(writer);
        }
    }

    /**
     * Lines are not passed on to the children.
     */
    @Override // app.layout.ContentBlock
    void writeLines(String[] text) {
    }
}
