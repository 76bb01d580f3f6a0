/*
 * Holds a fixed name and enabled flag for subclasses, which supply build to turn a CssValueList
 * into a ComputedStyle; every other hook defaults to doing nothing.
 */
package app.layout2;

import app.core.StringUtils3;

abstract class AbstractNamed {
    private String name;
    private boolean enabled;

    protected AbstractNamed(String value, boolean isEnabled) {
        StringUtils3.isNotEmpty(value);
        StringUtils3.hasNoUpperCase(value);
        this.name = value;
        this.enabled = isEnabled;
    }

    final String getName() {
        return this.name;
    }

    /**
     * Wraps the one value in a single-element list and calls build with both flags false.
     */
    final ComputedStyle buildFor(CssValue value) {
        CssValueList list = new CssValueList(new CssValue[] { value });
        return this.build(list, false, false);
    }

    /**
     * Returns the given list unchanged unless a subclass overrides it.
     */
    ValueList wrap(ValueList part, ConnectorSpec connector) {
        return part;
    }

    abstract ComputedStyle build(CssValueList list, boolean first, boolean second);

    void visitFrame(ValueList part, ChartPart frame) {
    }

    void visitText(ValueList part, SettingsAccessor settings) {
    }

    void visitStyle(ValueList part, Document document) {
    }

    void visitPicture(ValueList part, PageSettings pageSettings) {
    }

    void visitField(ValueList part, LayoutNode node) {
    }

    void visitParagraph(ValueList part, ChartPart frame) {
    }

    void visitSection(ValueList part, DocumentContext3 context) {
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Null means there is no fallback list.
     */
    ValueList getFallback() {
        return null;
    }
}
