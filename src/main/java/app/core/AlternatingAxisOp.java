/*
 * Charstring operator that turns each operand into a line along one axis and switches axis after
 * each operand. The horizontal instance starts along x and the vertical instance starts along y.
 */
package app.core;

final class AlternatingAxisOp extends MinCountPathOp {
    private boolean horizontalFirst;

    private AlternatingAxisOp(boolean horizontalFirst) {
        this.horizontalFirst = horizontalFirst;
    }

    @Override
    protected final int minimumSize() {
        return 0;
    }

    @Override
    public final void process(CharStringInterpreter stack,
        java.util.ArrayList<FixedPoint> arguments) {

        // Without a callback path the operands, which apply has already popped, are dropped and
        // nothing is drawn.
        if (stack.getCallbackState() == null) {
            return;
        }
        boolean alternate = horizontalFirst;
        // Example for horizontal with operands 10, 20, 30: lineTo(10, 0), then lineTo(0, 20), then
        // lineTo(30, 0).
        for (int i = 0; i < arguments.size();) {
            double value = arguments.get(i++).toDouble();
            PathBuilder2 path = stack.getCallbackState();
            if (alternate) {
                path.lineTo(value, 0.0);
            } else {
                path.lineTo(0.0, value);
            }
            alternate = !alternate;
        }
    }

    public static AlternatingAxisOp horizontal = new AlternatingAxisOp(true);
    public static AlternatingAxisOp vertical = new AlternatingAxisOp(false);
}
