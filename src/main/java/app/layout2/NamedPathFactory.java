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
    final ComputedStyle build(CssValueList initial, boolean immutable, boolean parsing)
    {
        ValueList a = new ValueList(initial);
        return new ComputedStyle(new NamedItem(this.getName(), a, immutable));
    }
}
