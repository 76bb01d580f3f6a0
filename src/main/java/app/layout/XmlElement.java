/*
 * Writes an element as a self-closing tag with its attributes, appended either to a RecordWriter's
 * text or to the first slot of a string array.
 */
package app.layout;

import java.util.ArrayList;

class XmlElement extends ContentBlock {
  /**
   * Holds XmlAttribute objects; both writers cast each entry, so any other type in the list throws
   * ClassCastException.
   */
  ArrayList attributes = new ArrayList();

  XmlElement(String str) {
    name = str;
  }

  @Override
  void writeTo(RecordWriter writer) {
    writer.text = writer.text + "<" + name;
    ArrayList list = attributes;
    int i = 0;
    int n = attributes.size();
    XmlAttribute attribute;
    while (i < n) {
      attribute = (XmlAttribute) list.get(i);
      // Each attribute adds a space, its name, an equals sign and its value in double quotes, in
      // list order.
      writer.text = writer.text + " " + attribute.name + "=\"" + attribute.value + "\"";
      ++i;
    }
    writer.text = writer.text + "/>";
  }

  @Override
  void writeLines(String[] obj) {
    obj[0] = obj[0] + "<" + name;
    ArrayList list = attributes;
    int i = 0;
    int n = attributes.size();
    XmlAttribute attribute;
    while (i < n) {
      attribute = (XmlAttribute) list.get(i);
      obj[0] = obj[0] + " " + attribute.name + "=\"" + attribute.value + "\"";
      ++i;
    }
    obj[0] = obj[0] + "/>";
  }
}
