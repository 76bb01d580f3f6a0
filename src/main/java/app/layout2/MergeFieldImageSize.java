package app.layout2;

/**
 * One size of a mail merge image field, as written in "image(width unit; height unit)": a number
 * with the unit "pt", "%" or none. A size with no number leaves the image's own size.
 */
final class MergeFieldImageSize {
    static final int UNIT_NONE = 0;
    static final int UNIT_POINTS = 1;
    static final int UNIT_PERCENT = 2;

    private double value;
    private int unit;
    private boolean specified;

    MergeFieldImageSize() {
    }

    private MergeFieldImageSize(double value, int unit) {
        this.value = value;
        this.unit = unit;
        this.specified = true;
    }

    /**
     * Reads a number and its unit ("pt", "%" or ""). Null when the number cannot be read, is
     * negative or the unit is unknown.
     */
    static MergeFieldImageSize parse(String number, String unitText) {
        double parsed;
        try {
            parsed = Double.parseDouble(number.trim());
        } catch (NumberFormatException | NullPointerException ex) {
            return null;
        }
        if (Double.isNaN(parsed) || Double.isInfinite(parsed) || parsed < 0) {
            return null;
        }
        String u = unitText == null ? "" : unitText.trim();
        if (u.isEmpty()) {
            return new MergeFieldImageSize(parsed, UNIT_NONE);
        } else if ("pt".equals(u)) {
            return new MergeFieldImageSize(parsed, UNIT_POINTS);
        } else if ("%".equals(u)) {
            return new MergeFieldImageSize(parsed, UNIT_PERCENT);
        }
        return null;
    }

    /** True when the size is given, so the image is resized. */
    static boolean isValid(MergeFieldImageSize size) {
        return size != null && size.specified;
    }

    /**
     * The size in points: a percentage scales the image's own size, a number without unit counts
     * as points, and an unspecified size keeps the image's own size.
     */
    static double resolveDimension(MergeFieldImageSize size, double ownInches) {
        double own = ownInches * 72.0;
        if (!isValid(size)) {
            return own;
        }
        return size.unit == UNIT_PERCENT ? own * size.value / 100.0 : size.value;
    }

    final MergeFieldImageSize copy() {
        MergeFieldImageSize c = new MergeFieldImageSize();
        c.value = this.value;
        c.unit = this.unit;
        c.specified = this.specified;
        return c;
    }

    final double getValue() {
        return this.value;
    }

    final int getUnit() {
        return this.unit;
    }
}
