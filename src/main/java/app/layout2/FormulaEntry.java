/*
 * Holds a named formula together with an enabled flag and produces independent copies of it.
 */
package app.layout2;

final class FormulaEntry implements Cloneable {
    private String name;
    private boolean enabled;
    private NamedCloneable formula;

    FormulaEntry(String name, NamedCloneable formula, boolean enabled) {
        this.name = name;
        this.formula = formula;
        this.enabled = enabled;
    }

    private Object cloneOrThrow() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final String getName() {
        return this.name;
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    final NamedCloneable getFormula() {
        return this.formula;
    }

    /**
     * clone makes a shallow copy that shares name and flag, and the formula is then replaced by
     * its own copy so that edits cannot reach the original. A null formula stays null, and the
     * checked clone exception is rethrown unchecked.
     */
    final FormulaEntry deepCopy() {
        FormulaEntry filter = (FormulaEntry) cloneOrThrow();
        if (this.formula != null) {
            filter.formula = this.formula.copy();
        }
        return filter;
    }
}
