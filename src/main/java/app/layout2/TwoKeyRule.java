/*
 * A rule bound to two property names that must be non-empty and lowercase. It exposes those names
 * as two lazily built source handles and wraps the first value of each declared property into a
 * pair.
 */
package app.layout2;

import app.core.StringUtils3;

abstract class TwoKeyRule extends IndexedElement {
    private String firstKey;
    private String secondKey;
    private SourceHandle[] keyTokens;

    protected TwoKeyRule(String areaName, String firstKey, String secondKey) {
        super(areaName, false);
        StringUtils3.isNotEmpty(firstKey);
        StringUtils3.isNotEmpty(secondKey);
        StringUtils3.hasNoUpperCase(firstKey);
        StringUtils3.hasNoUpperCase(secondKey);
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override
    protected final SourceHandle[] getRules() {
        // The array is built on the first call and cached, so later calls return the same array.
        return this.keyTokens != null?this.keyTokens:(this.keyTokens = new SourceHandle[]{new SourceHandle(this.firstKey, false), new SourceHandle(this.secondKey, false)});
    }

    @Override
    protected final ValueList createWrapper(ComputedStyle cssValue) {
        Declaration rule1 = cssValue.getProperty(this.firstKey);
        Declaration rule2 = cssValue.getProperty(this.secondKey);
        // A missing declaration gives null for its side of the pair instead of failing.
        return new PairedValueList(rule1 != null?rule1.getValue().first():null, rule2 != null?rule2.getValue().first():null);
    }
}
