/*
 * Builds a drawing shape from a "rect" element during import and appends it to a parent node.
 * writeClipRect marks the context as inside a drawing and reads the element's attributes into a
 * property parser. It then applies graphic data, reads the child elements into the shape, and
 * copies the parser's collected properties onto the shape. Corner attributes are reported as
 * unsupported, and a shape left with one empty StyledBox child loses that child.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;
import app.core.TokenReader;

final class ClipRectWriter
{

    private static final StringIndexMap2 cornerAttrs = new StringIndexMap2("corner-radius", "rx", "ry");

    /**
     * Clears the children only when the single child is a StyledBox without content. Any other
     * count or child type leaves the shape unchanged.
     */
    private static void clearSingleShape(ChartPart shape) {
        NodeCollection list = shape.getChildren();
        if(list.getCount() == 1) {
            ContentNode4 child = (StyledBox)Casts.cast(list.nodeAt(0), StyledBox.class);
            if(child != null) {
                if(!child.hasChildNodes())
                    shape.getChildren().clear();
            }
        }
    }


    /**
     * The drawing flag stays true across every step until the shape is appended. The parser's
     * properties are copied last, after writeRectRange, so values the title or description handler
     * records into the parser reach the shape's property table.
     */
    static void writeClipRect(OdtImportContext context, ContentNode4 parent, RunSource runSource) {
        context.setInsideDrawing(true);
        ChartPart shape = new ChartPart(context.getDocument());
        if(runSource != null) {
            runSource.copyAllInto(shape.getRunProperties());
        }

        FontFaceParser parser = new FontFaceParser();
        parser.setValue2(4155, 1);
        writeRectChildren(context, parser);
        FrameParser.applyGraphicData(context, shape.getPropertyTable());
        writeRectRange(context, "rect", shape, parser);
        parser.copyAllInto(shape.getPropertyTable());
        parent.appendChild(shape);
        context.setInsideDrawing(false);
    }


    private static void writeRectChildren(OdtImportContext context, FontFaceParser parser) {
        context.setStyleName(null);
        ValueReader reader = context.getCurrentElement();
        for(context.processAllChildren(reader, parser, "rect"); reader.moveToNextAttribute(); ) {
            if(!context.processCommonElement(context, parser, "rect")) {
                int index = cornerAttrs.indexOf(reader.getLocalName());
                // indexOf gives 0, 1 or 2 only for corner-radius, rx or ry; a name outside the
                // table falls through to the unexpected-attribute report.
                if(index == 0 || index == 1 || index == 2) {
                    context.reportUnsupportedNode(256, false, "rect");
                    continue;
                }

                context.reportUnexpectedAttribute("rect", reader.getLocalName());
            }
        }
    }


    /**
     * Each child is offered in turn to the paragraph-or-list, title-or-description and image
     * handlers, and the first that returns true consumes it. A child none of them takes is
     * reported only when it is a glue point or events element.
     */
    private static void writeRectRange(OdtImportContext context, String elementName, ChartPart shape, FontFaceParser parser) {
        for(TokenReader reader = context.getCurrentElement(); reader.readChildOf(elementName, 7); ) {
            if(!OdtImportContext.processParagraphOrList(context, shape) && 
                !context.processTitleOrDesc(parser) && 
                !OdtImportContext.processImage(context, shape) && 
                OdtImportContext.isGluePointOrEvents(reader.getLocalName())) {
                context.reportUnsupportedNode(1, true, elementName);
            }
        }

        clearSingleShape(shape);
    }
}
