/*
 * A page layout fragment whose cached width follows its parent layout. Copies are made with
 * copyLayoutTo.
 */
package app.layout2;

final class MtFragment extends AbstractPageLayout {

    @Override
    final Span getParentSpanCopy() {
        MtFragment layout = new MtFragment();
        copyLayoutTo(layout);
        return layout;
    }

    MtFragment() {
        super(9245);
    }

    @Override
    final int getCachedWidth() {
        // The width is 0 when there is no parent layout.
        return getParentLayout() != null ?
            getParentLayout().getWidth() :
            0;
    }
}
