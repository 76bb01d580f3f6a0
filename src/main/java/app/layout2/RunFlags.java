package app.layout2;

/**
 * Reads the on/off run properties of a run (bold 60, italic 70, right-to-left 265 and the like)
 * as a plain boolean, after the run's styles are taken into account.
 */
final class RunFlags {
    private RunFlags() {
    }

    /**
     * True when the run's resolved value for the key is on. A key set nowhere is off.
     */
    static boolean hasFlag(TextRunBase2 run, int key) {
        Object value = run.getInheritedRunAttr(key);
        return value == BoolExpr.TRUE || Boolean.TRUE.equals(value);
    }
}
