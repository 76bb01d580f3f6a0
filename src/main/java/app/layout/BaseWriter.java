package app.layout;

/**
 * Base of the writers of one part of a workbook file (content, sheet streams, charts, pivot
 * caches): the stream the part's records are written into. The writer that drives them sets
 * output before asking a part writer to write.
 */
abstract class BaseWriter {
    /** The stream the part is written into. */
    ByteBuffer2 output;
}
