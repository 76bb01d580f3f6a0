/*
 * Implements Tag with a constructor that ignores all three arguments.
 */
package app.layout2;

final class LayoutHolder implements Tag
{
    LayoutHolder(final int x, final boolean y, final EventHandler z) {
    }
}
