/*
 * Converts a caption element of an ODF drawing into a ChartPart that is appended to the parent
 * node, and flags the import context as inside a drawing while it works. Two property tables are
 * filled. copy gets the caption geometry from the element's attributes and its child title or
 * description; props gets the graphic data. props becomes the part's table, and copy's entries are
 * then copied into that table. Child paragraphs and lists become children of the part.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class CaptionConverter
{

    /**
     * Attribute names are kept in index order, and the switch in computeCaptionSize depends on
     * that order. Inserting a name shifts every case after it.
     */
    private static final StringIndexMap2 knownAttributes;

    //~ Static fields/initializers ---------------------------------------------------------

    static
    {
        knownAttributes = new StringIndexMap2("caption-point-x", "caption-point-y",
                "caption-id", "class-names", "corner-radius", "id", "layer", "name",
                "style-name", "text-style-name", "transform", "z-index",
                "end-cell-address", "end-x", "end-y", "table-background", "anchor-page-number",
                "anchor-type");
    }

    //~ Methods ----------------------------------------------------------------------------

    static void convertCaption(
        OdtImportContext ctx,
        ContentNode4 parent,
        RunSource properties
    )
    {
        ctx.setInsideDrawing(true);

        ChartPart group = new ChartPart(ctx.getDocument());

        if (properties != null)
        {
            properties.copyAllInto(group.getRunProperties());
        }

        FontFaceParser props = new FontFaceParser();
        FontFaceParser copy = new FontFaceParser();
        // Key 4155 is seeded before computeCaptionSize, so it is present while attributes and
        // children are processed.
        copy.put(4155, 48);

        computeCaptionSize(ctx, copy);
        FrameParser.applyGraphicData(ctx, props);
        processCaptionElements(ctx, group, copy);

        props.put(190, Boolean.FALSE);
        group.setPropertyTable(props);
        copy.copyAllInto(group.getPropertyTable());

        parent.appendChild(group);

        ctx.setInsideDrawing(false);
    }

    private static void processCaptionElements(OdtImportContext ctx, ChartPart group,
        FontFaceParser props)
    {
        TokenReader reader = ctx.getCurrentElement();

        while (reader.readChildOf("caption"))
        {
            // A child is reported as unsupported only when it is neither a paragraph or list nor a
            // title or description, and its name also satisfies isGluePointOrEvents.
            if (
                !OdtImportContext.processParagraphOrList(ctx, group) &&
                    !ctx.processTitleOrDesc(props) &&
                OdtImportContext.isGluePointOrEvents(reader.getName())
            )
            {
                ctx.reportUnsupportedNode(1, true, "caption");
            }
        }
    }

    private static void computeCaptionSize(OdtImportContext ctx, FontFaceParser props)
    {
        ctx.setStyleName(null);

        ValueReader reader = ctx.getCurrentElement();

        Object widthObj = props.get(4126);
        // Without key 4126 the width defaults to 21600, which gives 10800 for keys 328 and 330
        // below.
        int captionWidth = widthObj != null ? (((Integer)widthObj).intValue()) : 21600;
        props.put(327, 0);
        props.put(328, captionWidth / 2);
        props.put(330, captionWidth / 2);

        // Children are handled before the attribute loop. Cases 0 and 1 need keys 4131 and 4132 to
        // already hold Doubles, or the division fails.
        ctx.processAllChildren(reader, props, "caption");

        while (reader.moveToNextAttribute())
        {
            // Common attributes are consumed here and never reach the switch.
            if (ctx.processCommonElement(ctx, props, "caption"))
            {
                continue;
            }

            switch (knownAttributes.indexOf(reader.getName()))
            {
                case 0:
                {
                    Object aspectObj = props.get(4125);
                    int aspect = aspectObj != null ? ((Integer)aspectObj).intValue() : 21600;
                    // Example: aspect 21600, key 4131 = 100.0 and a value that converts to 50 give
                    // scale 216 and x = 10800. Key 331 then gets 10800 and key 329 gets 5400.
                    double scale = (double)(aspect) / (Double) props.get(4131);
                    double px = LengthParser.toPoints(reader.getValue());
                    int x = (int)(px * scale);
                    props.put(331, x);
                    props.put(329, x / 2);
                    continue;
                }
                case 1:
                {
                    // The y scale divides captionWidth by key 4132, not the key 4125 aspect used
                    // for x.
                    double scale = (double)captionWidth / (Double) props.get(4132);
                    double py = LengthParser.toPoints(reader.getValue());
                    int y = (int)(py * scale);
                    props.put(332, y);
                    continue;
                }
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    // Listed attributes without their own handling are reported with 256 and
                    // false, then skipped. Only names outside the list reach
                    // reportUnexpectedAttribute.
                    ctx.reportUnsupportedNode(256, false, "caption");
                    continue;
            }

            ctx.reportUnexpectedAttribute("caption", reader.getName());
        }
    }

}
