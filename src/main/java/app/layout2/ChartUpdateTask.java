/*
 * Inserts image data from an optional stream at the field's paragraph and, when either size
 * reference is valid, resizes the inserted shape. The owner's handle is taken before the work and
 * finished in the outer finally block, so it is released on the early return and on failure.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Finishable;

final class ChartUpdateTask extends Evaluator {
    private ByteSink2 stream;
    private MergeFieldImageSize xRef;
    private MergeFieldImageSize yRef;

    ChartUpdateTask(FieldBase field, ByteSink2 stream, MergeFieldImageSize xSize, MergeFieldImageSize ySize) {
        super(field);
        this.stream = stream;
        this.xRef = xSize;
        this.yRef = ySize;
    }

    @Override
    final void execute() {
        Finishable finishable = getField().getOwner2().getHandle();
        try {
            DocumentBuilder builder = new DocumentBuilder(getDocument());
            builder.moveCursorToNode(getField().getParagraph());
            ChartPart chart;
            if (this.stream != null) {
                try {
                    chart = builder.insertImageFromStream(this.stream);
                } finally {
                    // Closed whether or not the insertion succeeds.
                    this.stream.close();
                }
            } else {
                return;
            }
            // Each dimension is resolved from its reference together with the inserted image's
            // current width or height in inches.
            if (MergeFieldImageSize.isValid(this.xRef) || MergeFieldImageSize.isValid(this.yRef)) {
                PageMetrics m = chart.getImageData().getLineStyle();
                double x = MergeFieldImageSize.resolveDimension(this.xRef, m.getWidthInches());
                double y = MergeFieldImageSize.resolveDimension(this.yRef, m.getHeightInches());
                chart.setSize(x, y);
            }
        } finally {
            finishable.finish();
        }
    }
}
