package app.layout2;

import app.core.ChildList;

/**
 * The values of a drawing's wp:inline / wp:anchor element (ECMA-376 Part 1, 20.4) as
 * {@link DrawingWriter} writes them, taken from the shape's property table under the keys
 * {@link DrawingAnchorReader} stores them with (and ShapeXmlParser.parseLocks for the graphic
 * frame locks). A value the shape does not have stays null, and the writer leaves it out or uses
 * its default.
 */
final class PointFactory {
    // wp:inline / wp:anchor attributes (distances in EMU)
    Object distTop;
    Object distBottom;
    Object distLeft;
    Object distRight;
    Object behindDoc;
    Object locked;
    Object layoutInCell;
    Object allowOverlap;

    // wp:positionH / wp:positionV (offsets in points, percentages scaled by 1000)
    Object horizontalRelativeFrom;
    Object horizontalAlign;
    Object horizontalOffset;
    Object pctHorizontalOffset;
    Object verticalRelativeFrom;
    Object verticalAlign;
    Object verticalOffset;
    Object pctVerticalOffset;

    // wp:extent (points) and wp:effectExtent (EMU)
    Object extentX;
    Object extentY;
    Object effectLeft;
    Object effectTop;
    Object effectRight;
    Object effectBottom;

    // wrapping: type (1 top and bottom, 2 square, 3 none, 4 tight, 5 through), wrapText, polygon
    Object wrapType;
    Object wrapText;
    Object wrapPolygon;
    Object edited;

    // wp:docPr and its a:hlinkClick
    Object docPrId;
    Object docPrName;
    Object docPrDescr;
    Object docPrTitle;
    Object docPrHidden;
    /** The link target as the reader resolved it (the writer makes the relationship of it). */
    Object hlinkRid;
    Object hlinkAction;
    Object hlinkTooltip;
    ChildList<DocumentPart> extensionList;

    // a:graphicFrameLocks
    Object noChangeAspect;
    Object noGroup;
    Object noMove;
    Object noSelect;
    Object noDrilldown;
    Object noResize;

    /** Takes the drawing's values from the shape's property table. */
    final void load(FontFaceParser properties) {
        distTop = properties.get(901);
        distBottom = properties.get(903);
        distLeft = properties.get(900);
        distRight = properties.get(902);
        allowOverlap = properties.get(950);
        behindDoc = properties.get(954);
        layoutInCell = properties.get(944);
        locked = properties.get(4099);

        horizontalRelativeFrom = properties.get(912);
        horizontalAlign = properties.get(911);
        horizontalOffset = properties.get(4129);
        pctHorizontalOffset = properties.get(1986);
        verticalRelativeFrom = properties.get(914);
        verticalAlign = properties.get(913);
        verticalOffset = properties.get(4130);
        pctVerticalOffset = properties.get(1987);

        extentX = properties.get(4131);
        extentY = properties.get(4132);
        effectLeft = properties.get(4143);
        effectTop = properties.get(4144);
        effectRight = properties.get(4145);
        effectBottom = properties.get(4146);

        wrapType = properties.get(4097);
        wrapText = properties.get(4098);
        wrapPolygon = properties.get(899);

        docPrId = properties.get(4124);
        docPrName = properties.get(896);
        docPrDescr = properties.get(897);
        docPrTitle = properties.get(4157);
        docPrHidden = properties.get(958);
        hlinkRid = properties.get(898);
        hlinkTooltip = properties.get(909);

        noChangeAspect = properties.get(120);
        noGroup = properties.get(127);
        noMove = properties.get(121);
        noSelect = properties.get(122);
        noDrilldown = properties.get(4142);
        noResize = properties.get(4141);
    }
}
