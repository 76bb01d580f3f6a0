package app.layout2;

/**
 * Declares no members; all behaviour comes from `PdfWriter`.
 */
public class PdfWriterBase extends PdfWriter {

}
