package app.layout;

import app.core.Color2;

/**
 * An item placed on a sheet's drawing layer (a picture with its layout and text body, as
 * SheetObject holds it): its state flags, its body and its picture and colour options.
 */
interface SheetItem {
    void dispose();

    void setLocked(boolean locked);

    void setEnabled(boolean enabled);

    boolean isVisible();

    void setVisible(boolean visible);

    /** Whether the item is currently shown (as opposed to merely visible). */
    void setShowing(boolean showing);

    MotionBody getBody();

    void setOptions(Color2 color);

    void setPicture(DrawingFont picture);
}
