package app.layout2;

/**
 * The owner of the typed float values a parsed diagram layout node exposes to its layout rules
 * (ObjectCursor): values are read and written by the parsing index of the rule, and flush hands
 * the values written so far on to the layout.
 */
interface ObjectHost {
    /** The identity of the source node; it names the StyleKey of each cursor. */
    String getIdentity();

    /** The layout item the values belong to. */
    LayoutItem2 getLayoutItem();

    float getValue(int type);

    void setValue(int type, float value);

    /** Hands the values written so far on to the layout. */
    void flush();
}
