/*
 * Pairs an array of code points with an array of layout records. Text is rebuilt from the code
 * points and weightedSum totals the records, while size counts code points, not records.
 */
package app.layout2;

import app.core.CharUtils;
import app.core.StringBuilders;

public class CodeRun {

    private int[] codes;
    private LayoutRecord[] parts;

    public CodeRun(int[] codes, LayoutRecord[] parts) {
        this.codes = codes;
        this.parts = parts;
    }

    /**
     * Appends every run's code points in order through appendIfNotNull; the run count is only a
     * capacity hint, so the builder may still grow.
     */
    public static String encodeAll(CodeRun[] runs) {
        StringBuilder builder = new StringBuilder(runs.length);

        for (CodeRun run : runs) {
            int[] codes = run.getCodes();

            for (int code : codes) {
                StringBuilders.appendIfNotNull(builder, CharUtils.codePointToString(code));
            }
        }

        return builder.toString();
    }

    /**
     * Both arrays are new and each record is replaced by its own copy, so changing the copy's
     * arrays leaves this run as it was.
     */
    public CodeRun copy() {
        int[] codes = new int[getCodes().length];
        LayoutRecord[] parts = new LayoutRecord[getParts().length];

        System.arraycopy(getCodes(), 0, codes, 0, getCodes().length);

        for (int i = 0; i < getParts().length; i++) {
            parts[i] = getParts()[i].copy();
        }

        return new CodeRun(codes, parts);
    }

    public int[] getCodes() {
        return codes;
    }

    public int size() {
        return getCodes().length;
    }

    public LayoutRecord[] getParts() {
        return parts;
    }

    public String toText() {
        return encodeAll(new CodeRun[]{this});
    }

    /**
     * Adds up each record's scale result for the same orientation and reserved amount; an empty
     * record array gives 0.
     */
    public float weightedSum(int orientation, float scaledReserved) {
        float sum = 0;

        for (LayoutRecord part : getParts()) {
            sum += part.scale(orientation, scaledReserved);
        }

        return sum;
    }
}
