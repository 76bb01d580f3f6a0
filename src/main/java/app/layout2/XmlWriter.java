/*
 * Re-serializes a token stream as XML. transform reads the top-level nodes, and writeNode
 * dispatches each one by node type, with elements recursing into their children. Attributes are
 * written in a fixed order, namespace declarations first, and a declaration already in scope with
 * the same value is dropped; the in-scope list travels down as parentAttrs. spaceMode follows
 * xml:space so whitespace is kept only inside preserve, and lastNodeType records the last written
 * node so a newline can follow a processing instruction.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.Lists;
import app.core.OdfOptions;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.XmlWriter2;
import java.util.ArrayList;
import java.util.Collections;

final class XmlWriter extends Transform {
    /**
     * Escapes <, > and &, and drops a carriage return that is directly followed by a line feed, so
     * "a\r\nb<" becomes "a\nb&lt;". A lone or trailing carriage return is kept.
     */
    private static String escapeXml(String value) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char nextChar = value.charAt(i);
            switch (nextChar) {
                case '<':
                    StringBuilders.appendIfNotNull(output, "&lt;");
                    continue;
                case '>':
                    StringBuilders.appendIfNotNull(output, "&gt;");
                    continue;
                case '\r':
                    // A '\r' directly followed by '\n' is dropped.
                    if (i + 1 != value.length()) {
                        char ch = value.charAt(i + 1);
                        if (ch == '\n')
                            continue;
                    }
                    break;
                case '&':
                    StringBuilders.appendIfNotNull(output, "&amp;");
                    continue;
            }
            output.append(nextChar);
        }
        return output.toString();
    }

    /**
     * Removes every entry of list whose name and value equal some entry of items. A null items
     * leaves list unchanged, and the loop stops as soon as list is empty.
     */
    private static void removeMatchingAttrs(ArrayList<Model> list, ArrayList<Model> items) {
        if (items == null) return;
        for (Model x: items) {
            removeDuplicateAttrs(x, list);
            if (list.size() == 0)
                return;
        }
    }
    /**
     * Text that is empty after escaping writes nothing and returns false, so lastNodeType keeps
     * its previous value.
     */
    private boolean writeText(TokenReader source, XmlWriter2 output) {
        String text = escapeXml(source.getValue());
        if (text.length() > 0) {
            if (lastNodeType == 3)
                output.writeXml("\n");
            output.writeXml(text);
            return true;
        }
        return false;
    }

    /**
     * A node that has a value is written as is, with no escaping. Otherwise its children are
     * written, and true comes back only if at least one of them wrote something.
     */
    private boolean writeContent(TokenReader source, XmlWriter2 output, ArrayList<Model> items) {
        String terminal = source.getValue();
        if (terminal != null) {
            output.writeXml(terminal);
            return true;
        }
        boolean empty = true;
        terminal = source.getName();
        while (source.readChildOf(terminal, 31)) {
            if (writeNode(source, output, items))
                empty = false;
        }
        return !empty;
    }

    /**
     * Normalises line ends to \n and removes characters the writer rejects before calling
     * setTitle. The result tells whether anything remained.
     */
    private static boolean writeTextValue(XmlWriter2 output, String text) {
        text = output.removeInvalidChars(text.replace("\r\n", "\n"));
        output.setTitle(text);
        return (text.length() > 0);
    }

    /**
     * Returns the declarations this element actually writes; writeElement then adds the inherited
     * ones to that list for the children.
     */
    private ArrayList<Model> writeAttributes(TokenReader source, XmlWriter2 output,
            ArrayList<Model> parentAttrs) {
        ArrayList<Model> xmlnsAttrs = new ArrayList<Model>();
        ArrayList<Model> normalAttrs = new ArrayList<Model>();
        Model defaultAttr = null;
        while (source.moveToNextAttribute()) {
            Model attr = new Model(source);
            if ("xml:space".equals(attr.getName())) {
                // Set while the attributes are read, after writeElement has saved the outer mode,
                // so it applies to this element's content until the element ends.
                spaceMode = "preserve".equals(attr.getValue()) ? 1 : 0;
            }
            if (attr.isNamespace()) {
                // A declaration with an empty value is held back and written only when no other
                // declaration survives the filtering.
                if (StringUtils2.isEmpty(attr.getValue())) {
                    defaultAttr = attr;
                } else {
                    Lists.addAndGetIndex(xmlnsAttrs, attr);
                }
            } else {
                Lists.addAndGetIndex(normalAttrs, attr);
            }
        }
        // Only top-level elements, which have no parentAttrs, receive the configured default
        // namespace. It is not added when the element already declares xmlns, whatever that value
        // is.
        if (defaultNamespace != null && parentAttrs == null) {
            Model ns = new Model("xmlns", defaultNamespace);
            if (!ns.isContainedIn(xmlnsAttrs)) {
                Lists.addAndGetIndex(xmlnsAttrs, ns);
            }
        }
        // Removes declarations equal in name and value to one already in scope: with xmlns:a="u"
        // inherited, an element with xmlns:a="u" xmlns:b="v" writes only xmlns:b.
        removeMatchingAttrs(xmlnsAttrs, parentAttrs);
        if ((defaultAttr != null) && (xmlnsAttrs.size() == 0)) {
            Lists.addAndGetIndex(xmlnsAttrs, defaultAttr);
        }
        AttributeComparator cmp = new AttributeComparator();
        Collections.sort(xmlnsAttrs, cmp);
        writeAttrList(xmlnsAttrs, output);
        Collections.sort(normalAttrs, cmp);
        writeAttrList(normalAttrs, output);
        return xmlnsAttrs;
    }

    private void writeProcessingInstruction(TokenReader source, XmlWriter2 output) {
        if (lastNodeType != 7)
            output.writeXml("\n");
        String text = escapeXml(source.getValue());
        if (StringUtils3.isNotEmpty(text))  {
            output.writeEntity(source.getName(), text);
        } else {
            output.writeXml(StringUtils2.format("<?{0}?>", source.getName()));
        }
    }

    private void writeElement(TokenReader source, XmlWriter2 output, ArrayList<Model> parentAttrs) {
        if (lastNodeType == 3)
            output.writeXml("\n");
        output.setStyle(source.getQualifiedName());
        String terminal = source.getName();
        int outerSpaceMode = spaceMode;

        ArrayList<Model> xmlnsAttrs = writeAttributes(source, output,
                parentAttrs);
        if (parentAttrs != null) {
            // The element's own declarations come first in the list, followed by the inherited
            // ones.
            Lists.addAllFrom(xmlnsAttrs, parentAttrs);
        }
        while (source.readChildOf(terminal, 31)) {
            writeNode(source, output, xmlnsAttrs);
        }
        // Restores the enclosing element's mode, so an xml:space setting ends with this element.
        spaceMode = outerSpaceMode;
        output.endLineElement();
    }

    private boolean writeCharData(TokenReader source, XmlWriter2 output) {
        // Whitespace outside xml:space="preserve" (mode 0) is dropped and leaves lastNodeType unchanged.
        if (spaceMode == 0)
            return false;
        if (lastNodeType == 3)
            output.writeXml("\n");
        return writeTextValue(output, source.getValue());
    }

    private String defaultNamespace;
    /**
     * Starts at 7, so a processing instruction at the very start gets no leading newline.
     */
    private int lastNodeType = 7;
    /** The xml:space in force: 1 inside xml:space="preserve", else 0. */
    private int spaceMode;

    /**
     * Walks backwards so that a removal does not shift entries that are still to be visited.
     */
    private static void removeDuplicateAttrs(Model item, ArrayList<Model> list) {
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i).matches(item))
                list.remove(i);
    }

    private static void writeAttrList(ArrayList<Model> list, XmlWriter2 output) {
        for (Model x: list) {
            output.setAttribute(x.getName(), x.getValue());
        }
    }

    private static boolean writeComment(TokenReader source, XmlWriter2 output) {
        return writeTextValue(output, source.getValue());
    }

    /**
     * Elements, processing instructions and unlisted node types always count as written; the other
     * types count only when they produced output. lastNodeType changes only for nodes that count
     * as written.
     */
    private boolean writeNode(TokenReader source, XmlWriter2 output, ArrayList<Model> parentAttrs) {
        boolean result = true;
        int nodeType = source.getNodeType();
        switch (nodeType) {
            case 1:
                writeElement(source, output, parentAttrs);
                break;
            case 4:
                result = writeComment(source, output);
                break;
            case 12:
                result = writeText(source, output);
                break;
            case 24:
            case 6:
                result = writeCharData(source, output);
                break;
            case 9:
                result = writeContent(source, output, parentAttrs);
                break;
            case 3:
                writeProcessingInstruction(source, output);
                break;
        }
        if (result) {
            lastNodeType = nodeType;
        }
        return result;
    }
    /**
     * Configures reader.
     */
    @Override
    protected final void configure(TokenReader source) {
    }

    final void setNamespace(String value) {
        defaultNamespace = value;
    }

    @Override
    final Buffer2 transform(ByteSink2 source) {
        // An empty source gives an empty buffer without creating a reader or writer. Otherwise
        // each child of the reader's starting node is written with no inherited declarations, and
        // the writer is flushed before the buffer is returned.
        Buffer2 output = new Buffer2();
        if (source.getLength() == 0)
            return output;
        XmlWriter2 writer = new XmlWriter2(output, new OdfOptions(false), false);
        TokenReader reader = new TokenReader(source);
        String terminal = reader.getName();
        for (;;) {
            if (!reader.readChildOf(terminal, 31))
                break;
            writeNode(reader, writer, null);
        }
        writer.flush();
        return output;
    }

    /**
     * One attribute of the element being copied: qualified name, value, namespace URI and local
     * name. Namespace declarations (xmlns and xmlns:p) are attributes too.
     */
    private static final class Model {
        private final String name;
        private final String value;
        private final String namespaceUri;
        private final String localName;

        /**
         * Takes the attribute the source is on.
         */
        Model(TokenReader source) {
            this(source.getQualifiedName(), source.getValue(), source.getNamespace(), source.getLocalName());
        }

        /**
         * Builds an attribute from a name alone, with no namespace URI and the name as its local
         * name; used for the default xmlns declaration.
         */
        Model(String name, String value) {
            this(name, value, "", name);
        }

        private Model(String name, String value, String namespaceUri, String localName) {
            this.name = name;
            this.value = value;
            // A null namespace becomes "" and a null local name becomes the qualified name, so the
            // comparator never meets null here.
            this.namespaceUri = namespaceUri == null ? "" : namespaceUri;
            this.localName = localName == null ? name : localName;
        }

        String getName() {
            return name;
        }

        String getValue() {
            return value;
        }

        boolean isNamespace() {
            return "xmlns".equals(name) || name.startsWith("xmlns:");
        }

        /**
         * The prefix a namespace declaration binds; "" for the default namespace.
         */
        String getDeclaredPrefix() {
            // Gives p for xmlns:p and "" for xmlns.
            int colon = name.indexOf(':');
            return colon < 0 ? "" : name.substring(colon + 1);
        }

        /**
         * The same name bound to the same value.
         */
        boolean matches(Model other) {
            return name.equals(other.name) && StringUtils3.equalsNullSafe(value, other.value);
        }

        /**
         * Whether an attribute of this name, whatever its value, is in the list.
         */
        boolean isContainedIn(ArrayList<Model> list) {
            for (Model x : list) {
                if (name.equals(x.name))
                    return true;
            }
            return false;
        }
    }

    /**
     * Canonical attribute order: namespace declarations first, by declared prefix (the default
     * namespace before all others), then the other attributes by namespace URI (none first) and
     * local name.
     */
    private static final class AttributeComparator implements java.util.Comparator<Model> {
        @Override
        public int compare(Model a, Model b) {
            // Example order: xmlns, then xmlns:a, then attributes with no namespace such as id and
            // name by local name, then attributes with a namespace URI sorted by URI and then by
            // local name.
            if (a.isNamespace() != b.isNamespace())
                return a.isNamespace() ? -1 : 1;
            if (a.isNamespace())
                return a.getDeclaredPrefix().compareTo(b.getDeclaredPrefix());
            int result = a.namespaceUri.compareTo(b.namespaceUri);
            return result != 0 ? result : a.localName.compareTo(b.localName);
        }
    }
}
