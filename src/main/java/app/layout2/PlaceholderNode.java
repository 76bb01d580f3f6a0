package app.layout2;

/**
 * The CSS attribute presence selector [name]: matches an element that has the attribute, with
 * any value.
 */
final class PlaceholderNode extends AttributeSelector {
    PlaceholderNode(KeyProvider namespace, String name) {
        super(namespace, name, "", "");
    }

    @Override
    final boolean matches(NamedNode e, int currentPos) {
        // An attribute in a namespace of its own (not none, not any) never matches.
        if (getNamespace().isDefined() && !getNamespace().isAny()) {
            return false;
        }
        return e.format(getAttrName()) != null;
    }
}
