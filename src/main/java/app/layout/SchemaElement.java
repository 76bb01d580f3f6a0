package app.layout;

import java.util.ArrayList;

/**
 * One element of an XML map's schema: its name, parent and child elements, its attributes
 * (ObjectInfo: name in formula, type in caption, the text content as the hidden attribute), the
 * occurrence settings from minOccurs/maxOccurs, and the cells mapped to it (source). count is how
 * many times the export writes it; 0 leaves it out.
 */
class SchemaElement {

    String name;

    SchemaElement parent;

    ArrayList children = new ArrayList();

    ArrayList attributes = new ArrayList();

    /** minOccurs="0". */
    boolean optional;

    /** maxOccurs="unbounded". */
    boolean repeated;

    /** The element has simple content, held by its hidden content attribute. */
    boolean simpleContent;

    /**
     * A leaf written in the export's first pass, inside its parent's row; other elements with
     * attributes are written afterwards as elements of their own. Off unless the mapping sets it.
     */
    boolean inline;

    /** The cells mapped to the element; null when it is not mapped. */
    SourceRange source;

    int count;

    /** Whether the export writes the element (count set by the mapping pass). */
    boolean isActive() {
        return this.count > 0;
    }

    boolean isMapped() {
        return this.source != null;
    }

    /** The attribute holding the element's text content (the hidden one), or null. */
    ObjectInfo getContentAttribute() {
        for (int i = 0; i < this.attributes.size(); i++) {
            ObjectInfo attribute = (ObjectInfo) this.attributes.get(i);
            if (attribute.hidden) {
                return attribute;
            }
        }
        return null;
    }

    /** The attribute with the name, or null. */
    ObjectInfo findAttribute(String name) {
        for (int i = 0; i < this.attributes.size(); i++) {
            ObjectInfo attribute = (ObjectInfo) this.attributes.get(i);
            if (name.equals(attribute.formula)) {
                return attribute;
            }
        }
        return null;
    }
}
