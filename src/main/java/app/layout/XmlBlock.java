package app.layout;

import java.util.ArrayList;

/**
 * An element with attributes, text and child elements, written as
 * &lt;name attributes&gt;text children&lt;/name&gt;. The text and the attribute values are written
 * as given (callers pass markup that is already escaped, as the signature builder does with its
 * key values).
 */
class XmlBlock extends ContentBlock {

    ArrayList attributes = new ArrayList();

    String text;

    XmlBlock(String name, String text) {
        this.name = name;
        this.text = text;
    }

    private String openTag() {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(this.name);
        for (int i = 0; i < this.attributes.size(); i++) {
            XmlAttribute attribute = (XmlAttribute) this.attributes.get(i);
            sb.append(' ').append(attribute.name).append("=\"").append(attribute.value).append('"');
        }
        sb.append('>');
        if (this.text != null) {
            sb.append(this.text);
        }
        return sb.toString();
    }

    @Override
    void writeTo(RecordWriter writer) {
        writer.text = writer.text + openTag();
        for (int i = 0; i < this.children.size(); i++) {
            ((ContentBlock) this.children.get(i)).writeTo(writer);
        }
        writer.text = writer.text + "</" + this.name + ">";
    }

    @Override
    void writeLines(String[] lines) {
        lines[0] = lines[0] + openTag();
        for (int i = 0; i < this.children.size(); i++) {
            ((ContentBlock) this.children.get(i)).writeLines(lines);
        }
        lines[0] = lines[0] + "</" + this.name + ">";
    }
}
