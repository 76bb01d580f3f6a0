/*
 * A span whose tag code is fixed at construction and returned unchanged.
 */
package app.layout2;

abstract class TypedRun extends Span {
    private int tagCode;

    TypedRun(int i) {
        this.tagCode = i;
    }

    @Override
    int getTagCode() {
        return this.tagCode;
    }
}
