/*
 * A contract for an adjustable float control with scale, step and maximum, enable and lock
 * switches, and a LayoutItem2 selection.
 */
package app.layout2;

interface ValueControl
{
    int getType();

    void reset();

    LayoutItem2 getSelection();

    void setEnabled(boolean enabled);

    float getScale();

    float getStep();

    void setValue(float value);

    void setLocked(boolean locked);

    void refresh();

    boolean isEnabled();

    float getMaximum();

    float getValue();

    void setScale(float scale);
}
