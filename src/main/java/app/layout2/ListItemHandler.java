/*
 * Writes paragraphs as XML through a PropertyWriter. accept decides whether a paragraph is treated
 * as a list item. onMatch opens List, ListItem and Paragraph elements, while onMismatch writes a
 * Paragraph holding the list label plus spacing. lastListId and lastLevel identify the List
 * element currently open, so consecutive items of the same list and level share one List.
 * closeList and reset end that element and clear the state.
 */
package app.layout2;

final class ListItemHandler extends AbstractRecordHandler {
    /**
     * Zero means no List element is open.
     */
    private int lastListId;
    private int lastLevel;
    private PropertyWriter xmlWriter;
    private RunWriter2 tabWriter;

    ListItemHandler(PropertyWriter xmlWriter, RunWriter2 tabWriter) {
        this.xmlWriter = xmlWriter;
        this.tabWriter = tabWriter;
    }

    /**
     * Returns the width of one space in the paragraph's font and size, measured by the document's
     * font resolver.
     */
    private static double measureTab(StyledBox context) {
        CharacterProperties props = context.createRenderer();
        String fontName = props.getFontForText();
        // The half-point size is passed on without conversion.
        float scaleRatio = (float)props.getFontSizeHalfPt();
        // The document's font resolver measures the space, as LineMetrics measures list labels.
        app.core.FontLayout metrics = context.getDocument().getSettings().createFont(fontName, scaleRatio, props.computeAutoFlags());
        return metrics.measureWidth(" ");
    }

    private void writeTab(StyledBox context) {
        PageGeometry props = PageGeometry.fromSection(context);
        double inchWidth = props.getRemainingWidth();
        double charWidth = measureTab(context);
        // Counts the spaces that fill the remaining width, truncated. For example, a remaining
        // width of 1.0 with a space width of 0.25 gives 4.
        int tabStops = (int)(inchWidth / charWidth);
        String tabStr = tabString(tabStops);
        // Uses the same level argument, 3, as the label run in onMismatch.
        tabWriter.writeRunWithLevel(context.createRenderer(), tabStr, 3);
    }

    private void closeList() {
        // Writes an end tag only while a list is open, so a second call writes nothing.
        if (lastListId != 0) {
            xmlWriter.endElement();
            lastListId = 0;
            lastLevel = 0;
        }
    }

    /**
     * Zero or less gives an empty string, 8 or more gives a single tab, and anything else gives
     * that many spaces. For example, 5 gives five spaces.
     */
    private static String tabString(int tabStops) {
        String tabStr;
        if (tabStops <= 0) {
            tabStr = "";
        } else if (tabStops >= 8) {
            tabStr = "\t";
        } else {
            tabStr = app.core.StringUtils2.repeat(' ', tabStops);
        }
        return tabStr;
    }

    /**
     * A label counts as empty when isNotEmpty fails or when it is a lone NUL, optionally followed
     * by "." or ")".
     */
    private static boolean isEmptyMarker(String content) {
        return !app.core.StringUtils3.isNotEmpty(content)
                || "\0".equals(content)
                || "\0.".equals(content)
                || "\0)".equals(content);
    }

    @Override
    protected final boolean accept(StyledBox context, DocumentProperties format) {
        ParagraphFormat parFormat = context.getLinkedGroup(false);
        String listKey = ListStyleUtil.numberingFormat(parFormat);
        // A paragraph without a numbering format never matches.
        if (app.core.StringUtils2.equalsNullSafe(listKey, "")) {
            return false;
        }
        // A decimal list at a nonzero numbering level is rejected.
        if (parFormat.getNumberingLevel() != 0 && ListStyleUtil.isDecimalStyle(listKey)) {
            return false;
        }
        // Otherwise the paragraph matches when its label is empty or its list is bulleted.
        return isEmptyMarker(parFormat.getName()) || ListStyleUtil.isBulleted(listKey);
    }

    @Override
    protected final void onMatch(StyledBox context, DocumentProperties format, int position) {
        boolean listenStart = true;
        int listId = context.resolveProperty(1120, 1);
        int level = context.getLinkedGroup(false).getNumberingLevel();
        // The same open list at the same level continues the current List. For example, two
        // level-0 items of list 7 share one List element, while a following level-1 item closes it
        // and opens another.
        if (lastListId != 0 && lastListId == listId && lastLevel == level) {
            listenStart = false;
        }
        if (listenStart) {
            // Ends any previous List before recording the new identity.
            closeList();
            lastListId = listId;
            lastLevel = level;
            xmlWriter.startElement("List");
            XamlPropertyWriter.writeListProperties(xmlWriter, context);
        }
        xmlWriter.startElement("ListItem");
        XamlPropertyWriter.writeMarginAndBorder(xmlWriter, context);
        xmlWriter.startElement("Paragraph");
        XamlPropertyWriter.writeCellProperties(xmlWriter, context);
    }

    @Override
    protected final void onMismatch(StyledBox context, DocumentProperties format, int position, boolean hasMatch) {
        xmlWriter.startElement("Paragraph");
        XamlPropertyWriter.writeParagraphProperties(xmlWriter, context);
        // The label text is written as its own run, followed by padding that reaches the remaining
        // width.
        tabWriter.writeRunWithLevel(context.getListLabel().getAttributeHelper(), context.getListLabel().getLabelText(), 3);
        writeTab(context);
    }

    @Override
    final void reset() {
        closeList();
    }

    /**
     * Unlike closeList, this leaves lastListId and lastLevel unchanged.
     */
    final void finishList() {
        if (lastListId != 0) {
            xmlWriter.endElement();
        }
    }
}
