package app.core;

import android.graphics.Canvas;

/**
 * Something pages and shapes can be drawn on through a platform canvas.
 */
public interface GraphicsTarget {
    Canvas getCanvas();
}
