package app.layout2;

/**
 * An empty subclass, so all behavior comes from PdfWriter.
 */
public class PlaceholderElement extends PdfWriter {}
