package app.layout2;

import app.core.MathUtil;

/**
 * The margins of a paragraph or list level as CSS writes them (margin-left, margin-top,
 * margin-right, margin-bottom), in points. Paragraph indents are logical (start and end, space
 * before and after) and become physical margins through {@link #withValue(int, boolean)}; margins
 * read from a style become logical through {@link #toLogical(int, boolean)}.
 */
final class IndentState extends EdgeInsets {

    IndentState() {
        super("margin-");
    }

    IndentState(double left, double top, double right, double bottom) {
        super("margin-", left, top, right, bottom);
    }

    /**
     * The margins the style gives; a margin the style leaves undefined stays not given.
     */
    IndentState(CssStyleSheet2 style) {
        this();
        ComputedStyle computed = style.build();
        double value = computed.getLength("margin-left");
        if (!MathUtil.isUndefined(value)) {
            this.setLeft(value);
        }
        value = computed.getLength("margin-top");
        if (!MathUtil.isUndefined(value)) {
            this.setTop(value);
        }
        value = computed.getLength("margin-right");
        if (!MathUtil.isUndefined(value)) {
            this.setRight(value);
        }
        value = computed.getLength("margin-bottom");
        if (!MathUtil.isUndefined(value)) {
            this.setBottom(value);
        }
    }

    private IndentState(IndentState source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new IndentState(this);
    }

    @Override
    IndentState withValue(int writingMode, boolean rtl) {
        return (IndentState) super.withValue(writingMode, rtl);
    }

    @Override
    IndentState toLogical(int writingMode, boolean rtl) {
        return (IndentState) super.toLogical(writingMode, rtl);
    }
}
