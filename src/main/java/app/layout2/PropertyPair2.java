package app.layout2;

/**
 * Pairs a StyleProperties4 with a DocumentProperties.
 */
interface PropertyPair2 {
    public StyleProperties4 getPrimary();

    public DocumentProperties getSecondary();
}
