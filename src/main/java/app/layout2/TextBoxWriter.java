/*
 * Imports an ODF text-box element into a ChartPart. It clears the style name and fills properties
 * 129 to 132 with 0 when inside a drawing and still unset. It then reads the attributes, processes
 * the child elements and attaches the result to the parent block.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class TextBoxWriter {
    /**
     * Only the first two keys are read; the other five are recognized just to be reported as
     * unsupported.
     */
    private static final StringIndexMap2 knownKeys = new StringIndexMap2("min-height", "min-width", "chain-next-name", "corner-radius", "max-height", "max-width", "id");

    private static void readTextBoxProps(OdtImportContext ctx, ChartPart opts) {
        TokenReader reader = ctx.getCurrentElement();
        // NaN marks an attribute that was not given.
        double minHeight = Double.NaN;
        double minWidth = Double.NaN;
        while (reader.moveToNextAttribute()) {
            int idx = knownKeys.indexOf(reader.getName());
            switch (idx) {
                case 0:
                    minHeight = LengthParser.toPoints(reader.getValue());
                    break;
                case 1:
                    minWidth = LengthParser.toPoints(reader.getValue());
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    ctx.reportUnsupportedNode(256, false, "text-box");
                    break;
                default:
                    ctx.reportUnexpectedAttribute("text-box", reader.getName());
                    break;
            }
        }
        PropertySet4 shapeFillProperties = opts.getPropertyTable();
        // NaN compares false with <=, so a missing attribute leaves 4132 and 4131 in place, while
        // a given non-positive value removes them.
        if (minHeight <= 0.0d) {
            shapeFillProperties.delete(4132);
        }
        if (minWidth <= 0.0d) {
            shapeFillProperties.delete(4131);
        }
        // 4132 is written, along with 190 set to TRUE, only when it is now unset and min-height
        // was given. min-width only decides whether 4131 is removed.
        if (shapeFillProperties.get(4132) == null && !Double.isNaN(minHeight)) {
            shapeFillProperties.setValue2(4132, minHeight);
            shapeFillProperties.setValue2(190, Boolean.TRUE);
        }
    }

    static void writeTextBox(OdtImportContext ctx, ContentNode4 parent, ChartPart opts) {
        ctx.setStyleName(null);
        if (ctx.isInsideDrawing()) {
            for (int i = 129; i <= 132; i++) {
                if (opts.getPropertyTable().get(i) == null) {
                    opts.getPropertyTable().setValue2(i, 0);
                }
            }
        }
        readTextBoxProps(ctx, opts);
        ContentDispatcher.processElements(ctx, "text-box", opts);
        ctx.attachBlock(parent, opts);
    }
}
