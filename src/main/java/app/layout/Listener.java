package app.layout;

/**
 * One condition of a conditional style as an ODF style:map gives it (ConditionSet collects them per
 * cell style, WorkbookContext.addHandler): its type (0 a cell-content condition such as
 * "cell-content-is-between(1,5)", parsed by ConditionSet.parseCondition; 1 a formula that is true
 * for the cells the style applies to), the condition text and the name of the style applied when
 * the condition holds.
 */
class Listener {
    /** 0 a cell-content condition, 1 a formula condition. */
    int type;

    /** The condition text (a cell-content condition or the formula). */
    String value;

    /** The name of the style applied when the condition holds (apply-style-name). */
    String styleName;

    /** Whether other states the same condition with the same style. */
    boolean isSameAs(Listener other) {
        return other != null && this.type == other.type && StringUtil.areEqual(this.value, other.value)
                && StringUtil.areEqual(this.styleName, other.styleName);
    }
}
