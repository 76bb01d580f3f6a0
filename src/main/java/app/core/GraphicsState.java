/*
 * Holds the mutable drawing state that package code reads and updates. This covers the current
 * transform and an optional path matrix, fill and stroke colors and color spaces, text scaling,
 * leading, spacing and render mode, line width, miter limit, the clip value and a font resource.
 * `copy` produces the snapshot used when the state is saved, and the setters change the live
 * instance in place.
 */
package app.core;

final class GraphicsState implements Cloneable  {
   
    private ShadingPattern2 fontResource;

    /*package*/
    private FloatMatrix transformMatrix;

    /*package*/
    private FloatMatrix pathMatrix;
    private ColorSpace fillColor;
    private ColorSpace strokeColor;
    private Color2 fillColorSpace;
    private Color2 strokeColorSpace;
    private float scaleX;
    private float scaleY;
    private float textLeading;
    private float lineWidth;
    private int renderMode;
    private int charSpacing;
    private int wordSpacing;
    
    private PdfFont clipPath;

    private float miterLimit;

    /*package*/ GraphicsState() {
        transformMatrix = new FloatMatrix();
        // Null by default. PdfPage sets it only while rendering into a form XObject and clears it
        // afterwards.
        pathMatrix = null;

        fillColor = ColorSpace.cmyk();
        strokeColor = ColorSpace.cmyk();

        fillColorSpace = Color2.DEFAULT;
        // Both color spaces start as the same `Color2.DEFAULT` reference. The fill and stroke
        // values diverge only through `setColorSpace`.
        strokeColorSpace = fillColorSpace;

        // Unit scales and leading mean text is drawn unscaled until a setter changes them; line
        // width, spacing and render mode stay at zero.
        scaleX = scaleY = 1f;
        textLeading = 1f;

        miterLimit = 10f;
    }

    /**
     * Wraps `Object.clone` and converts the checked exception, which cannot occur here because the
     * class implements `Cloneable`, into an unchecked one.
     */
    private Object cloneState() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /*package*/
    final PdfFont getClipPath() {
        return clipPath;
    }

    /*package*/
    final float getScaleY() {
        return scaleY;
    }

    /*package*/
    final float getScaleX() {
        return scaleX;
    }

    /*package*/
    final FloatMatrix getTransformMatrix() {
        return transformMatrix;
    }

    /**
     * Returns a shallow field-by-field copy in which only the transform matrix is duplicated.
     */
    final GraphicsState copy() {
        GraphicsState copy = (GraphicsState) cloneState();
        // The transform is copied so the two states can be modified independently. The path
        // matrix, colors, clip value and font resource remain shared references with the original.
        copy.transformMatrix = transformMatrix.copy();
        return copy;
    }

    /*package*/
    final void setTextLeading(float textLeading) {
        this.textLeading = textLeading;
    }

    /*package*/
    final void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /*package*/
    final void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /*package*/
    final void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /*package*/
    final void setMiterLimit(float miterLimit) {
        this.miterLimit = miterLimit;
    }

    final void setPathMatrix(FloatMatrix pathMatrix) {
        this.pathMatrix = pathMatrix;
    }

    /*package*/
    final void setTransformMatrix(FloatMatrix transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    /*package*/
    final float getMiterLimit() {
        return miterLimit;
    }

    /*package*/
    final int getWordSpacing() {
        return wordSpacing;
    }

    final void setCharSpacing(int charSpacing) {
        this.charSpacing = charSpacing;
    }

    /*package*/
    final void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @SuppressWarnings("WeakerAccess")
    public final void setFontResource(ShadingPattern2 fontPattern) {
        this.fontResource = fontPattern;
    }

    /*package*/
    final void setWordSpacing(int wordSpacing) {
        this.wordSpacing = wordSpacing;
    }

    /*package*/
    final void setClipPath(PdfFont clipPath) {
        this.clipPath = clipPath;
    }

    /**
     * `fill` selects the target: true changes the fill color and false changes the stroke color.
     * The same convention applies to the color-space and getter methods below.
     */
    final void setColor(boolean fill, ColorSpace value) {
        if (fill)
            fillColor = value;
        else
            strokeColor = value;
    }

    /*package*/
    final void setColorSpace(boolean fill, Color2 value) {
        if (fill)
            fillColorSpace = value;
        else
            strokeColorSpace = value;
    }

    /*package*/
    final Color2 getColorSpace(boolean fill) {
        return fill ? fillColorSpace : strokeColorSpace;
    }

    /*package*/
    final ColorSpace getColor(boolean fill) {
        return fill ? fillColor : strokeColor;
    }

    public final ShadingPattern2 getFontResource() {
        return fontResource;
    }

    /*package*/
    final FloatMatrix getPathMatrix() {
        return pathMatrix;
    }

    /*package*/
    final int getCharSpacing() {
        return charSpacing;
    }

    /*package*/
    final float getTextLeading() {
        return textLeading;
    }

    /*package*/
    final int getRenderMode() {
        return renderMode;
    }

    /*package*/
    final float getLineWidth() {
        return lineWidth;
    }


}
