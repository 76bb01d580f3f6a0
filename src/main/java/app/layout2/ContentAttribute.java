package app.layout2;


/**
 * The "content" property, whose initial value is normal.
 */
final class ContentAttribute extends Extension
{
    ContentAttribute() {
        super("content", false, new ValueList(new CssValueList(new CssValue[] { CssValue.NORMAL })));
    }
    
    @Override
    protected final ValueList parseValue(final CssValueList list, final boolean b) {
        return new ValueList(list);
    }
    
    /**
     * On a pseudo-element, a lone "normal" computes to "none" and any other value is kept. On any
     * other element the result is always "normal", whatever was declared.
     */
    @Override
    final ValueList wrap(final ValueList value, final ConnectorSpec context) {
        if (context.isPseudoElement()) {
            return (value.getCount() == 1 && value.get(0).isEqualTo(CssValue.NORMAL)) ? new ValueList(new CssValueList(new CssValue[] { CssValue.NONE })) : value;
        }
        return new ValueList(new CssValueList(new CssValue[] { CssValue.NORMAL }));
    }
    
    @Override
    final Declaration match(final CssValueList list, final int n, final boolean b, final boolean b2, final Cursor2 cursor2) {
        cursor2.setValue(0);
        return null;
    }
}
