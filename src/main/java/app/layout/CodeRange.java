package app.layout;

/**
 * A range of codes from min up to a maximum, with the default taken when none is given; the
 * array form holds one maximum and one default per variant. A plain range carries no tag: its
 * code and group are 0 and hasTag is false (ByteTagged adds the tag byte).
 */
class CodeRange {
    final int min;
    final int[] maxs;
    final int[] defs;

    CodeRange(int min, int max, int def) {
        this(min, new int[] {max}, new int[] {def});
    }

    CodeRange(int min, int[] maxs, int[] defs) {
        this.min = min;
        this.maxs = maxs;
        this.defs = defs;
    }

    int getCode() {
        return 0;
    }

    int getGroup() {
        return 0;
    }

    boolean hasTag() {
        return false;
    }
}
