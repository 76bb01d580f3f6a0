/*
 * Reads font properties from the layout input and stores them as this section's properties.
 */
package app.core;

/**
 * Section specific writer.
 */
final class SectionBuilder 
    extends LayoutBase {

    @Override
    protected final void buildContent() {
        FontProperties sectionContext = new FontProperties(false);
        sectionContext.readFromStream(getInput());
        setProperties(sectionContext);
    }
}
