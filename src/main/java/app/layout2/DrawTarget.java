package app.layout2;

import app.core.Color2;

/**
 * Drawing surface exposing paint source, matrix, clip bounds, cursor position, scale, depth,
 * level, offset, pixel size and image data.
 */
interface DrawTarget {
    Color2 getPaintSource();

    void setMatrix(Color2 color2);

    int getClipRegion();

    void setEnabled(boolean enabled);

    double getScaleX();

    void setScaleX(double scaleX);

    double getScaleY();

    void setDepth(int depth);

    void setLevel(int level);

    void setOffset(int offset);

    int getClipBottom();

    Color2 getMatrix();

    byte[] getImageData();

    int getCursorY();

    boolean isEnabled();

    int getPixelHeight();

    int getCursorX();

    int getClipHeight();

    int getClipLeft();

    int getClipTop();

    int getClipRight();

    int getClipWidth();

    int getPixelWidth();
}
