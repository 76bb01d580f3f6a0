/*
 * Lets a layout host take a scale, mode and index and expose its zoomable graphics.
 */
package app.layout;

interface LayoutHost {
    void setScale(float scale);

    void setMode(int mode);

    void setIndex(int index);

    ZoomableView getGraphics();
}
