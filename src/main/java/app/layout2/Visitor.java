/*
 * A pair of hooks, before and after, each given an ObjectLayout and a Painter.
 */
package app.layout2;

interface Visitor
{
    void before(ObjectLayout layout, Painter painter);

    void after(ObjectLayout layout, Painter painter);
}
