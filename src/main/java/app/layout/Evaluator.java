/*
 * Abstract drawing hooks for subclasses: move, sized rectangle, region fill with ink, shape
 * stroke.
 */
package app.layout;


public abstract class Evaluator {
    abstract void moveTo(float x, float y);
    
    abstract void drawRect(int x, int y, int sz);

    abstract void fillRegion(SheetContext renderer, ByteBuffer2 ink, Rect3 bounds);

    abstract void strokeShape(Frame shape);
}
