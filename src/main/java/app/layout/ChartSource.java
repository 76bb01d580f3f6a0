/*
 * Exposes a chart source's name, range, color, index and label format, and lets the name be set.
 */
package app.layout;

import app.core.Color2;


interface ChartSource extends ImageAccess {

    public String getName();

    public DrawingFont getRange();

    public Color2 getColor();

    public int getIndex();

    public LabelFormat getFormat();

    public void setName(String name);
}
