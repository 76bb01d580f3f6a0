package app.layout;

/**
 * Tree node of kind 3 holding a text value; its XML form is the text itself.
 */
class NamedLabel extends XmlNode {
    public NamedLabel(XmlNode parent) {
        // Both toXml and getTextContent return textValue as stored, so they always agree.
        super(parent, 3);
    }

    @Override
    public void writeXml(XmlWriter2 out) {
        out.writeText(textValue);
    }

    @Override
    public String toXml() {
        return textValue;
    }

    @Override
    public String getTextContent() {
        return textValue;
    }
}
