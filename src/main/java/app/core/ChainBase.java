package app.core;

/**
 * Scans the records of a metafile before it is played and finds out what the vector output
 * cannot do: a record kind the player does not support, or a bitmap raster operation other
 * than the plain copies, which needs the raster cache (the font source) to draw the page as a
 * bitmap. The result is ready (with a message in its label) once something is unsupported, and
 * closed when raster operations are to go through the cache; its count is then the position of
 * the last such record. With stopAtUnsupported the scan ends at the first unsupported record.
 */
abstract class ChainBase implements BlockChecker {
    protected final DrawState2 drawState;
    protected final boolean stopAtUnsupported;
    protected final FontSource2 fontSource;
    protected final StatusRecord result = new StatusRecord();

    protected ChainBase(DrawState2 drawState, boolean stopAtUnsupported, FontSource2 fontSource) {
        this.drawState = drawState;
        this.stopAtUnsupported = stopAtUnsupported;
        this.fontSource = fontSource;
    }

    /** Looks at the current record. */
    protected abstract void step();

    @Override
    public final boolean check() {
        step();
        return !(stopAtUnsupported && result.isReady());
    }

    /** A record kind the vector output does not support; the first one names the message. */
    protected final void handleTag(int recordType) {
        if (result.isReady()) {
            return;
        }
        result.markReady();
        result.setLabel(StringUtils2.format("'{0}' record is not supported.", GdiNames.emfRecordName(recordType)));
    }

    /**
     * A bitmap record: the plain raster operations (no-op, source copy, pattern copy) draw as
     * vectors; others go through the raster cache when it takes them, else they are unsupported.
     */
    protected final void handleFrame(FrameHeader frame, long position) {
        int rasterOperation = frame.getFrameCount();
        if (RecordDispatch.isKnownTag(rasterOperation)) {
            return;
        }
        if (fontSource.setFlag(rasterOperation, frame.hasPixels())) {
            result.markClosed();
            result.setCount((int) position);
        } else if (!result.isReady()) {
            result.markReady();
            result.setLabel(StringUtils2.format("'{0}' raster operation is not supported.", GdiNames.rasterOp3Name(rasterOperation)));
        }
    }
}
