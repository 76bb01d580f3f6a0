package app.layout;

import java.util.ArrayList;

/**
 * The attributes of an XML element of the DOM (XmlElementNode.getAttributes), in document order.
 */
class XmlAttributeList {

    private final ArrayList<XmlAttribute> attributes = new ArrayList<XmlAttribute>();

    int getCount() {
        return this.attributes.size();
    }

    XmlAttribute getAttribute(int index) {
        return this.attributes.get(index);
    }

    void add(XmlAttribute attribute) {
        this.attributes.add(attribute);
    }

    /** The value of the attribute of the given qualified name; null when the element has none. */
    String getValue(String name) {
        for (XmlAttribute attribute : this.attributes) {
            if (attribute.name.equals(name)) {
                return attribute.value;
            }
        }
        return null;
    }
}
