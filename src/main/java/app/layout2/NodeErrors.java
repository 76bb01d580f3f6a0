/*
 * Builds error objects whose message ends with a readable location of the node concerned, and
 * hands them to handlers. The location lists the node and its ancestors from the node upward, each
 * shown as a type name plus details such as an ordinal, name, id or size. report sends the error
 * to a given handler; warn first offers the message to the document and falls back to its settings
 * only when the document does not take it.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class NodeErrors {
    static FormatMapper newError(String message, Object node) {
        // Both leading arguments are the same for every error built here; the message gets the
        // location suffix appended, which is empty when the object is not a node or yields no
        // path.
        return new FormatMapper(65536, 1, StringUtils2.format("{0}{1}", message, locationSuffix(node)));
    }

    // 1-based position of the node among the parent's children of the same type
    private static int countSameTypeSiblings(Node2 node) {
        NodeUtils2.isWrapper(node);
        Node2 siblings = node.getPreviousNodeInFlow();
        // Starts at 1 so the node itself is counted; the walk goes back from the node and stops at null.
        int counter = 1;
        while (siblings != null) {
            // Only nodes of equal type count, e.g. a paragraph preceded in flow by two paragraphs
            // and a table gets 3.
            if (siblings.getNodeType() == node.getNodeType()) {
                counter++;
            }
            siblings = siblings.getPreviousNodeInFlow();
        }
        return counter;
    }

    private static String describeDetails(Node2 node) {
        switch (node.getNodeType()) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                // Sections, tables, rows, cells and paragraphs are described by their ordinal,
                // e.g. ' 3' for the third paragraph.
                return StringUtils2.format(" {0}", Integer.toString(countSameTypeSiblings(node)));
            case 9:
                return StringUtils2.format(" '{0}'", ((BookmarkField) node).getName());
            case 10:
                return StringUtils2.format(" '{0}'", ((NamedOption2) node).getName());
            case 17:
            case 18:
                ShapeBase obj = (ShapeBase) node;
                // A shape whose shape type is 1 shows its id and name; any other shows height then
                // width, e.g. ' 100x200' for height 100 and width 200.
                if (obj.getShapeType() == 1) {
                    return StringUtils2.format(" Id:{0} '{1}'", obj.getShapeId(), obj.getName());
                }
                return StringUtils2.format(" {0}x{1}", obj.getHeight(), obj.getWidth());
            case 19: {
                Comment comment = (Comment) node;
                return StringUtils2.format(" Id:{0} '{1}'", comment.getId(), StringUtils3.truncate(comment.getText()));
            }
            case 21:
                return StringUtils2.format(" '{0}'", StringUtils3.truncate(node.getText()));
            case 26: {
                String text = ((Shape) node).getText();
                // The text must be non-empty, since charAt(0) throws otherwise; its first char is
                // split into high and low bytes, e.g. 0x0A0B into 0x0A and 0x0B, and shown as hex
                // after a backslash-x prefix.
                return StringUtils2.format(" '\\x{0}'", StringUtils3.toHex(new byte[]{(byte) (text.charAt(0) >> 8 & 255), (byte) (text.charAt(0) & 255)}));
            }
            case 33:
                return StringUtils2.format(" Id:{0}", ((TextGroup) node).getId());
            case 34:
                return StringUtils2.format(" Id:{0}", ((Section) node).getLevel());
            default:
                return "";
        }
    }

    private static String typeName(Node2 node) {
        switch (node.getNodeType()) {
            case 0:
                return "Any";
            case 1:
                return "Document";
            case 2:
                return "Section";
            case 3:
                return "Body";
            case 4:
                switch (((ContentBlock) node).getStyleValue()) {
                    case 0: return "Even Page Header";
                    case 1: return "Primary Header";
                    case 2: return "Even Page Footer";
                    case 3: return "Primary Footer";
                    case 4: return "First Page Header";
                    case 5: return "First Page Footer";
                }
                // A header or footer block whose style value is outside 0 to 5 breaks out here and
                // ends as Undefined.
                break;
            case 5:
                return "Table";
            case 6:
                return "Row";
            case 7:
                return "Cell";
            case 8:
                return "Paragraph";
            case 9:
                return "Bookmark Start";
            case 10:
                return "Bookmark End";
            case 17:
                return "Group Shape";
            case 18:
                return ((ChartPart) node).getShapeType() == 1 ? "Shape" : "DrawingML Object";
            case 19:
            case 33:
            case 34:
                return "Comment";
            case 20:
                return ((Footnote) node).getFootnoteType() == 0 ? "Footnote" : "Endnote";
            case 21:
                return "Run";
            case 22:
            case 23:
            case 24:
                return "Field";
            case 25:
                return "Form Field";
            case 26:
                return "Special Character";
            case 27:
                return "Smart Tag";
            case 28:
                return "Structured Document Tag";
            case 31:
                return "Glossary Document";
            case 32:
                return "Building Block";
            case 35:
                return "OfficeMath Object";
            case 37:
                return "System";
            case 38:
                return "Null";
            default:
                break;
        }
        return "Undefined";
    }

    private static String describeNode(Node2 node) {
        return StringUtils2.format("{0}{1}", typeName(node), describeDetails(node));
    }

    private static String nodePath(Node2 node) {
        if (node == null) {
            return "";
        }
        StringBuilder path = new StringBuilder();
        // The walk starts at the node itself and climbs, so the path reads innermost first, e.g.
        // Run 'abc', Paragraph 2, Cell 1, Row 1, Table 1.
        for (Node2 current = node; current != null; current = current.getParentSkippingMarkers()) {
            // Body nodes add nothing to the path.
            if (current.getNodeType() != 3) {
                // Reaching a Document or Glossary Document ends the walk without adding it, so the
                // path never names the document itself.
                if (current.getNodeType() == 1 || current.getNodeType() == 31) {
                    return path.toString();
                }
                // Only entries after the starting node get a leading separator.
                if (current != node) {
                    StringBuilders.appendIfNotNull(path, ", ");
                }
                StringBuilders.appendIfNotNull(path, describeNode(current));
            }
        }
        return path.toString();
    }

    private static String locationSuffix(Object node) {
        String location = node instanceof Node2 ? nodePath((Node2) node) : "";
        // A non-empty path goes on a new line, tab-indented after 'At'.
        return StringUtils3.isNotEmpty(location) ? "\r\n\tAt " + location : location;
    }

    static void report(EventHandler handler, String message, Object node) {
        // With no handler the error is not even built.
        if (handler != null) {
            handler.handle(newError(message, node));
        }
    }

    static void warn(DocumentLayout document, String message) {
        // The error goes to the settings' handler only when addBookmark returns false and settings
        // exist; it carries no node location.
        if (!document.addBookmark(message) && document.getSettings() != null) {
            document.getSettings().handle(newError(message, null));
        }
    }
}
