package app.layout2;

import app.core.Color2;

/**
 * The line a CSS border is drawn with: whether it shows, its dash type, its line cap type, its
 * width in points, its colour and the layer it is drawn on. BorderDescriptor2.PlugIn fills it
 * from a parsed border style.
 */
final class BorderRenderer {
    private boolean visible;
    private int dashType;
    private int capType;
    private double lineWidth;
    private Color2 lineColor;
    private int layer;

    final void setVisible(boolean value) {
        this.visible = value;
    }

    final void setDashType(int value) {
        this.dashType = value;
    }

    final void setCapType(int value) {
        this.capType = value;
    }

    final void setLineWidth(double value) {
        this.lineWidth = value;
    }

    final void setLineColor(Color2 value) {
        this.lineColor = value;
    }

    final void setLayer(int value) {
        this.layer = value;
    }
}
