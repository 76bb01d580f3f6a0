package app.layout;

import app.core.Color2;

/**
 * The style of a colour stop (ValueItem): its colour, its size (the stop's place or extent) and the
 * workbook colour spec it was read as. ValueItem declared 'implements MarkerStyle', but MarkerStyle
 * is the BIFF chart record of that name, an unrelated class.
 */
interface StopStyle {

    void setColor(Color2 color);

    Color2 getColor();

    ColorSpec getShape();

    void setShape(ColorSpec shape);

    float getSize();
}
