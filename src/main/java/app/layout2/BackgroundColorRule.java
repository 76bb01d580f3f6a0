package app.layout2;

final class BackgroundColorRule extends AttributeBase {
    BackgroundColorRule() {
        // Defaults to TRANSPARENT. Values must satisfy both the extended matcher and the
        // single-TRANSPARENT matcher.
        super("background-color", false, CssValue.TRANSPARENT, MatcherFactory.allOf(MatcherFactory.EXTENDED, MatcherFactory.single(CssValue.TRANSPARENT)));
    }

    /**
     * Only values of type 2 are cast to ColorValue and applied. Any other value leaves the
     * descriptor unchanged.
     */
    private static void applyColor(CssValue background, BorderDescriptor descriptor) {
        if (background.getType() == 2) {
            descriptor.setType(0);
            descriptor.setColor(((ColorValue) background).getColor());
        }

    }

    @Override
    final void visitText(ValueList valueList, SettingsAccessor settings) {
        valueList.getCount();
        CssValue background = valueList.first();
        BorderDescriptor descriptor = settings.getExtra();
        applyColor(background, descriptor);
    }

    @Override
    final void visitStyle(ValueList valueList, Document evaluator) {
        valueList.getCount();
        CssValue background = valueList.first();
        // Values other than type 2 leave the document background as it is.
        if (background.getType() == 2) {
            evaluator.setBackgroundColor((((ColorValue) background).getColor()).toArgb());
        }

    }

    @Override
    final void visitFrame(ValueList valueList, ChartPart chartElement) {
        valueList.getCount();
        CssValue background = valueList.first();
        if (background.getType() == 2) {
            chartElement.getBackground().setColor(((ColorValue) background).getColor());
        }

    }

    @Override
    final void visitSection(ValueList valueList, DocumentContext3 context) {
        valueList.getCount();
        CssValue background = valueList.first();
        BorderDescriptor descriptor = new BorderDescriptor();
        applyColor(background, descriptor);
        // A non-colour value leaves a fresh descriptor, so sections change only if isEnabled still
        // reports true.
        if (descriptor.isEnabled()) {
            for (Sectioned section : context.getSections()) {
                section.getData().setBackground(descriptor.toFill());
                // Elements with their own property 3170 keep their background.
                for (PropertyElement element : section.getElements()) {
                    if (!element.getProperties().containsKey(3170)) {
                        // Each element gets its own fill from a separate toFill call.
                        element.getProperties().setBackground(descriptor.toFill());
                    }
                }
            }
        }

    }
}
