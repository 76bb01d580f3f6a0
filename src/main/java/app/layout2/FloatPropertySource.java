package app.layout2;

/**
 * The owner of the typed float values a diagram layout item exposes to its layout rules one type
 * at a time (FloatPropertyAdapter): values are read and written by constraint type, and the
 * constraint values of the item (getSettings) give each type its limit.
 */
interface FloatPropertySource {
    /** The constraint values of the item, one ShadingLimit per constraint type. */
    Query getSettings();

    /** The unit name the values are given in; it names the StyleKey of each adapter. */
    String getUnits();

    /** The layout item the values belong to. */
    LayoutItem2 getSelection();

    /** Sets every value back to its start. */
    void reset();

    float getValue(int type);

    void setValue(int type, float value);

    /** The threshold the layout may scale the value of the type down to; infinite for none. */
    float getThreshold(int type);
}
