/*
 * Implements the :root selector, registered as "root", matching only nodes whose tag is exactly
 * "html", whatever their index.
 */
package app.layout2;

final class RootSelector extends SpacingBase {

    @Override
    protected final String getName() {
        return "root";
    }

    @Override
    final String toSelectorText() {
        return ":root";
    }

    @Override
    final boolean matches(NamedNode layout, final int index) {
        return "html".equals(layout.getTag());
    }
}
