package app.layout2;

final class NamedPathFactory extends AbstractNamed
{
    NamedPathFactory(String definitionName)
    {
        super(definitionName, false);
    }

    /**
     * Wraps initial in a ValueList under this factory's name, and passes immutable to NamedItem.
     */
    @Override
    final StyleSheet build(CssValueList initial, boolean immutable, boolean parsing)
    {
        ValueList a = new ValueList(initial);
        return new StyleSheet(new NamedItem(this.getName(), a, immutable));
    }
}
