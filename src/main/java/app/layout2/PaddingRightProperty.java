package app.layout2;


final class PaddingRightProperty extends NumericProperty
{
    PaddingRightProperty()
    {
        super("padding-right");
    }

    /**
     * Only the first value of the part is used, and nothing is written when readValue fails. The
     * parsed value goes to setRightPadding.
     */
    @Override
    final void visitText(ValueList part, SettingsAccessor entries)
    {
        part.getCount();
        CssValue value = part.first();
        MutableDouble _mut = new MutableDouble(0.0D);
        boolean flag2 = readValue(value, _mut);
        double val1 = _mut.get();
        if (flag2)
        {
            entries.setRightPadding(val1);
        }

    }

    @Override
    final void visitSection(ValueList part, DocumentContext3 context)
    {
        part.getCount();
        CssValue value = part.first();
        MutableDouble _mut = new MutableDouble(0.0D);
        boolean flag2 = NumericProperty.readValue(value, _mut);
        double val1 = _mut.get();
        if (flag2)
        {
            context.setPaddingRight(val1);
        }
    }
}
