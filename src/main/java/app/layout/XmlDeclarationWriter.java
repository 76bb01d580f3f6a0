/*
 * Writes an XML declaration ahead of its child blocks: writeTo sets it as the writer's header and
 * then writes each child, while writeLines appends it to the first line and then lets each child
 * add its lines.
 */
package app.layout;

import java.util.Iterator;

class XmlDeclarationWriter extends ContentBlock {
    String declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    XmlDeclarationWriter() {
    }

    XmlDeclarationWriter(String line) {
        this.declaration = line;
    }


    @Override
    void writeTo(RecordWriter out) {
        out.header = this.declaration;
        Iterator<ContentBlock> it = this.children.iterator();
        while (it.hasNext()) {
            it.next().writeTo(out);
        }
    }

    @Override
    void writeLines(String[] lines) {
        lines[0] = lines[0] + this.declaration;
        Iterator<ContentBlock> it = this.children.iterator();
        while (it.hasNext()) {
            it.next().writeLines(lines);
        }
    }
}
