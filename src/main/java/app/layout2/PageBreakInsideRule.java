package app.layout2;

final class PageBreakInsideRule extends AttributeBase {

    /**
     * Defaults to auto and accepts only avoid or auto. The flag is true for auto and false for
     * avoid.
     */
    PageBreakInsideRule() {

        super("page-break-inside", false,

                CssValue.AUTO, MatcherFactory.anyOf(

                CssValue.AVOID, CssValue.AUTO));
    }

    @Override

    final void visitField(ValueList w, LayoutNode fb1) {

        w.getCount();

        CssValue p = w.first();

        // Row property 4360 (allow the row to break across pages; w:cantSplit negated).
        fb1.getHelper().setCompatFlag(p.isEqualTo(CssValue.AUTO));
    }
}
