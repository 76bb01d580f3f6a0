/*
 * Mutable holder for drawing state: clip, origin, width, fill mode, opacity and line width, each
 * with a setter and a getter. The hint and scale setters accept a value but store nothing, and
 * they have no getters.
 */
package app.core;

public final class RenderState {
    private Rectangle clip;
    private int originX;
    private int originY;
    private int width;
    private int fillMode;
    private int opacity;
    private int lineWidth;

    final int getWidth() {
        return width;
    }

    /**
     * Keeps the caller's rectangle by reference, so later changes to it show through getClip.
     */
    final void setClip(Rectangle clip) {
        this.clip = clip;
    }

    final void setHintX(int hintX) {
        
    }

    final void setHintY(int hintY) {
        
    }

    final void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    final void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    final void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    final void setOriginY(int originY) {
        this.originY = originY;
    }

    final void setHintZ(int hintZ) {
    }

    final void setOriginX(int originX) {
        this.originX = originX;
    }

    final void setHintW(int hintW) {
    }

    final void setWidth(int width) {
        this.width = width;
    }

    final Rectangle getClip() {
        return clip;
    }

    final void setScaleX(double scale) {
    }

    final void setScaleY(double scale) {
    }

    final int getLineWidth() {
        return lineWidth;
    }

    final int getFillMode() {
        return fillMode;
    }

    final int getOpacity() {
        return opacity;
    }

    final int getOriginY() {
        return originY;
    }

    final int getOriginX() {
        return originX;
    }
}
