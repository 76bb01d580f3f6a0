package app.layout2;

import app.core.StringIndexMap2;

/**
 * Handles the "altChunk", "del", "ins", "drawing" and "AlternateContent" keywords. Returning false
 * for any other key leaves it to the base handler.
 */
final class AltChunkRevisionHandler extends ElementHandlerBase {
    private static final StringIndexMap2 KEYS = new StringIndexMap2(
            "altChunk",
            "del",
            "ins",
            "drawing",
            "AlternateContent");

    private SectionTarget target;

    AltChunkRevisionHandler(ElementVisitor2 e,
                            NodeVisitor3 state,
                            AbstractMatcher ctx,
                            FormFieldHandler ff,
                            FieldResultInserter fresult,
                            HyperlinkReader hl,
                            SectionTarget dest,
                            VmlShapeParser flags) {
        super(e, state, ctx, ff, fresult, hl, flags);
        target = dest;
    }

    @Override
    protected final Footnote createMetrics(ScoreLayoutBase p, int id, int elemId, RunSource run) {
        return p.createFontMetrics(elemId, id);
    }

    @Override
    protected final boolean onKeyword(String key, ScoreLayoutBase p, RunSource run) {
        // Case numbers follow the order of KEYS (0 altChunk, 1 del, 2 ins, 3 drawing,
        // 4 AlternateContent), so reordering that list changes which branch runs.
        switch (KEYS.indexOf(key)) {
            case 0:
                AltChunkImporter.importAltChunks(p);
                return true;
            case 1:
                // "del" passes true and "ins" passes false to the same applyRevision call.
                target.applyRevision(p, run, true);
                return true;
            case 2:
                target.applyRevision(p, run, false);
                return true;
            case 3:
                // A DrawingML object (wp:inline or wp:anchor) of the run: the package reader reads it
                // (DrawingAnchorReader); a drawing without a graphic it knows gives no node.
                if (p instanceof ValueSupplier) {
                    // The DrawingML readers insert the shape they read where it stands (it is the
                    // current node while its children are read); only a shape left outside is added.
                    ShapeBase shape = ((ValueSupplier) p).provideValue();
                    if (shape != null && shape.getParentNode() == null) {
                        p.appendNode(shape);
                    }
                } else {
                    p.getFonts().skip();
                }
                return true;
            case 4:
                readAlternateContent(p, run);
                return true;
        }

        return false;
    }

    /**
     * Markup compatibility in a run (mc:AlternateContent): the children of the first Choice are read
     * as run content (Word puts its DrawingML shapes there, Requires="wps" and the like); the other
     * Choices and the Fallback (the VML copy of the same object) are skipped.
     */
    private void readAlternateContent(ScoreLayoutBase p, RunSource run) {
        ElementReader reader = p.getFonts();
        boolean chosen = false;
        while (reader.readChildOf("AlternateContent")) {
            if (!chosen && "Choice".equals(reader.getLocalName())) {
                chosen = true;
                while (reader.readChildOf("Choice")) {
                    if (!tryReadElement(p, run)) {
                        reader.reportImportError();
                    }
                }
            } else {
                reader.skip();
            }
        }
    }

    @Override
    protected final void onElementEnd(ScoreLayoutBase p) {
        BodyElementProcessor.processBlock(p);
    }

    @Override
    protected final Comment createComment(ScoreLayoutBase p, RunSource run) {
        return p.createSlotNode(p.getFonts().getIntAttr("id", 0));
    }
}
