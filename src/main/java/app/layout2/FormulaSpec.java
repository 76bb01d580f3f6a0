package app.layout2;

/**
 * One guide formula of a VML or binary drawing shape: an operation code and three operands. An
 * operand is either a plain value or, when its flag bit is set (32 for the first, 64 for the
 * second, 128 for the third), a reference to an adjust value or to an earlier formula.
 */
final class FormulaSpec {
    int operation;
    int firstOperand;
    int secondOperand;
    int thirdOperand;
    int flags;

    final boolean isFirstReference() {
        return (this.flags & 32) != 0;
    }

    final boolean isSecondReference() {
        return (this.flags & 64) != 0;
    }

    final boolean isThirdReference() {
        return (this.flags & 128) != 0;
    }
}
