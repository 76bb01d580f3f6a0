/*
 * Abstract node type that can apply itself to a stroke style and reports a depth and a parent.
 */
package app.layout2;

import app.core.StrokeStyle;

abstract class NodeTemplate
{
    abstract void apply(StrokeStyle style);

    abstract int depth();

    abstract NodeTemplate parent();
}
