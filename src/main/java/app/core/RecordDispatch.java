/*
 * Routes bounds records to ArrowBuilder drawing calls by the integer from getFrameCount, and
 * isKnownTag reports whether a value is one of three tags.
 */
package app.core;

final class RecordDispatch {
    /**
     * The last two tags accepted here are the two values that writeConditionalRecord handles.
     */
    public static boolean isKnownTag(int tag) {
        switch (tag) {
            case 11141161:
            case 13369376:
            case 15728673:
                return true;
            default:
                return false;
        }
    }

    public static void writeRecord(BoundsUtils record, ArrowBuilder context, byte[] prParams) {
        // Five values draw an image from bounds A to bounds B, but only when prParams is present;
        // two other values draw at bounds B; any other value draws nothing.
        switch (record.getFrameCount()) {
            case 4457256:
            case 6684742:
            case 8913094:
            case 12255782:
            case 15597702:
                if (prParams != null) {
                    context.drawImageDefault(
                            Rectangle.fromIntRect(record.getBoundsA()),
                            Rectangle.fromIntRect(record.getBoundsB()),
                            prParams);
                }
                break;
            case 5898313:
            case 10485961:
                context.drawAtSimple(
                        Rectangle.fromIntRect(record.getBoundsB()));
                break;
        }
    }

    public static void writeConditionalRecord(BoundsUtils record, ArrowBuilder context, byte[] prParams) {
        // Here the image case depends on hasPixels rather than prParams, which is passed on even
        // when null.
        switch (record.getFrameCount()) {
            case 13369376:
                if (record.hasPixels()) {
                    context.drawImageDefault(
                            Rectangle.fromIntRect(record.getBoundsA()),
                            Rectangle.fromIntRect(record.getBoundsB()),
                            prParams);
                }
                break;
            case 15728673:
                context.drawAtSimple(
                        Rectangle.fromIntRect(record.getBoundsB()));
                break;
        }
    }
}
