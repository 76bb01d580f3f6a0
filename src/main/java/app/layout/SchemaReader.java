/*
 * Fills an existing SchemaModel from a document read through TokenReader, looking only at
 * top-level schema elements. The schema whose targetNamespace is the metadata properties namespace
 * supplies a set of imported namespaces. Later schemas with one of those target namespaces have
 * their element declarations matched by name to the model's ElementInfo entries, which get
 * attributes, restriction base, enumeration values and complexType markup. The PartnerControls
 * schema is kept whole as XML text. The highest index attribute seen is written to the model when
 * read finishes.
 */
package app.layout;

import app.core.TokenReader;

import java.util.ArrayList;
import java.util.HashMap;

class SchemaReader {
    /**
     * Attribute local names in the order readElement's switch expects: the position from indexOf
     * picks the case, so reordering this list changes which field each attribute fills.
     */
    private static final AttributeIndex attributeNames = new AttributeIndex("name", "index", "displayName", "internalName",
            "format", "default", "nillable");
    private SchemaModel model = null;
    /**
     * Largest index attribute met across every element this instance reads; because it starts at
     * 0, zero or negative indexes never raise it.
     */
    private int maxIndex = 0;

    SchemaReader(SchemaModel schema) {
        super();
        model = schema;
    }

    private HashMap readImports(TokenReader xml) {
        // Used as a set: each namespace maps to itself, so a repeated import only overwrites its
        // own entry.
        HashMap namespaces = new HashMap();
        xml.enterChildren();
        while (ElementUtils.readBooleanToken(xml)) {
            if ("import".equals(xml.getLocalName())) {
                String ns = xml.getAttribute("namespace", null);
                namespaces.put(ns, ns);
                // Overwritten by each import, so the model ends up holding the last imported
                // namespace.
                model.currentNamespace = ns;
            }
            xml.skip();
        }
        return namespaces;
    }

    void read(TokenReader xml) {
        xml.enterChildren();
        HashMap namespaces = null;
        while (ElementUtils.readBooleanToken(xml)) {
            if ("schema".equals(xml.getLocalName())) {
                String ns = xml.getAttribute("targetNamespace", null);
                if ("http://schemas.microsoft.com/office/2006/metadata/properties".equals(ns)) {
                    // Imports must come before the schemas they name, because a schema met while
                    // namespaces is still null falls through to skip. The continue bypasses that
                    // skip since the helper has already walked this element's children.
                    namespaces = readImports(xml);
                    continue;
                }
                if (namespaces != null && namespaces.get(ns) != null) {
                    readElements(xml, ns);
                    continue;
                }
                if ("http://schemas.microsoft.com/office/infopath/2007/PartnerControls".equals(ns)) {
                    // Created on first use, so the list stays null when no such schema appears.
                    if (model.partnerControls == null) {
                        model.partnerControls = new ArrayList();
                    }
                    model.partnerControls.add(xml.readOuterXml());
                    continue;
                }
            }
            xml.skip();
        }
        // Written once after the whole document, so the model gets the maximum over every schema's
        // elements.
        model.maxIndex = maxIndex;
    }

    void readRestriction(TokenReader xml, ElementInfo element) {
        // An empty element has no children to enter, so it is skipped whole.
        if (xml.isEmptyElement()) {
            xml.skip();
            return;
        }
        xml.enterChildren();
        while (ElementUtils.readBooleanToken(xml)) {
            if ("restriction".equals(xml.getLocalName())) {
                element.base = xml.getAttribute("base", null);

                // base is set before the enumerations are collected; readEnumerations consumes the
                // restriction element, so no skip follows it.
                readEnumerations(xml, element);
            } else {
                xml.skip();
            }
        }
    }

    void readElements(TokenReader xml, String namespace) {
        if (xml.isEmptyElement()) {
            xml.skip();
            return;
        }
        xml.enterChildren();
        while (ElementUtils.readBooleanToken(xml)) {
            if ("element".equals(xml.getLocalName())) {
                String name = xml.getAttribute("name", null);
                // When model.get returns null for the looked-up index, the declaration is skipped,
                // so this reader only fills entries the model already holds.
                int index = model.indexOf(name, null);
                ElementInfo element = model.get(index);
                if (element == null) {
                    xml.skip();
                } else {
                    element.namespace = namespace;
                    readElement(xml, element);
                }
            } else {
                xml.skip();
            }
        }
    }

    void readEnumerations(TokenReader xml, ElementInfo element) {
        if (xml.isEmptyElement()) {
            xml.skip();
            return;
        }
        xml.enterChildren();
        while (ElementUtils.readBooleanToken(xml)) {
            if ("enumeration".equals(xml.getLocalName())) {
                String value = xml.getAttribute("value", null);
                // Values are appended in document order.
                ListUtil.add(element.enumerations, value);
            }
            // Every child is skipped once looked at, enumeration or not, because only its value
            // attribute is used.
            xml.skip();
        }
    }

    void readElement(TokenReader xml, ElementInfo element) {
        if (xml.hasAttributes()) {
            while (xml.moveToNextAttribute()) {
                // Known attributes are matched by local name, but unmatched ones are stored under
                // xml.getName() in the element's attribute map.
                switch (attributeNames.indexOf(xml.getLocalName())) {
                    case 0:
                        element.setName(xml.getValue());
                        break;
                    case 1:
                        int i = xml.getIntValue(1);
                        element.index = i;
                        // Keeps the running maximum that read later publishes as model.maxIndex.
                        if (i > maxIndex)
                            maxIndex = i;
                        break;
                    case 2:
                        element.displayName = xml.getValue();
                        break;
                    case 3:
                        element.internalName = xml.getValue();
                        break;
                    case 4:
                        element.format = xml.getValue();
                        break;
                    case 5:
                        element.defaultValue = xml.getValue();
                        break;
                    case 6:
                        element.nillable = xml.getBooleanValue(false);
                        break;
                    default:
                        element.getAttributes().put(xml.getName(), xml.getValue());
                }
            }
        }
        // Attributes are read before this check, so an element without children still gets them.
        if (xml.isEmptyElement()) {
            xml.skip();
            return;
        }
        xml.enterChildren();
        while (ElementUtils.readBooleanToken(xml)) {
            if ("simpleType".equals(xml.getLocalName())) {
                readRestriction(xml, element);
            } else if ("complexType".equals(xml.getLocalName())) {
                // Stored as raw markup; a later complexType child replaces an earlier one.
                element.complexType = xml.readInnerXml();
            } else {
                xml.skip();
            }
        }
    }
}
