package app.layout;

/**
 * One guide formula of a preset shape: the command word (the operation in its low bits, and
 * flags saying which parameters refer to adjust values or other guides) and its three
 * parameters.
 */
class GuideFormula {

    final int command;

    final int param1;

    final int param2;

    final int param3;

    GuideFormula(int command, int param1, int param2, int param3) {
        this.command = command;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }
}
