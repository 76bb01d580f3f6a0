package app.layout;

/**
 * The drawer a RenderSink works for, as FlushingRecordWriter asks it before text and bounds
 * calls: its current graphics state kind and its current transform.
 */
interface RenderStateOwner {

    /** The graphics state kind the owner draws with now. */
    int state();

    /** The transform the owner draws with now. */
    Transform transform();
}
