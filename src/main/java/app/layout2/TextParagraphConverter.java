/*
 * Normalises whitespace in a text markup fragment. The fragment is flattened to single spaces,
 * wrapped in a <p> root that declares the text, draw, xlink and svg prefixes, parsed, edited in
 * the DOM and serialised back. collapseSpaces walks the tree in document order, splits leading and
 * trailing spaces off text into their own nodes, and records those nodes in the nodes list along
 * with line-break, space and tab elements. mergeAdjacentSpaces then uses that list to trim the
 * edges and drop repeats. Each convert call rebuilds the nodes field.
 */
package app.layout2;

import app.core.DomUtils;
import app.core.Lists;
import app.core.Pattern2;
import app.core.StringBuilders;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.util.ArrayList;

final class TextParagraphConverter {
    private ArrayList<org.w3c.dom.Node> nodes;
    
    private TextParagraphConverter() {
    }
    
    private static boolean isWhitespaceElement(String nodeName) {
        return "text:line-break".equals(nodeName) || "text:s".equals(nodeName) || "text:tab".equals(nodeName);
    }
  
    /**
     * Recursion skips elements whose names start with draw, dr3d, svg or office:annotation, so
     * text inside them keeps its spacing.
     */
    private static boolean isTextContainer(String nodeName) {
        int mode = SequenceConstants.FIVE;
        return !StringUtils2.startsWith(nodeName, "draw", mode) && !StringUtils2.startsWith(nodeName, "dr3d", mode) && !StringUtils2.startsWith(nodeName, "svg", mode) && !StringUtils2.startsWith(nodeName, "office:annotation", mode);
    }
  
    /**
     * Every \r, \n and \t becomes a space and runs of two or more spaces shrink to one, so
     * "a\t\tb" ends as "a b". The text is inserted unescaped inside the root, so it must already
     * be well-formed markup for the parse in convert.
     */
    private static String wrapInParagraph(String textTrimmed) {
        StringBuilder buffer;
        textTrimmed = StringUtils2.replaceChar(textTrimmed, '\r', ' ');
        textTrimmed = StringUtils2.replaceChar(textTrimmed, '\n', ' ');
        textTrimmed = StringUtils2.replaceChar(textTrimmed, '\t', ' ');
        if (textTrimmed.contains(" ")) {
            textTrimmed = new Pattern2(" {2,}", 0).replaceAll(textTrimmed, " ");
        }

        buffer = new StringBuilder();
        StringBuilders.append(buffer, "<p ");
        StringBuilders.append(buffer, "xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" ");
        StringBuilders.append(buffer, "xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" ");
        StringBuilders.append(buffer, "xmlns:xlink=\"");
        StringBuilders.append(buffer, "http://www.w3.org/1999/xlink");
        StringBuilders.append(buffer, "\" ");
        StringBuilders.append(buffer, "xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" ");
        StringBuilders.append(buffer, ">");
        StringBuilders.append(buffer, textTrimmed);
        StringBuilders.append(buffer, "</p>");
        return buffer.toString();
    }
    
    private String convert(String textTrimmed) {
        this.nodes = new ArrayList<org.w3c.dom.Node>();
        String stringXml = TextParagraphConverter.wrapInParagraph(textTrimmed);
        org.w3c.dom.Document root = DomUtils.parse(stringXml, true);
        this.collapseSpaces(root.getDocumentElement().getChildNodes());
        this.mergeAdjacentSpaces();
        stringXml = DomUtils.toXmlString(root);
        return stringXml;
    }
  
    /**
     * Empty input skips parsing and returns the bare wrapper element.
     */
    public static String convertText(String textTrimmed) {
        String result;
        if (textTrimmed.length() == 0) {
            result = TextParagraphConverter.wrapInParagraph(textTrimmed);
        } else {
            TextParagraphConverter converter = new TextParagraphConverter();
            result = converter.convert(textTrimmed);
        }
      
        return result;
    }
  
    /**
     * Removes type-6 nodes from one end of the list, and from the document, until a node of
     * another type is met. From the start the index stays 0 as the list shrinks; from the end it
     * steps back after each removal.
     */
    private void trimEdges(boolean fromBeginning) {
        int nextIdx = fromBeginning ? 0 : this.nodes.size() - 1;
        while (this.nodes.size() > 0) {
            if (!DomUtils.isNodeType(this.nodes.get(nextIdx), 6)) break;
            this.nodes.get(nextIdx).getParentNode().removeChild(this.nodes.get(nextIdx));
            this.nodes.remove(nextIdx);
            if (fromBeginning) continue;
            --nextIdx;
        }
    }
  
  private void collapseSpaces(org.w3c.dom.NodeList children) {
        for (int idx = 0; idx < children.getLength(); ++idx) {
            org.w3c.dom.Node child = children.item(idx);
            if (DomUtils.isNodeType(child, 4)) {
                String textContent = child.getTextContent();
                int mode = SequenceConstants.FIVE;
                // Split a leading space into its own text node.
                if (StringUtils2.startsWith(textContent, " ", mode)) {
                    org.w3c.dom.Text space = child.getOwnerDocument().createTextNode(" ");
                    child.setTextContent(StringUtils2.stripLeadingChar(child.getTextContent(), ' '));
                    child.getParentNode().insertBefore(space, child);
                    // insertBefore moved child one slot along the live NodeList, so idx moves with
                    // it and child is not visited twice.
                    ++idx;
                    Lists.addAndGetIndex(this.nodes, space);
                }

                // A text node " hello " thus ends up as three recorded nodes in order: " ",
                // "hello", " ".
                Lists.addAndGetIndex(this.nodes, child);
                // Split a trailing space into its own text node.
                if (StringUtils2.endsWithMode(child.getTextContent(), " ", mode)) {
                    org.w3c.dom.Text space = child.getOwnerDocument().createTextNode(" ");
                    child.setTextContent(StringUtils2.stripTrailingChar(child.getTextContent(), ' '));
                    child.getParentNode().insertBefore(space, child.getNextSibling());
                    // Skips the space just inserted after child so the loop does not process it
                    // again.
                    ++idx;
                    Lists.addAndGetIndex(this.nodes, space);
                }
            }
            if (DomUtils.isNodeType(child, 1)) {
                // These elements are recorded at their place in document order, so the later
                // passes see them in the text flow next to the split spaces.
                if (TextParagraphConverter.isWhitespaceElement(child.getNodeName())) {
                    Lists.addAndGetIndex(this.nodes, child);
                }

                if (child.hasChildNodes() && TextParagraphConverter.isTextContainer(child.getNodeName())) {
                    this.collapseSpaces(child.getChildNodes());
                }
            }
            if (!DomUtils.isNodeType(child, 6)) continue;
            Lists.addAndGetIndex(this.nodes, child);
        }
    }
  
    private void mergeAdjacentSpaces() {
        // Edges are trimmed first, so the paragraph neither starts nor ends with a type-6 node.
        this.trimEdges(true);
        this.trimEdges(false);
        // A type-6 node directly after another one in the list is detached from the document but
        // stays in the list, so in a run of three the second and third are both removed.
        for (int idx = 1; idx < this.nodes.size(); ++idx) {
            org.w3c.dom.Node nodeCurrent = this.nodes.get(idx);
            org.w3c.dom.Node nodePrevious = this.nodes.get(idx - 1);
            if (!DomUtils.isNodeType(nodeCurrent, 6) || !DomUtils.isNodeType(nodePrevious, 6)) continue;
            nodeCurrent.getParentNode().removeChild(nodeCurrent);
        }
    }
}
