package app.core;

/**
 * The drawing state a metafile player reads while it plays records back: the selected pen, brush
 * and font, the fill mode, colours and position, the clip, and the transforms for text.
 */
interface DrawingContext {

    /** The font layout the current clip and text are measured with. */
    FontLayout computeClip();

    /** The stroke of the selected pen. */
    StrokeStyle getFontMetrics();

    /** The width of the selected pen. */
    int getPenWidth();

    /** The selected brush. */
    FontProperties getBrush();

    /** The drawable of the selected pen. */
    Template getPenDrawable();

    /** The buffer the played records are painted into. */
    RecordingBuffer getPictureState();

    /** The polygon fill mode (1 alternate, 2 winding). */
    int getFillMode();

    /** The transform for a text run at bounds and offset. */
    FloatMatrix buildTransform(long bounds, long offset, int textDirection, float fontSize, float fontSpacing);

    /** The transform for the glyphs of the selected font. */
    FloatMatrix buildFontTransform(int textDirection, float fontSize, float fontSpacing, boolean isString);

    /** Whether polygons are filled with the alternate (even-odd) rule. */
    boolean isAlternateFill();

    /** Whether text drawn in that direction and size is clipped. */
    boolean isClipped(int textDirection, float fontSize, float fontSpacing);

    /** The selected font. */
    FontField getFont();

    /** The height of the selected font. */
    int getFontHeight();

    /** The viewport records are mapped into. */
    MapViewport getCanvas();

    /** The queue the path records go to. */
    PathState getRecordQueue();

    /** The pen of that object index. */
    Template resolvePen(int penObject);

    /** The offset of the current record. */
    int getOffset();

    /** The text colour at the current position. */
    Color2 getCurrentPosition();

    /** The background colour. */
    Color2 getBackgroundColor();

    /** The current position (packed point). */
    long getOrigin();

    /** The path bracket the path records build (BeginPath ... EndPath). */
    PathBracket getPath();

    /** The current position (packed point); same as {@link #getOrigin()}. */
    long getPosition();

    /** Whether text is drawn from the current position and moves it (TA_UPDATECP). */
    boolean isUpdatingPosition();

    /** The TA_* text alignment flags. */
    int getTextAlignment();

    /** The arc direction: 1 counterclockwise, 2 clockwise. */
    int getArcDirection();
}
