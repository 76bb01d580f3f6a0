package app.layout2;

import app.core.Rectangle;

/**
 * Builds a Word text box (shape type 202) that holds the paragraphs of a DrawingML text body, so
 * the body can be laid out by the document layout and drawn like any other text box. The bounds
 * come in EMUs and the box is placed in points. The body properties give the internal margins
 * (EMUs, VML keys 129-132), the wrapping (key 133: 2 none, 0 square) and the vertical anchor
 * (key 135: 0 top, 1 middle, 2 bottom). Runs keep their text, size, bold, italic and Latin font.
 */
final class TextBlockBuilder {
    private static final float EMU_PER_POINT = 12700f;

    private TextBlockBuilder() {
    }

    /**
     * The box is not yet in the document; the caller appends it where it is laid out.
     */
    static ChartPart build(GraphicsState4 frame, Rectangle bounds, Document document) {
        ChartPart box = new ChartPart(document, 202);
        box.setBounds(new Rectangle(bounds.getX() / EMU_PER_POINT, bounds.getY() / EMU_PER_POINT,
                bounds.getWidth() / EMU_PER_POINT, bounds.getHeight() / EMU_PER_POINT));
        DocumentProperties2 body = frame.getTextState().getBodyProperties();
        box.setProperty(129, body.getLeftInsetEmu());
        box.setProperty(130, body.getTopInsetEmu());
        box.setProperty(131, body.getRightInsetEmu());
        box.setProperty(132, body.getBottomInsetEmu());
        box.setProperty(133, body.getWrapMode() == 2 ? 2 : 0);
        // bodyPr anchor t 0, ctr 1, b 2; just and dist stay at the top.
        box.setProperty(135, body.getAnchor() == 1 || body.getAnchor() == 2 ? body.getAnchor() : 0);

        for (ElementGroup group : frame.getTextState().getItems()) {
            StyledBox paragraph = new StyledBox(document);
            // DrawingML paragraph alignments (a:pPr algn, slot 1) use the Word codes (0 left, 1
            // center, 2 right, 3 justify, 4 distribute); an unset one keeps the default.
            Object alignment = group.getProperties().getRaw(1);
            if (alignment instanceof Integer) {
                paragraph.getParagraphFormat().setAlignment((Integer) alignment);
            }
            for (StatefulNode node : group.getChildren()) {
                String text = textOf(node);
                if (text.length() == 0) {
                    continue;
                }
                TextRun2 run = new TextRun2(document, text);
                applyRunProperties(node.getRunProperties(), run.getFont());
                paragraph.appendChild(run);
            }
            box.appendChild(paragraph);
        }

        // A text box always holds at least one paragraph.
        if (!box.hasChildNodes()) {
            box.appendChild(new StyledBox(document));
        }
        return box;
    }

    /** A run's text, a line break (a:br) as a vertical tab, a field (a:fld) as its cached text. */
    private static String textOf(StatefulNode node) {
        if (node instanceof TextPart) {
            return ((TextPart) node).getText();
        }
        if (node instanceof SourceRange) {
            return "\u000b";
        }
        if (node instanceof TitledItem) {
            return ((TitledItem) node).getTitle();
        }
        return "";
    }

    /**
     * a:rPr sz (property 17, hundredths of a point), b (1), i (7) and latin (22). Theme font
     * references (+mj-lt, +mn-lt) keep the document's default font.
     */
    private static void applyRunProperties(StyleProperties rPr, CharacterProperties font) {
        if (rPr.hasProperty(17) && rPr.getPattern() != null) {
            font.setFontSizeFloat(rPr.getPattern().getValue() / 100.0);
        }
        Object bold = rPr.getRawValue(1);
        if (bold instanceof Boolean) {
            font.setBoldFlag((Boolean) bold);
        }
        Object italic = rPr.getRawValue(7);
        if (italic instanceof Boolean) {
            font.setItalicFlag((Boolean) italic);
        }
        Object latin = rPr.getRawValue(22);
        if (latin instanceof CloneableState) {
            String name = ((CloneableState) latin).getFontName();
            if (name != null && name.length() != 0 && !name.startsWith("+")) {
                font.setFontName(name);
            }
        }
    }
}
