/*
 * Highlight annotation that writes its dictionary entries: quad points, title, contents, a zero
 * border, a colour array and a modification date. It can also write print flags, an in-reply-to
 * reference and a structure parent index. Drawing it writes the annotation object itself.
 */
package app.core;

final class HighlightAnnotation extends PdfAnnotation {
    private float[] quadPoints;
    private String title;
    private String contents2;
    private String replyToId;
    private Color2 color;
    private CalendarDate modifiedDate;

    HighlightAnnotation(PdfDocument document, Rectangle rect, float[] quadPoints, String title, String contents2, String replyToId,
                        Color2 color, CalendarDate modifiedDate) {
        super(document, rect, null);

        this.quadPoints = quadPoints;
        this.title = title;
        this.contents2 = contents2;
        this.replyToId = replyToId;
        this.color = color;
        this.modifiedDate = modifiedDate;
    }

    private static String formatColor(Color2 color) {
        // The colour values come from the ColorSpace selected for this colour and are wrapped in
        // brackets to form an array.
        String pdfColor = ColorSpace.select(color).getValue(color);
        return StringUtils2.format("[{0}]", pdfColor);
    }

    @Override
    final String getSubtype() {
        return "/Highlight";
    }

    @Override
    protected final void writeProperties(PdfWriter writer) {
        if(super.getDocument().getOptions().isPrintable()) {
            // 28 is the sum of the Print, NoZoom and NoRotate flag bits (4 + 8 + 16).
            writer.writeIntEntry("/F", 28);
        }

        writer.writeFloatsEntry("/QuadPoints", this.quadPoints);
        writer.writeStringEntry("/T", this.title);
        writer.writeStringEntry("/Contents", this.contents2);
        writer.writeNameEntry("/Border", "[0 0 0]");
        String colorData = HighlightAnnotation.formatColor(this.color);
        writer.writeNameEntry("/C", colorData);
        writer.writeDateEntry("/M", this.modifiedDate);
        // /IRT is written only when the reply id resolves to a reference in the catalog.
        String irtId = super.getDocument().getCatalog().lookupReference(this.replyToId);
        if (irtId != null) {
            writer.writeNameEntry("/IRT", irtId);
        }

        // An index of 0 counts as none, so /StructParent is not written for it.
        if(this.getIndex() > 0) {
            writer.writeIntEntry("/StructParent", this.getIndex());
        }
    }

    @Override
    final void writeAppearance(PageWriter pageWriter, ChildList<PdfDestination> appearances) {
        super.writeObject(pageWriter);
    }
}
