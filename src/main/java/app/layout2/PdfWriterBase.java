package app.layout2;

/**
 * Declares no members; all behaviour comes from `FieldBase`.
 */
public class PdfWriterBase extends FieldBase {

}
