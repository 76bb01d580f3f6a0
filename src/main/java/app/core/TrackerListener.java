package app.core;

/**
 * Told by {@link OperatorTracker} of what it finds in a structure tree that the tagged output
 * cannot carry as it is.
 */
interface TrackerListener {

    /** A table without alternate text. */
    void onEmptyShapeText();

    /** A table whose first state scope starts with text that is not skipped and not empty. */
    void onCompositeClip();

    /** A heading level skipped (a jump of more than one level down). */
    void onIndexGap();

    /** A link without a name. */
    void onEmptyColorName();

    /** A marked item without a name. */
    void onEmptyStateName();
}
