package app.layout;

/**
 * The frame of a formula being evaluated with local names (LET, LAMBDA): how many operand-stack
 * and local slots it uses, and where its slots start in the evaluation's stack and locals (so a
 * slot index is the current top minus the base).
 */
class FrameDefinition {

    private final int stackSize;

    private final int localsSize;

    /** Position of the frame's first operand-stack slot. */
    int stackBase;

    /** Position of the frame's first local slot. */
    int localsBase;

    FrameDefinition(int stackSize, int localsSize) {
        this.stackSize = stackSize;
        this.localsSize = localsSize;
    }

    int getStackSize() {
        return this.stackSize;
    }

    int getLocalsSize() {
        return this.localsSize;
    }
}
