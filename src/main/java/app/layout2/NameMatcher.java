/*
 * Represents a bracketed text node whose text renders as [^text]. findFirstMatch keeps the first
 * candidate parser in a set whose body text equals the node's unbracketed text. writeTo then
 * renders that parser's children in place of the literal text, calling exitBlock before and
 * enterBlock after. With no match, it writes the bracketed text unchanged. isPlainRange and
 * isBareReference check whether the source text between two nodes has no whitespace and none of a
 * fixed set of markup characters.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.CharUtils;
import app.core.StringUtils2;
import app.core.UniqueSet;
import java.util.Iterator;

final class NameMatcher extends ContainerNode2 {
    private static char[] specialChars = new char[]{'~', '`', '!', ':', '&', '*', '_', '<', '\\', '[', ']', '{', '}'};
    private CharClassParser match;

    /**
     * Both ends of the range are inclusive. An end below start gives false, so an empty gap is
     * never plain; for example, start 5 and end 4 gives a length of 0.
     */
    static boolean isPlainRange(String str, int start, int end) {
        if (end - start + 1 <= 0) {
            return false;
        }
        int i = start;
        while (i <= end) {
            if (CharUtils.isWhitespace(str.charAt(i)) || ArrayOps.containsChar(specialChars, str.charAt(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    static boolean isBareReference(ListItemNode nodeVar, EdgeNode edgeNode) {
        return nodeVar.previousItem() != null && isPlainRange(nodeVar.getSourceText(), nodeVar.getEnd() + 1, edgeNode.getStart() - 1);
    }

    private boolean acceptCandidate(CharClassParser rVar) {
        // Compares against the unbracketed superclass text, not the [^...] form that getText
        // returns.
        if (!StringUtils2.equalsNullSafe(rVar.getBodyText(), super.getText())) {
            return false;
        }
        this.match = rVar;
        return true;
    }

    @Override
    final byte getType() {
        return 10;
    }

    @Override
    final String getText() {
        return StringUtils2.format("{0}{1}{2}", "[^", super.getText(), "]");
    }

    @Override
    final int getKind() {
        return 1;
    }

    @Override
    final boolean matchesAt(String str, int i) {
        return false;
    }

    final void findFirstMatch(UniqueSet<CharClassParser> bVar) {
        Iterator<CharClassParser> it = bVar.iterator();
        while (it.hasNext() && !acceptCandidate(it.next())) {
        }
    }

    @Override
    final boolean canContain(ContentNode2 cu) {
        addChild(cu);
        return true;
    }

    @Override
    final void writeTo(DocumentRenderer documentRenderer) {
        if (this.match == null) {
            documentRenderer.getBuilder().appendText(getText());
            return;
        }
        documentRenderer.exitBlock(this);
        Iterator<ContentNode2> it = this.match.iterator();
        while (it.hasNext()) {
            it.next().writeTo(documentRenderer);
        }
        documentRenderer.enterBlock(this);
    }
}
