/*
 * Imports a draw:g group element into a GroupShape. It reads the group's attributes, then applies
 * the graphic style's section properties and the inherited run properties. Each child element is
 * dispatched back to the import context, and the group is then sized to its children and appended
 * to the host node. Only z-index is stored: other known attributes are reported as unsupported,
 * and unknown ones as unexpected.
 */
package app.layout2;

import app.core.LongOps;
import app.core.StringIndexMap2;
import app.core.TokenReader;
import java.util.Iterator;

final class GroupShapeImporter {
    private static final StringIndexMap2 shapeAttributeNames = new StringIndexMap2("z-index", "caption-id", "class-names", "id", "name", "style-name", "y", "end-cell-address", "end-x", "end-y", "table-background", "anchor-page-number");

    static void importGroup(OdtImportContext hostPart, ContentNode4 hostNode, RunSource sourceProps) {
        GroupShape group = new GroupShape(hostPart.getDocument());
        readGroupAttributes(hostPart, group);
        // The style is looked up by the current style name in the graphic family, with the
        // first-page flag. If the style is missing or has no section, the property table is left
        // unchanged.
        PageMargins style = (PageMargins) hostPart.getStyleContainer().lookupScoped(hostPart.getStyleName(), "graphic", hostPart.isFirstPageFlag(), true);
        if (style != null && style.getSection() != null) {
            style.getSection().copyTo(group.getPropertyTable(), null);
        }

        if (sourceProps != null) {
            // The run properties the group's text inherits (the shape's run properties).
            sourceProps.copyTo(group.getRunSource(), null);
        }

        // Children must be read before the bounds are computed, because the bounds come only from
        // the appended children.
        readGroupChildren(hostPart, group, sourceProps);
        // An empty group nested in another group is dropped.
        if (group.getChildNodes().getCount() > 0 || !(hostNode instanceof GroupShape)) {
            computeGroupBounds(group);
            hostNode.appendChild(group);
        }
    }

    private static void readGroupAttributes(OdtImportContext hostPart, ShapeBase shape) {
        ValueReader reader = hostPart.getCurrentElement();

        while (reader.moveToNextAttribute()) {
            // Attributes taken by the style-name or anchor-type parsers are handled there and skip
            // the switch.
            if (!hostPart.parseStyleNameAttr(reader) && !hostPart.parseAnchorType(hostPart, shape.getPropertyTable(), "draw:g")) {
                switch (shapeAttributeNames.indexOf(reader.getLocalElementName())) {
                    case 0:
                        // z-index is stored as an integer under property 4154.
                        shape.getPropertyTable().setValue(4154, reader.getIntValue());
                        break;
                    case 1:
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
                        hostPart.reportUnsupportedNode(256, false, "g");
                        break;
                    default:
                        hostPart.reportUnexpectedAttribute("g", reader.getLocalElementName());
                }
            }
        }

    }

    private static void readGroupChildren(OdtImportContext hostPart, ShapeBase shape, RunSource sourceProps) {
        TokenReader reader = hostPart.getCurrentElement();

        while (reader.readChildOf("g")) {
            // A child that the dispatcher handles with a true result marks the context as having
            // line breaks. Otherwise title and desc are tried, glue points or events are reported
            // as unsupported, and any other child is skipped.
            if (OdtImportContext.dispatchElement(hostPart, shape, sourceProps, null, "g")) {
                hostPart.setHasLineBreaks(true);
            } else if (!hostPart.processTitleOrDesc(shape.getPropertyTable()) && OdtImportContext.isGluePointOrEvents(reader.getLocalElementName())) {
                hostPart.reportUnsupportedNode(1, true, "g");
            }
        }

    }

    // Fits the group's size and origin to the bounds of its children.
    private static void computeGroupBounds(ShapeBase shape) {
        if (shape.getChildNodes().getCount() > 0) {
            // Each extreme starts at the opposite double limit, so the first child sets every
            // bound.
            double maxRightF = -1.7976931348623157E308;
            double minLeftF = 1.7976931348623157E308;
            double minBottomF = 1.7976931348623157E308;
            double maxBottomF = -1.7976931348623157E308;

            ShapeBase child;
            // The loop's update clause takes the bottom maximum after each child's body has run.
            // minBottomF holds the smallest child top.
            for (Iterator iterator = shape.getChildNodes().iterator(); iterator.hasNext(); maxBottomF = Math.max(child.getBottom(), maxBottomF)) {
                child = (ShapeBase) iterator.next();
                minLeftF = Math.min(child.getLeft(), minLeftF);
                minBottomF = Math.min(child.getTop(), minBottomF);
                maxRightF = Math.max(child.getRight(), maxRightF);
            }

            // The extents are truncated to int and packed into one long. For example, children
            // spanning left 10 to right 110 and top 5 to bottom 45 give 100 and 40.
            long packed = LongOps.fromInts((int) (maxRightF - minLeftF), (int) (maxBottomF - minBottomF));
            int rightInt = (int) (packed >>> 32);
            // The size is set only when at least one packed half is positive. A zero-area group
            // keeps its previous size, but its origin is still set below.
            if (rightInt > 0 || (int) packed > 0) {
                shape.setSizeChecked(packed);
                shape.setWidth((int) packed);
                shape.setHeight(rightInt);
            }

            // The group's coordinate origin is the top left corner of its children.
            shape.setOriginX((int) minLeftF);
            shape.setOriginY((int) minBottomF);
            // The coordinate size properties copy the final width and height, which are the old
            // ones when the size update was skipped.
            shape.setSizeDouble4129(shape.getWidth());
            shape.setSizeDouble4130(shape.getHeight());
        }
    }
}
