package app.layout2;

/**
 * Reads a simple field (fldSimple): the instr attribute becomes the field code between a field
 * start and a separator, the element's children are read as the field result through the paragraph
 * content handler, and a field end closes it.
 */
final class FieldResultInserter
{
    private NodeListener2 contentHandler;

    FieldResultInserter(NodeListener2 contentHandler)
    {
        this.contentHandler = contentHandler;
    }

    final void read(ScoreLayoutBase layout, RunSource runProps)
    {
        ElementReader reader = layout.getFonts();
        DocumentNode2 styles = layout.getStyles();
        String instruction = reader.getAttribute("instr", "");
        boolean locked = isOn(reader.getAttribute("fldLock", null));
        boolean dirty = isOn(reader.getAttribute("dirty", null));
        String elementName = reader.getLocalName();

        GroupNode2 start = new GroupNode2(styles, runProps.copy(), 0);
        layout.appendNode(start);
        layout.appendNode(new TextRun2(styles, instruction, runProps.copy()));
        ElementNode2 separator = new ElementNode2(styles, runProps.copy(), 0);
        layout.appendNode(separator);

        // The result is whatever the element holds, read as paragraph content.
        while (reader.readChildOf(elementName))
        {
            contentHandler.onEnter(layout);
        }

        FlaggedShape end = new FlaggedShape(styles, runProps.copy(), 0, false);
        layout.appendNode(end);
        end.setFlagged(true);

        ElementRange range = new ElementRange();
        range.setStartElement(start);
        range.setMiddleElement(separator);
        range.setEndElement(end);
        range.setLevel(Flags.codeOf(range.toMarkup(true)));
        range.setLocked(locked);
        range.setDirty(dirty);
        range.syncFlags();
    }

    /**
     * An absent attribute is off; only 0, false, off and f are off otherwise.
     */
    private static boolean isOn(String value)
    {
        if (value == null)
        {
            return false;
        }
        return !("0".equals(value) || "false".equalsIgnoreCase(value) || "off".equalsIgnoreCase(value)
                || "f".equalsIgnoreCase(value));
    }
}
