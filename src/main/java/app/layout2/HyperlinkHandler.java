/*
 * Lays out a hyperlink element: it collects the dest, bookmark, target and screenTip attributes,
 * processes the element's children, and then attaches the link either to the resulting shape or as
 * a field around the content.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.UriUtils;

final class HyperlinkHandler extends ElementProcessor {
    private static final StringIndexMap2 HYPERLINK_ATTRS;
    static {
        HYPERLINK_ATTRS = new StringIndexMap2("dest", "bookmark", "target", "screenTip");
    }

    @Override
    final void handleElement(final ScoreLayoutBase layout) {
        final TokenReader fonts = layout.getFonts();
        String url = "";
        String anchor = "";
        String screenTip = "";
        String target = "";
        // All attributes are read in one pass. Unknown names are reported through postLayoutEvent
        // and otherwise ignored, and any attribute that is not given stays an empty string.
        while (fonts.hasNext()) {
            final int attrCode = HyperlinkHandler.HYPERLINK_ATTRS.indexOf(fonts.getName());
            switch (attrCode) {
            case 0:
                url = fonts.getValue();
                break;
            case 1:
                anchor = fonts.getValue();
                break;
            case 2:
                target = fonts.getValue();
                break;
            case 3:
                screenTip = fonts.getValue();
                break;
            default:
                layout.postLayoutEvent(16777216, 13, StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", fonts.getName()));
                break;
            }
        }
        // Recorded before processChildren, so the field nodes can later be placed relative to
        // where the link's content began.
        final Node2 insertionAnchor = layout.getCurrentNode().getLastChild();
        processChildren(layout);
        // If the children ended with a ShapeBase, the link becomes properties on that shape: 898
        // gets the url joined with the bookmark by UriUtils.joinFragment, and 4120 and 909 are set
        // only for a non-empty target or screen tip.
        final ShapeBase flaggedShape = Casts.<ShapeBase>castTo(layout.getCurrentNode().getLastChild(), ShapeBase.class);
        if (flaggedShape != null) {
            flaggedShape.setProperty(898, UriUtils.joinFragment(url, anchor));
            if (StringUtils3.isNotEmpty(target)) {
                flaggedShape.setProperty(4120, target);
            }
            if (StringUtils3.isNotEmpty(screenTip)) {
                flaggedShape.setProperty(909, screenTip);
            }
        }
        else {
            // Otherwise the link is written as a field. A start node, a run holding
            // HyperlinkInfo's field code and an end node are inserted, each using the previous one
            // as its reference point, and a FlaggedShape is appended after the content.
            final GroupNode2 wordStart = new GroupNode2(layout.getStyles(), new RunSource(), 88);
            layout.insertNode(layout.getCurrentNode(), wordStart, insertionAnchor);
            final HyperlinkInfo hyperlinkInfo = new HyperlinkInfo(url, anchor, screenTip, target, "", false);
            final TextRun2 mergedRun = new TextRun2(layout.getStyles(), hyperlinkInfo.toFieldCode());
            layout.insertNode(layout.getCurrentNode(), mergedRun, wordStart);
            final ElementNode2 wordEnd = new ElementNode2(layout.getStyles(), new RunSource(), 88);
            layout.insertNode(layout.getCurrentNode(), wordEnd, mergedRun);
            layout.appendNode(new FlaggedShape(layout.getStyles(), new RunSource(), 88, true));
        }
    }

}
