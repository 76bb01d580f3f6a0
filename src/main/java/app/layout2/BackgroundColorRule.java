package app.layout2;

final class BackgroundColorRule extends AttributeBase {
    BackgroundColorRule() {
        // Defaults to TRANSPARENT. Values must satisfy either the extended matcher or the
        // single-TRANSPARENT matcher.
        super("background-color", false, CssValue.TRANSPARENT, MatcherFactory.allOf(MatcherFactory.EXTENDED, MatcherFactory.single(CssValue.TRANSPARENT)));
    }

    /**
     * Only values of type 2 are cast to ColorValue and applied. Any other value leaves the
     * descriptor unchanged.
     */
    private static void applyColor(CssValue background, BorderDescriptor descriptor) {
        if (background.getType() == 2) {
            descriptor.setTexture(0);
            descriptor.setBackgroundColor(((ColorValue) background).getColor());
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
            evaluator.setBackgroundColor((((ColorValue) background).getColor()).getArgb());
        }

    }

    @Override
    final void visitFrame(ValueList valueList, ChartPart chartElement) {
        valueList.getCount();
        CssValue background = valueList.first();
        if (background.getType() == 2) {
            chartElement.setFillColor(((ColorValue) background).getColor().getArgb());
        }

    }

    @Override
    final void visitSection(ValueList valueList, DocumentContext3 context) {
        valueList.getCount();
        CssValue background = valueList.first();
        BorderDescriptor descriptor = new BorderDescriptor();
        applyColor(background, descriptor);
        // A non-colour value leaves a fresh (empty) descriptor, so rows change only when a colour
        // was set.
        if (!descriptor.isEmpty()) {
            for (LayoutNode section : context.getRows()) {
                section.getData().setProperty(4330, descriptor.copy());
                // Elements with their own property 3170 keep their background.
                for (PropertyElement element : section.getChildNodes()) {
                    if (!element.getProperties().containsKey(3170)) {
                        // Each element gets its own copy of the shading.
                        element.getProperties().setGeometry(descriptor.copy());
                    }
                }
            }
        }

    }
}
