package app.layout2;

import app.core.StringIndexMap2;

/**
 * Handles the "altChunk", "del" and "ins" keywords. Returning false for any other key leaves it to
 * the base handler.
 */
final class AltChunkRevisionHandler extends ElementHandlerBase {
    private static final StringIndexMap2 KEYS = new StringIndexMap2(
            "altChunk",
            "del",
            "ins");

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
        // Case numbers follow the order of KEYS (0 altChunk, 1 del, 2 ins), so reordering that
        // list changes which branch runs.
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
        }

        return false;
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
