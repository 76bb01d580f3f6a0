/*
 * A document property set that remembers a source document; text styles are made as ordinary
 * properties through the base class's createProperty.
 */
package app.layout2;

public class SourceTextStyle extends DocumentPropertySet {
    private Document sourceDoc;

    SourceTextStyle() {
    }

    SourceTextStyle(Document sourceDoc) {
        this.sourceDoc = sourceDoc;
    }

    @Override
    final DocumentPropertySet copy() {
        // The copy shares the same source document reference.
        return new SourceTextStyle(this.sourceDoc);
    }

    public NamedProperty createTextStyle(String key, String value) {
        return super.createProperty(key, value);
    }

    /**
     * Replaces the source document; copies made earlier keep the one they were made with.
     */
    final void setSourceDoc(Document doc) {
        this.sourceDoc = doc;
    }
}
