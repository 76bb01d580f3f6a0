/*
 * Matches an element only when the selector's namespace is undefined or the wildcard, and the
 * element formats a non-null value for the attribute name.
 */
package app.layout2;

final class BlockBase extends AttributeSelector {
    BlockBase(KeyProvider rule, String name) {
        super(rule, name, null, null);
    }

    @Override
    final boolean matches(NamedNode element, int length) {
        if (getNamespace().isDefined() && !getNamespace().isAny()) {
            return false;
        }
        return element.format(getAttrName()) != null;
    }
}
