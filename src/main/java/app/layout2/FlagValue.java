package app.layout2;

import app.core.ContentVisitor;
import app.core.Options;
import app.core.PathElement;
import app.core.StringUtils2;

/**
 * The pass CellWriter2 runs over the outline drawing of a shape whose geometry does not take a
 * fill (the shape's fFillOK flag, property 383, is off; see ChartPart.hasFlags): the fills of its
 * path elements are dropped, and the loss is reported once to the event handler.
 */
final class FlagValue {
    private final EventHandler handler;

    FlagValue(EventHandler handler) {
        this.handler = handler;
    }

    /** Drops the fills of the path elements in content; shapeType names the shape in the report. */
    final void apply(Options content, int shapeType) {
        if (content == null) {
            return;
        }
        final boolean[] dropped = new boolean[1];
        content.accept(new ContentVisitor() {
            @Override
            public void visitPathElement(PathElement path) {
                if (path.getFill() != null) {
                    path.setFill(null);
                    dropped[0] = true;
                }
            }
        });
        if (dropped[0] && this.handler != null) {
            this.handler.handle(new FormatMapper(65536, 4,
                StringUtils2.format("The fill of a shape of type {0} is not drawn: its geometry takes no fill", shapeType)));
        }
    }
}
