/*
 * Declares only getters: a float ratio, a byte kind, an alignment flag, a count and a size.
 */
package app.layout2;

interface LayoutFigures {
    float getRatio();

    byte getKind();

    boolean isAligned();

    int getCount();

    int getSize();
}
