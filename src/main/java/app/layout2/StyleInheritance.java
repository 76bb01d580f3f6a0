package app.layout2;

/**
 * Carries the inherited style properties of a parent node over to a child (CSS inheritance).
 * A property the child does not set is taken from the parent when the property is an inherited
 * one (color, font-size and the like, as the property registry says); a property the child sets
 * to "inherit" takes the parent's declaration.
 */
final class StyleInheritance {

    /**
     * Applies the parent's style to the child's properties in place.
     */
    final void applyTo(PropertyMap2 props, ComputedStyle parentStyle) {
        for (Declaration inherited : parentStyle.getProperties()) {
            String name = inherited.getName();
            Declaration own = props.get(name);
            if (own == null) {
                if (FunctionRegistry.getFunction(name).isEnabled()) {
                    props.addIfAbsent(inherited);
                }
            } else if (own.getValue().getCount() > 0 && own.getValue().isAllMatch()) {
                props.setEntry(inherited);
            }
        }
    }
}
