package app.layout;

/**
 * The set of sheets a render or export covers (RenderSettings' sheet selection): either
 * explicit sheet indices (RenderEngine.buildPagesFor selects one sheet, or none for a hidden
 * one), every visible sheet (create(), the render default) or the active sheet
 * (createDefault(), which the image writers set). select turns it into the sheet indices of a
 * workbook.
 */
final class ParagraphFormat {
    /** Explicit indices. */
    private static final int INDICES = 0;
    /** Every visible sheet. */
    private static final int VISIBLE = 1;
    /** The active sheet. */
    private static final int ACTIVE = 2;

    private final int mode;
    private final int[] indices;

    /** The sheets at the given indices, in that order; indices outside the workbook are skipped. */
    ParagraphFormat(int[] indices) {
        this(INDICES, indices == null ? new int[0] : indices.clone());
    }

    private ParagraphFormat(int mode, int[] indices) {
        this.mode = mode;
        this.indices = indices;
    }

    /** Every visible sheet. */
    static ParagraphFormat create() {
        return new ParagraphFormat(VISIBLE, null);
    }

    /** The workbook's active sheet. */
    static ParagraphFormat createDefault() {
        return new ParagraphFormat(ACTIVE, null);
    }

    /** The indices of the selected sheets of sheets, in sheet order for VISIBLE. */
    IntStack select(Workbook2 sheets) {
        IntStack result = new IntStack();
        int count = sheets.getCount();
        switch (mode) {
            case VISIBLE:
                for (int i = 0; i < count; i++) {
                    if (sheets.get(i).isVisible()) {
                        result.push(i);
                    }
                }
                break;
            case ACTIVE: {
                int active = sheets.getActiveIndex();
                if (active >= 0 && active < count) {
                    result.push(active);
                }
                break;
            }
            default:
                for (int index : indices) {
                    if (index >= 0 && index < count) {
                        result.push(index);
                    }
                }
        }
        return result;
    }
}
