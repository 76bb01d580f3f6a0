/*
 * Defines the CSS content property with initial value normal. wrap keeps a value only on
 * pseudo-elements, where a lone normal becomes none, and gives normal for every other element.
 */
package app.layout2;


final class ContentAttribute extends Extension
{
    ContentAttribute() {
        super("content", false, new ValueList(new CssValueList(new CssValue[] { CssValue.NORMAL })));
    }
    
    @Override
    protected final ValueList parseValue(final CssValueList list, final boolean b) {
        return new ValueList(list);
    }
    
    @Override
    final ValueList wrap(final ValueList value, final ConnectorSpec context) {
        if (context.isPseudoElement()) {
            return (value.getCount() == 1 && value.get(0).isEqualTo(CssValue.NORMAL)) ? new ValueList(new CssValueList(new CssValue[] { CssValue.NONE })) : value;
        }
        return new ValueList(new CssValueList(new CssValue[] { CssValue.NORMAL }));
    }
    
    @Override
    final Declaration match(final CssValueList values, final int index, final boolean important, final boolean lenient, final Cursor2 consumed) {
        // Reports zero values consumed and returns no declaration, so this matcher takes nothing
        // from the list.
        consumed.setValue(0);
        return null;
    }
}
