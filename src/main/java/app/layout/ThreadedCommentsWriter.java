/*
 * Writes a list of threaded comments as one XML document. A ThreadedComments root declares the
 * threaded-comments namespace and the owner's main namespace as x. It holds one threadedComment
 * element per list entry, in list order. Each element carries its cell reference, a timestamp to
 * the second, the person and comment ids, a parentId when one is set, and a text child written
 * after the attributes.
 */
package app.layout;

import app.text.codec.DateTimeUtils;
import java.util.ArrayList;

class ThreadedCommentsWriter extends Operator {
    private ArrayList comments;
    private PartContext owner;

    ThreadedCommentsWriter(PartContext partContext, ArrayList list) {
        this.comments = list;
        this.owner = partContext;
    }

    private void writeText(String str, XmlWriter2 writer) {
        // A null string still produces an empty text element.
        writer.startElement("text");
        if (str != null) {
            if (ColorFormat.needsPreserve(str)) {
                // Asks XML readers to keep whitespace in strings that ColorFormat.needsPreserve
                // flags.
                writer.attribute("xml:space", (String) null, "preserve");
            }
            writer.writeText(str);
        }
        writer.endElement();
    }

    @Override
    void write(XmlWriter2 writer) {
        writer.startDocument();
        writer.startElement("ThreadedComments");
        writer.attribute("xmlns", XmlNamespaces.threadedCommentsNamespace);
        writer.attribute("xmlns:x", this.owner.namespaces.getMainNamespace());
        for (ThreadedComment threadedComment : (ArrayList<ThreadedComment>) this.comments) {
            writer.startElement("threadedComment");
            writer.attribute("ref", CellReferences.format(threadedComment.getRow(), threadedComment.getColumn()));
            writer.attribute("dT", DateTimeUtils.format(threadedComment.dateTime, "yyyy-MM-dd'T'HH:mm:ss"));
            writer.attribute("personId", threadedComment.personId);
            writer.attribute("id", threadedComment.id);
            // parentId is left out when StringUtil.isEmpty reports it empty, so a comment without
            // a parent carries no parentId attribute.
            if (!StringUtil.isEmpty(threadedComment.parentId)) {
                writer.attribute("parentId", threadedComment.parentId);
            }
            writeText(threadedComment.text, writer);
            writer.endElement();
        }
        writer.endElement();
        writer.endDocument();
    }
}
