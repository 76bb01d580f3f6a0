package app.layout2;

/**
 * This is a shape that has both line and fill style info.
 */
interface ShapeStyleSource
{
    NodeRange getLine();

    AbstractEncoding getFill();
}
