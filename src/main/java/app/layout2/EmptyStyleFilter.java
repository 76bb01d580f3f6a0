/*
 * Attribute mapper whose applyStyle adds nothing, so the property map is left unchanged.
 */
package app.layout2;

final class EmptyStyleFilter extends AttributeMapper{
    @Override
    protected final void applyStyle(final NamedNode namedNode, final PropertyMap2 propertyMap2) {
    }
}
