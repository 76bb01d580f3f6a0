/*
 * Captures a chart part's text anchor kind and the sum of its top and bottom insets in points. For
 * shape type 0 both come from the DrawingML body properties, converted from EMU. For any other
 * shape type they come from the text box start index and the padding.
 */
package app.layout2;

import app.core.Casts;

final class ControlPlacement
{
    private int kind;
    private double extent;
    
    ControlPlacement(final ChartPart chartPart) {
        double value;
        if (chartPart.getShapeType() == 0) {
            final DmlShape dmlShape = Casts.tryCast(chartPart.getCanvasSnapshot(), DmlShape.class);
            if (dmlShape != null && dmlShape.getOwner() != null) {
                final DocumentProperties2 properties = dmlShape.getOwner().getTextState().getBodyProperties();
                this.kind = properties.getAnchor();
                // EMU to points
                value = (properties.getTopInsetEmu() + properties.getBottomInsetEmu()) / 12700.0;
            }
            else {
                // A missing snapshot shape or owner falls back to kind 2 with no inset.
                this.kind = 2;
                value = 0.0;
            }
        }
        else {
            final LinkedTextbox textbox = chartPart.getTextbox();
            this.kind = textbox.getStartIndex();
            // The top and bottom inner margins of the text box, in points (as the DrawingML
            // branch sums tIns and bIns).
            value = chartPart.getPadding().getTop() + chartPart.getPadding().getBottom();
        }
        this.extent = value;
    }
    
    final int getKind() {
        return this.kind;
    }
    
    final double getExtent() {
        return this.extent;
    }
}
