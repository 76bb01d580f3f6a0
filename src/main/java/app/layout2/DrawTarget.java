package app.layout2;

import app.core.Color2;

/**
 * Line format of a shape or chart part: colours, enabled flag, width, dash style, arrow heads
 * and the other numbered line values, with the picture data of a pattern or texture line.
 */
interface DrawTarget {
    Color2 getPaintSource();

    void setMatrix(Color2 color2);

    int getCapacity();

    void setEnabled(boolean enabled);

    double getOpacity();

    void setScaleX(double scaleX);

    double getScale();

    void setWidth(int width);

    void setStride(int stride);

    void setOffset(int offset);

    int getCount();

    Color2 getMatrix();

    byte[] getBytes();

    int getEnd();

    boolean isEnabled();

    int getHeight();

    int getIndex();

    int getLength();

    int getOffset();

    int getSize();

    int getStart();

    int getStride();

    int getWidth();
}
