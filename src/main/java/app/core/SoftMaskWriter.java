/*
 * Graphics-state resource that adds a luminosity soft mask whose group is the given
 * ShadingPattern2, with a black backdrop and both alpha entries set to 1.0.
 */
package app.core;

final class SoftMaskWriter extends GraphicsStateResource {
    private ShadingPattern2 group;

    SoftMaskWriter(PdfDocument pdfDocument, String name, ShadingPattern2 shadingPattern2) {
        super(pdfDocument, name);
        group = shadingPattern2;
    }

    @Override
    protected final void writeExtras(PdfWriter target) {
        target.writeRaw("/SMask");
        target.writeRaw("<<");
        target.writeEntry("/Type", "/Mask");
        target.writeEntry("/S", "/Luminosity");
        target.writeEntry("/BC", "[0 0 0]");
        target.writeEntry("/G", group.getReference());
        target.writeRaw(">>");
        target.writeEntry("/CA", "1.0");
        target.writeEntry("/ca", "1.0");
    }

    /**
     * Applying the state sets the group as the font resource and resets both scales to 1.
     */
    @Override
    public final void apply(GraphicsState graphicsState) {
        graphicsState.setFontResource(group);
        graphicsState.setScaleX(1F);
        graphicsState.setScaleY(1F);
    }
}
