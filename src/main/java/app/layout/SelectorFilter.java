/*
 * Tests a criteria rule against an operand. Both transform and transformSimple invert the incoming
 * tokens through the stored context and return one of the shared TRUE or FALSE boolean instances.
 * Strict mode also requires the inverted operand's size to equal the count captured from the rule
 * at construction. withParent makes a copy bound to another context.
 */
package app.layout;

class SelectorFilter implements ImageFilter {
    private final EvalContext colorSpace;
    private final CriteriaCondition rule;
    private final int index;
    private final int limit;
    private final boolean strict;
    private final int expected;

    public SelectorFilter(EvalContext colorSpace, CriteriaCondition rule, int index, int limit, boolean strict) {
        this.colorSpace = colorSpace;
        this.rule = rule;
        this.index = index;
        this.limit = limit;
        this.strict = strict;
        // Captured once, so later strict checks compare against the value the rule reported at
        // construction.
        expected = rule.getKind();
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getIndex() {
        // Always reports index 15, whatever the index passed to the constructor.
        return 15;
    }

    @Override
    public Operand transform(Operand tokens, boolean isValue) {
        // Strict matching needs both the exact size and matchesOperand; otherwise matchesBlank
        // alone decides. The isValue flag is not read.
        if (strict) {
            Operand args = tokens.inverse(colorSpace);
            return args.size() == expected && rule.matchesOperand(args) ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
        } else {
            return rule.matchesBlank(tokens.inverse(colorSpace)) ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
        }
    }

    @Override
    public void setHidden(boolean hidden) {
    }

    @Override
    public Operand transformSimple(Operand tokens) {
        if (strict) {
            Operand args = tokens.inverse(colorSpace);
            return args.size() == expected && rule.matchesOperand(args) ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
        } else {
            return rule.matchesBlank(tokens.inverse(colorSpace)) ? BooleanValue.TRUE_INSTANCE : BooleanValue.FALSE_INSTANCE;
        }
    }

    @Override
    public ChartElement withParent(EvalContext ctx) {
        // A null context keeps the current one; index, limit and strict carry over unchanged.
        SelectorFilter page = new SelectorFilter(ctx == null ? colorSpace : ctx, rule, index, limit, strict);
        return page;
    }

    @Override
    public void detachFrom(EvalContext parent) {
    }
}
