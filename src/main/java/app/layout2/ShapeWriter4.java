/*
 * Sends the inherited getRenderer() value to an ElementSerializer for writing.
 */
package app.layout2;

final class ShapeWriter4 extends RenderContext6
{

    final void writeTo(ElementSerializer serializer)
    {
        serializer.write(getRenderer());
    }

}
