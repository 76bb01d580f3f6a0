package app.core;

/**
 * A record of a Windows metafile as {@link DataProcessor} hands it over: its kind (the record
 * function), its layer (the blit of a bitmap record, the typed record data otherwise) and its
 * number in the metafile (counted from 1, as the WMF player numbers its raster tiles).
 */
final class PlayedRecord {
    private final WmfRecord record;
    private final int number;
    private Object layer;

    PlayedRecord(WmfRecord record, int number) {
        this.record = record;
        this.number = number;
    }

    final int getKind() {
        return record.getType();
    }

    /**
     * For META_DIBBITBLT, META_DIBSTRETCHBLT and META_STRETCHDIB the blit (an
     * AbstractHeaderLoader with its bitmap); the record's data otherwise. Read once.
     */
    final Object getLayer() {
        if (layer == null) {
            switch (record.getType()) {
                case 2368:
                case 2881:
                case 3907:
                    layer = ((AreaRecord) record.getData()).toBlit();
                    break;
                default:
                    layer = record.getData();
                    break;
            }
        }
        return layer;
    }

    /** The record's number in the metafile, from 1. */
    final int getHeight() {
        return number;
    }

    final WmfRecord getRecord() {
        return record;
    }
}
