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

    final void apply(ValueList w, TableRow fb1) {

        w.getCount();

        CssValue p = w.first();

        fb1.getHelper().setFlag(p.isEqualTo(CssValue.AUTO));
    }
}
