/*
 * Classifies a record stream as 0, 1 or 2 by building a record directory over it and parsing the
 * header of record 0. Any exception or an invalid directory gives 0. A plot width of 8, a record
 * at the header's last row index, or any record the directory's search finds gives 2. Otherwise a
 * plot width below 8 gives 1, and anything else gives 0.
 */
package app.layout2;

final class ImageTypeDetector {
    private static RecordDirectory tryCreateReader(RecordReader reader) {
        try {
            return new RecordDirectory(reader);
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static FixedSpan tryParseHeader(RecordReader reader, RecordDirectory wmfReader) {
        try {
            wmfReader.seekRecord(reader, 0);
            return new FixedSpan(reader, 0);
        } catch (Exception ex) {
            return null;
        }
    }

    static int detectImageType(app.core.ByteSink2 stream) {
        RecordReader imgReader = new RecordReader(stream);
        RecordDirectory wmfReader = ImageTypeDetector.tryCreateReader(imgReader);
        if (wmfReader == null || !wmfReader.isValid()) {
            return 0;
        }
        FixedSpan wmfHeader = ImageTypeDetector.tryParseHeader(imgReader, wmfReader);
        if (wmfHeader == null) {
            return 0;
        }
        if (wmfHeader.getPlotWidth() == 8) {
            return 2;
        }
        int streamLength = wmfHeader.getLastRowIndex();
        if (wmfReader.isValidIndex(streamLength)) {
            if (wmfReader.isRecordAt(imgReader, streamLength)) {
                return 2;
            }
        }
        if (wmfReader.findRecord(imgReader) != -1) {
            return 2;
        }
        if (wmfHeader.getPlotWidth() < 8) {
            return 1;
        }
        return 0;
    }
}
