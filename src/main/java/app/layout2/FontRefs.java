/*
 * Holds three ElementContext references, each with a getter and a setter and no other logic; each
 * stays null until it is set.
 */
package app.layout2;

final class FontRefs {
    private ElementContext first;

    private ElementContext second;

    private ElementContext third;

    final void setThird(final ElementContext value) {
        third = value;
    }

    final void setSecond(final ElementContext value) {
        second = value;
    }

    final ElementContext getThird() {
        return third;
    }

    final ElementContext getSecond() {
        return second;
    }

    final ElementContext getFirst() {
        return first;
    }

    final void setFirst(final ElementContext value) {
        first = value;
    }
}
