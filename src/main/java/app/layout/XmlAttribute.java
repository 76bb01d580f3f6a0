package app.layout;

/**
 * One attribute of an XmlElement or XmlBlock: written as name="value", the value as given.
 */
class XmlAttribute {

    final String name;

    final String value;

    XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
