package app.layout;

import java.util.ArrayList;

/**
 * The context the parts of an OOXML package are written in (the owner the part writers take):
 * the workbook being saved, the namespace set of the package (transitional or strict SpreadsheetML
 * and the namespaces the parts declare), the relationships of the part being written and the
 * links (hyperlinks, external references) gathered for it.
 */
class PartContext {
    /** The workbook being saved. */
    Context2 workbook;

    /** The namespaces the package is written with. */
    XmlNamespaces namespaces;

    /** The relationships of the part being written (Relationship items), in id order. */
    ArrayList relationships = new ArrayList();

    /** The links the part refers to; null until the first is added. */
    ArrayList links;

    PartContext(Context2 workbook, XmlNamespaces namespaces) {
        this.workbook = workbook;
        this.namespaces = namespaces;
    }
}
