package app.layout2;

/**
 * Pairs a RunSource with a DocumentProperties.
 */
interface PropertyPair2 {
    public RunSource getPrimary();

    public DocumentProperties getSecondary();
}
