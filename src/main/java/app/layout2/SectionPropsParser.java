/*
 * Reads the children of the current element into a section. applySectionProps reuses the section
 * found at child slot 3 of the current node, or else adds a FieldResult and then a
 * HeaderFooterBuilder as new nodes. readSectionChildren then routes the children, the dispatcher
 * fires over the reader, and the two levels close in reverse order, 3 before 2.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class SectionPropsParser {
    private static final StringIndexMap2 SECT_PR_TAG = new StringIndexMap2("sectPr");

    static void applySectionProps(ScoreLayoutBase layout) {
        Document document = (Document) layout.getStyles();
        ContentNode4 section = (ContentNode4) layout.getCurrentNode().getChild(3, 0, true);
        if (section == null) {
            layout.replaceCurrentNode(new FieldResult(document));
            layout.replaceCurrentNode(new HeaderFooterBuilder(document));
        } else {
            layout.setCurrentNode(section);
        }

        ShapeEventDispatcher dispatcher = new ShapeEventDispatcher(layout.getStyles(), layout.getHost());
        readSectionChildren(layout, dispatcher);
        dispatcher.fireEvent(layout.getFonts().getStream(), true);
        layout.closeNode(3);
        layout.closeNode(2);
    }

    /**
     * After the loop, the root node takes fontA when it holds any entry, else the secondary fonts.
     * The current node must be a HeaderFooterBuilder for both casts.
     */
    private static void readSectionChildren(ScoreLayoutBase layout, ShapeEventDispatcher dispatcher) {
        TokenReader reader = layout.getFonts();
        reader.moveToElement();
        String name = reader.getName();

        while (reader.readChildOf(name)) {
            // sectPr closes the empty bar of the current builder and sets the pending flag; any
            // other element goes to the measure registry with the dispatcher.
            if (SECT_PR_TAG.indexOf(reader.getName()) != 0) {
                RenderServices.getMeasureRegistry().dispatchElement(layout, dispatcher);
            } else {
                layout.closeEmptyBar((HeaderFooterBuilder) layout.getCurrentNode());
                layout.setPendingFlag(true);
            }
        }

        ((HeaderFooterBuilder) layout.getCurrentNode()).getRootNode().setSettings(layout.fontA.getCount() > 0 ? layout.fontA : layout.getSecondaryFonts());
    }
}
