/*
 * Reads the child elements of a table row's trPr element and records each one on the ParseContext,
 * either as a numbered property or through a setter. readRowHeight reads the row height from
 * attributes. When the host is skipping, the element is consumed without being read.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class TableRowPropertyReader {
    /**
     * Both switch statements use positions in this list, so the entries must not be reordered.
     * "hRule" and "val" are attribute names, matched only in readRowHeight.
     */
    private static final StringIndexMap2 rowPropKeys = new StringIndexMap2(
        "cnfStyle",
        "divId",
        "wBefore",
        "wAfter",
        "gridBefore",
        "gridAfter",
        "cantSplit",
        "trHeight",
        "tblHeader",
        "tblCellSpacing",
        "jc",
        "trPrChange",
        "del",
        "ins",
        "hidden",
        "hRule",
        "val");

    static void readRowProperties(ScoreLayoutBase layout, ParseContext ctx) {
        ElementReader reader = layout.getFonts();
        NumberingState state = layout.getUnitMetrics();

        if (layout.getHost().isSkipping()) {
            reader.finishElement();
            return;
        }
        // As child elements, hRule and val (positions 15 and 16) reach the default branch and are
        // reported as import errors, like any unknown name.
        while (reader.moveToNextChild("trPr")) {
            switch (rowPropKeys.indexOf(reader.getLocalName())) {
                case 14:
                    ctx.setProperty(4520, Boolean.TRUE);
                    break;
                // ins and del share readRevision and differ only in the kind passed: 0 for ins and
                // 1 for del.
                case 13:
                    SectionTarget.readRevision(layout, ctx, 0);
                    break;
                case 12:
                    SectionTarget.readRevision(layout, ctx, 1);
                    break;
                case 11:
                    SectionTarget.readPropertyChange(layout, ctx);
                    break;
                case 0:
                    // cnfStyle is consumed and discarded.
                    reader.finishElement();
                    break;
                case 1:
                    ctx.setProperty(5015, reader.readIntAttr());
                    break;
                case 2:
                    // wBefore is stored twice, through setWidthBefore and as property 4251, while
                    // wAfter is stored only through setWidthAfter.
                    int wBefore = reader.readWidthOrdinal(state);
                    ctx.setWidthBefore(wBefore);
                    ctx.setProperty(4251, wBefore);
                    break;
                case 3:
                    int wAfter = reader.readWidthOrdinal(state);
                    ctx.setWidthAfter(wAfter);
                    break;
                case 4:
                    ctx.setProperty(5104, reader.readIntAttr());
                    break;
                case 5:
                    ctx.setProperty(5105, reader.readIntAttr());
                    break;
                case 6:
                    // The negation is stored, so a cantSplit value of true puts false in 4360.
                    ctx.setProperty(4360, !reader.readBoolAttr());
                    break;
                case 7:
                    readRowHeight(ctx, reader, state);
                    break;
                case 8:
                    ctx.setProperty(4040, reader.readBoolAttr());
                    break;
                case 9:
                    Object tblCellSpacing = reader.readOptionalValue(state);
                    // A null reading leaves 4290 untouched rather than clearing it.
                    if (tblCellSpacing != null) {
                        ctx.setProperty(4290, tblCellSpacing);
                    }
                    break;
                case 10:
                    ctx.setTableAlignment(AlignmentMapper.parseLineRule(reader.getAttribute("val", null), state));
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    /**
     * Both values start at 0, and 4120 is always written, so a trHeight element with no attributes
     * stores the pair (0, 0). A val containing a space, such as "1 2", is not parsed and leaves
     * the height at 0.
     */
    private static void readRowHeight(ParseContext state, ElementReader t, NumberingState ctx) {
        int hRule = 0;
        int trHeight = 0;
        while (t.moveToNextAttribute()) {
            switch (rowPropKeys.indexOf(t.getLocalName())) {
                case 15:
                    hRule = AlignmentMapper.parseJustification(t.getValue());
                    break;
                case 16:
                    if (!StringUtils2.contains(t.getValue(), " ", SequenceConstants.DEFAULT_MODE)) {
                        trHeight = t.readIntMeasureAlt(ctx);
                    }
                    break;
                default:
                    // Unknown attributes are reported and skipped, and reading goes on with the
                    // next attribute.
                    t.reportError(16777216, 9, StringUtils2.format("Unexpected attribute '{0}' is occurred while reading document, ignored.", t.getLocalName()));
                    break;
            }
        }
        state.setProperty(4120, new IntPair5(hRule, trHeight));
    }
}
