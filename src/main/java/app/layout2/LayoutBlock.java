package app.layout2;

/**
 * Declares no members of its own, so it behaves exactly like PdfWriter.
 */
public class LayoutBlock extends PdfWriter {
}
