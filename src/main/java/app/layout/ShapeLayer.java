package app.layout;

/**
 * One entry of a chart style (ShapeStore holds one per chart element kind: chart area, plot area,
 * axis, title, data point ...): the theme references the element's look is taken from -- line,
 * fill, effect and font -- each null until the style sets it.
 */
class ShapeLayer {
    /** The chart the style belongs to. */
    final ChartModel context;

    /** The theme line style reference (a:lnRef). */
    ThemeFontRef lineRef;

    /** The theme fill style reference (a:fillRef). */
    ThemeFontRef fillRef;

    /** The theme effect style reference (a:effectRef). */
    ThemeFontRef effectRef;

    /** The theme font reference (a:fontRef: "major" or "minor"). */
    ThemeFontRef fontRef;

    ShapeLayer(ChartModel context) {
        this.context = context;
    }

    /**
     * Takes over every reference source sets; references source leaves unset stay as they are
     * here. The copies are new objects, so later edits of source do not reach this entry.
     */
    void merge(ShapeLayer source, ReferenceMapper mapper) {
        if (source == null) {
            return;
        }
        this.lineRef = mergeRef(this.lineRef, source.lineRef);
        this.fillRef = mergeRef(this.fillRef, source.fillRef);
        this.effectRef = mergeRef(this.effectRef, source.effectRef);
        this.fontRef = mergeRef(this.fontRef, source.fontRef);
    }

    private static ThemeFontRef mergeRef(ThemeFontRef target, ThemeFontRef source) {
        if (source == null) {
            return target;
        }
        ThemeFontRef result = target != null ? target : new ThemeFontRef(source.key);
        result.copyFrom(source);
        return result;
    }
}
