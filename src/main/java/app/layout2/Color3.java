package app.layout2;

public class Color3 extends TextStyle {
    private Document sourceDoc;

    Color3() {
    }

    Color3(Document sourceDoc) {
        this.sourceDoc = sourceDoc;
    }

    @Override
    final TextStyle copy() {
        // The copy shares the same source document reference.
        return new Color3(this.sourceDoc);
    }

    public NamedProperty createTextStyle(String key, String value) {
        return super.createProperty(key, value);
    }

    final void setSourceDoc(Document doc) {
        this.sourceDoc = doc;
    }
}
