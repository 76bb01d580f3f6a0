/*
 * Builds a form whose content fills its bounding box with a pattern named /P1; the ShadingPattern
 * made from the box is written after the form and bound to /P1 in the form's resources.
 */
package app.core;

final class ShadingPattern2 extends FormXObject {
    
    private ShadingPattern2 (PdfDocument document, PdfIndirectObject shading) {
        super (document);
        this.shading = shading;
    }
    
    private static ShadingPattern createShading (PdfDocument document, BoxElement box) {
        return new ShadingPattern (document, ImageStream.create (document, box), PointPacker.toPackedCoords (box)[0], PointPacker.toPackedCoords (box)[1], ColorSpace.indexed (), box.getMatrix ());
    }
    
    static ShadingPattern2 create (PdfDocument document, BoxElement box, Rectangle t) {
        final ShadingPattern shading = createShading (document, box);
        final ShadingPattern2 pattern = new ShadingPattern2 (document, shading);
        // The bbox must be set before the content is written, because the rectangle operands are
        // read back from it.
        pattern.setBbox (t);
        pattern.setForm (new Buffer2());
        // fill the bounding box with the pattern
        final PdfWriter writer = new PdfWriter (pattern.getForm());
        // Selects the Pattern color space with /P1 for filling, then re adds the x y width height
        // rectangle and f* fills it with the even-odd rule.
        writer.appendFormat ("/Pattern cs {0} scn ", "/P1");
        writer.appendNumber (pattern.getBbox ().getX ());
        writer.append (" ");
        writer.appendNumber (pattern.getBbox ().getY ());
        writer.append (" ");
        writer.appendNumber (pattern.getBbox ().getWidth ());
        writer.append (" ");
        writer.appendNumber (pattern.getBbox ().getHeight ());
        writer.append (" ");
        writer.append ("re f*");
        return pattern;
    }
    
    @Override
    protected final void afterWrite (PageWriter writer) {
        super.afterWrite (writer);
        this.shading.writeObject (writer);
    }
    
    @Override
    final void writeDictionaryEntries (PdfWriter writer) {
        super.writeDictionaryEntries (writer);
        // The /P1 name here must match the one used in the content stream written by create.
        writer.writeEntry ("/Group", "<</CS /DeviceRGB/S /Transparency>>");
        writer.append ("/Resources");
        writer.append ("<<");
        writer.append ("/Pattern");
        writer.append ("<<");
        writer.writeEntry ("/P1", this.shading.getReference ());
        writer.append (">>");
        writer.append (">>");
    }
    
    private PdfIndirectObject shading;
}
