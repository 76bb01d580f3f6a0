package app.core;

/**
 * The capability scan of a Windows metafile before it is played (the WMF counterpart of
 * {@link ChainBuilder}): a bitmap record whose raster operation is not a plain copy needs the
 * raster cache (the font source) -- when the cache takes it the result is closed, with the
 * position of the last such record (the record counter the WMF player uses as the tile key) as
 * its count; when the cache refuses it, or for a record kind the player does not support
 * (META_EXTFLOODFILL), the result is ready with a message. With stopAtUnsupported the scan ends
 * at the first unsupported record.
 */
final class FontChecker implements RecordHandler {
    private final RecordReader reader;
    private final boolean stopAtUnsupported;
    private final FontSource2 fontSource;
    private final StatusRecord result = new StatusRecord();
    private int recordIndex;

    private FontChecker(DrawState2 drawState, boolean stopAtUnsupported, FontSource2 fontSource) {
        this.reader = new RecordReader(drawState.getOwner(), this);
        this.stopAtUnsupported = stopAtUnsupported;
        this.fontSource = fontSource;
    }

    static StatusRecord analyze(DrawState2 drawState, boolean stopAtUnsupported, FontSource2 fontSource) {
        FontChecker checker = new FontChecker(drawState, stopAtUnsupported, fontSource);
        checker.reader.readAll();
        return checker.result;
    }

    @Override
    public final boolean processRecord() {
        recordIndex++;
        WmfRecord record = reader.current();
        switch (record.getType()) {
            case 2368: // META_DIBBITBLT
            case 2881: // META_DIBSTRETCHBLT
            case 3907: // META_STRETCHDIB
                handleBlit(((AreaRecord) record.getData()).toBlit());
                break;
            case 1352: // META_EXTFLOODFILL
                if (!result.isReady()) {
                    result.markReady();
                    result.setLabel(StringUtils2.format("'{0}' record is not supported.",
                            GdiNames.wmfRecordName(record.getType())));
                }
                break;
            default:
                break;
        }
        return !(stopAtUnsupported && result.isReady());
    }

    private void handleBlit(AbstractHeaderLoader blit) {
        int rasterOperation = blit.getRasterOperation();
        if (RecordDispatch.isKnownTag(rasterOperation)) {
            return;
        }
        if (fontSource.setFlag(rasterOperation, blit.getMode())) {
            result.markClosed();
            result.setCount(recordIndex);
        } else if (!result.isReady()) {
            result.markReady();
            result.setLabel(StringUtils2.format("'{0}' raster operation is not supported.",
                    GdiNames.rasterOp3Name(rasterOperation)));
        }
    }
}
