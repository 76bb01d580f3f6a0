/*
 * StyleNode2 whose default and parent styles are both ComputedStyle.DEFAULT. Its frame and depth
 * are fixed at construction: createFrame returns the given wrapper and getDepth returns index3.
 */
package app.layout2;

    final class ZeroInsetLayout extends StyleNode2 {
        private int index3;
        private ContentValue wrapper;
        /**
         * Both values are kept as given and never reassigned.
         */
        ZeroInsetLayout(ViewState viewState, ComputedStyle style, int index3, ContentValue wrapper) {
            super(viewState, style);
            this.index3 = index3;
            this.wrapper = wrapper;
        }

        @Override
        final ComputedStyle createDefaultStyle() {
            return ComputedStyle.DEFAULT;
        }

        @Override
        final ContentValue createFrame() {
            return wrapper;
        }

        @Override
        final int getDepth() {
            return index3;
        }

        @Override
        final ComputedStyle getParentStyle() {
            return ComputedStyle.DEFAULT;
        }
    }
