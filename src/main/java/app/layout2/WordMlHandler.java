package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;
import app.core.UriUtils;

/**
 * A NodeListener2 implementation reading WordML inline elements such as
 * annotations, sub-documents, runs, hyperlinks and math, dispatching on the
 * element name read by the token reader.
 */
final class WordMlHandler extends NodeListener2 {
    /**
     * Used only for 'hlink' elements.
     */
    private HyperlinkHandler handler;

    /**
     * Creates a new instance with the given hyperlink handler.
     *
     * @param handler the handler for 'hlink' elements.
     */
    WordMlHandler(HyperlinkHandler handler) {
        this.handler = handler;
    }

    /**
     * Reads the current element into a generic element node, copying its
     * attributes except 'st', and then reads its children.
     *
     * @param source the source node.
     */
    private void writeBlock(ScoreLayoutBase source) {
        TokenReader reader = source.getFonts();
        XmlElement se = new XmlElement(source.getStyles());
        se.setUri(reader.getNamespaceUri());
        se.setElementName(reader.getLocalName());
        // Installed before the attributes and children are read, so the children below are read
        // with this element as the current node.
        source.replaceCurrentNode(se);
        while (reader.moveToNextAttribute()) {
            // Index 6 is 'st'; such attributes are dropped. The match is on the local name only,
            // so 'st' in any namespace is dropped.
            int index = KEYWORDS.indexOf(reader.getLocalName());
            if (index != 6) {
                SmartTagEntry stpEntry = new SmartTagEntry(
                    reader.getLocalName(), reader.getNamespaceUri(), reader.getValue());
                se.getAttributes().addElement(stpEntry);
            }
        }
        // The attribute loop leaves the reader on an attribute. onExit moves back to the element
        // before reading the children.
        onExit(source);
        source.closeNode(27);
    }

    /**
     * Reads an 'oMath' or 'oMathPara' element; any other element is skipped.
     *
     * @param source the source node.
     */
    private static void handleObject(ScoreLayoutBase source) {
        // Throws IllegalStateException when the source is not in that state. The element is not
        // skipped in that case.
        if (!source.hasSystemBreak()) {
            throw new IllegalStateException("Unexpected token for WordML");
        }
        TokenReader reader = source.getFonts();
        // Indices 4 and 5 are 'oMath' and 'oMathPara'.
        switch (KEYWORDS.indexOf(reader.getLocalName())) {
        case 4:
            NoOpFieldHandler.flushBlockBreaks(source);
            break;
        case 5:
            NoOpFieldHandler.flushLineBreaks(source);
            break;
        default:
            source.getFonts().skip();
            break;
        }
    }

    /**
     * Reads the current element, dispatching on its name.
     *
     * @param source the source node.
     */
    @Override
    final void onEnter(ScoreLayoutBase source) {
        TokenReader reader = source.getFonts();
        // Indices follow the KEYWORDS order: 0 annotation, 1 subDoc, 2 r, 3 hlink, 4 and 5 math.
        // 'st' and unknown names take the default branch.
        switch (KEYWORDS.indexOf(reader.getLocalName())) {
        case 0:
            WordMarkupReader.readRevisionElement(source);
            break;
        case 1:
            // A missing 'link' attribute passes "" to the resolver.
            String link = reader.getAttribute("link", "");
            // Assumes the styles object is a Document; anything else throws ClassCastException.
            Document doc = ((Document) source.getStyles());
            String resolved = UriUtils.resolveRelative(doc.getFileName(), link);
            source.getCurrentNode().appendChild(new SubDocumentNode(source.getStyles(), resolved));
            break;
        case 2:
            RenderServices.getParagraphFactory().readRun(source);
            break;
        case 3:
            handler.handleElement(source);
            break;
        case 4:
        case 5:
            handleObject(source);
            break;
        default:
            // Unknown elements are kept as generic nodes here, and the paragraph factory is not
            // tried.
            if (source.hasStaffBreak()) {
                writeBlock(source);
                return;
            }
            FieldFactory2 pf = RenderServices.getParagraphFactory();
            if (!pf.tryReadElement(source, new RunSource())) {
                // When the factory does not take the element, its children are still read. onEnter
                // and onExit recurse once per nesting level.
                onExit(source);
            }
        }
    }

    /**
     * Reads every child element of the current element.
     *
     * @param source the source node.
     */
    @Override
    final void onExit(ScoreLayoutBase source) {
        TokenReader reader = source.getFonts();
        reader.moveToElement();
        // The name is captured so that reading stops at this element's end, not at a nested
        // element of another name.
        String name = reader.getLocalName();
        while (reader.readToNextChild(name)) {
            onEnter(source);
        }
    }

    /**
     * Element and attribute names recognized by this handler.
     */
    private static final StringIndexMap2 KEYWORDS = new StringIndexMap2(
        "annotation", "subDoc", "r", "hlink", "oMath", "oMathPara", "st");
}
