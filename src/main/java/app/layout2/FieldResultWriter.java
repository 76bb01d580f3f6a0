package app.layout2;

/**
 * Writes a formatted field result at a builder's cursor. The result is cut into runs of
 * characters that share formatting; each run goes in with the cursor's run format plus the run's
 * own properties, and the cursor format is put back afterwards.
 */
final class FieldResultWriter {
    private FieldResultWriter() {
    }

    static void write(FieldBase field, DocumentBuilder builder, StyleDescriptor2 result) {
        if (result == null || result.getDescriptor() == null) {
            return;
        }

        RunSource cursorFormat = builder.getFormatCopy();
        for (ControlWordPair run : result.getDescriptor().groupRuns()) {
            if (run.getKeyword().length() == 0) {
                continue;
            }
            RunSource format = (RunSource) cursorFormat.copyResolved();
            if (run.getValue() != null) {
                run.getValue().copyTo(format, null);
            }
            builder.setCursorFormat(format, false);
            builder.insertText(run.getKeyword());
        }
        builder.setCursorFormat(cursorFormat, false);
    }
}
