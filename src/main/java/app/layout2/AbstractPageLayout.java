/*
 * A one-child span whose tag code is fixed at construction and whose height is the parent span's
 * layout height, capped at 13050.
 */
package app.layout2;

abstract class AbstractPageLayout extends Span {
    private int pageWidth;

    AbstractPageLayout(int i) {
        this.pageWidth = i;
    }

    @Override // app.layout2.Span
    final int getTagCode() {
        return this.pageWidth;
    }

    @Override // app.layout2.Span
    final int getLayoutHeight() {
        getParentSpan().getLayoutHeight();
        return Math.min(getParentSpan().getLayoutHeight(), 13050);
    }

    @Override // app.layout2.Span
    final int getHeight() {
        return getLayoutHeight();
    }

    @Override // app.layout2.Span
    final int getY() {
        // Integer math: a height of 1000 gives 820, so an inner offset of 900 places the span at
        // 80, and any offset below 820 gives 0.
        int layoutHeight = getLayoutHeight() * 82;
        layoutHeight /= 100;
        return Math.max(0, ((LayoutRun) getParent()).getInnerOffset() - layoutHeight);
    }

    /**
     * The line that holds this mark, or null before it is placed.
     */
    final CompositeLayoutEntity getParentLayout() {
        return getParent();
    }

    @Override // app.layout2.Span
    final int getChildCount() {
        return 1;
    }
}
