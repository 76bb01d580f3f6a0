/*
 * Places an incoming operand on the left side of a CompositePath whose right side is held fixed.
 * The result is either evaluated or returned as a path. The constructor keeps the original right
 * operand as baseValue and then replaces the right side with the supplied logic operand. On the
 * first call that reaches evaluation, that right side is replaced once by its inverse. detachFrom
 * restores baseValue and rearms the inversion, so the inversion happens once per attachment.
 */
package app.layout;

class ChainedEvaluator extends ScopedElement implements ImageFilter {
    private final CompositePath evaluator;
    private final Operand baseValue;
    private boolean firstCall;

    public ChainedEvaluator(EvalContext parent, CompositePath evaluator, int n, int m, Operand logic) {
        super(parent, n, m);
        this.baseValue = evaluator.getRight();
        this.evaluator = evaluator.copy();
        this.evaluator.setLeft(EmptyValue3.INSTANCE);
        this.evaluator.setRight(logic);
        this.firstCall = true;
    }

    @Override
    public Operand transform(Operand args, boolean hasCompound) {
        // When hasCompound is true, a set flag ends the call with null; otherwise evaluation
        // proceeds below.
        if (hasCompound) {
            if (args.checkFlag(this.context, true)) {
                return null;
            }
        } else if (this.active && args.checkFlag(this.context, true)) {
            CompositePath evaluator = this.evaluator.copy();
            evaluator.setLeft(args);
            evaluator.setRight(this.evaluator.getRight());
            return evaluator;
        }

        // firstCall guards the one-time inversion, because inverting again would undo it.
        if (this.firstCall) {
            this.firstCall = false;
            this.evaluator.setRight(this.evaluator.getRight().inverse(this.context));
        }

        this.evaluator.setLeft(args);
        // The cache is cleared each time a new left side is set, before evaluation.
        this.evaluator.clearCache(false);
        Operand result = this.evaluator.evaluate(this.context);
        // Any numeric zero result is replaced by the shared NumberValue2.ZERO.
        if (result.isNumber() && ((NumberValue2) result).isZero()) {
            result = NumberValue2.ZERO;
        }

        return result;
    }

    @Override
    public Operand transformSimple(Operand args) {
        if (this.active) {
            CompositePath evaluator = this.evaluator.copy();
            evaluator.setLeft(args);
            evaluator.setRight(this.evaluator.getRight());
            return evaluator;
        } else {
            // This applies the same one-time inversion as transform but returns the shared
            // evaluator itself rather than a copy.
            if (this.firstCall) {
                this.firstCall = false;
                this.evaluator.setRight(this.evaluator.getRight().inverse(this.context));
            }

            this.evaluator.setLeft(args);
            this.evaluator.clearCache(false);
            return this.evaluator;
        }
    }

    @Override
    public ChartElement withParent(EvalContext context) {
        // The new instance receives the current right side, which may already be inverted, and its
        // constructor stores that as its own baseValue.
        return new ChainedEvaluator(context != null ? context : this.context, this.evaluator, this.first, this.last, this.evaluator.getRight());
    }

    @Override
    public void detachFrom(EvalContext context) {
        super.detachFrom(context);
        // baseValue is null only when the wrapped path had no right side, and then nothing is
        // restored.
        if (this.baseValue != null) {
            this.evaluator.setRight(this.baseValue);
            this.firstCall = true;
        }

    }
}
