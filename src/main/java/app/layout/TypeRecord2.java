package app.layout;

class TypeRecord2 extends ShapeNode {
    int variant = 1;

    TypeRecord2(Context2 ctx, Token token, Section2 section) {
        super(ctx, token, 0);
        this.variant = this.variantOf(section.getType());
    }

    /** The font of the text the inline object stands in (its run's font; the default font when it applies to the whole text). */
    TextRun getRun() {
        return this.token != null ? this.token.getRun() : new TextRun(this.context, null, false);
    }

    /**
     * Any type other than 257 or 259 maps to 1, the same as the field default.
     */
    private int variantOf(int type) {
        switch (type) {
            case 257:
                return 0x02;
            case 259:
                return 0x03;
            default:
                return 0x01;
        }
    }
}
