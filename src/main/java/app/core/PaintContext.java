package app.core;

/**
 * What a metafile record dispatcher (RecordDispatcher) plays the records into: the object table
 * of the metafile, the device context the records change and draw through, and the drawing state
 * of the page.
 */
interface PaintContext {

    /** The metafile's object table (pens, brushes, fonts, palettes by index). */
    RecordList getState();

    /** The device context: mapping, current position, colours, path and clip. */
    DrawingContext getBuilder();

    DrawState2 getContext();
}
