/*
 * Imports an ODF control element as a form check box. The "control" attribute names a control that
 * the table context already holds. Its width and height are read into that control, other known
 * attributes are reported as unsupported, and then the element's children are consumed before the
 * import runs. When the name resolves to nothing, the children are still consumed but no import
 * takes place.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;
import app.core.TokenReader;

final class ControlParser {
    /**
     * Index 0 is the lookup key itself, 1 and 2 are the size attributes, and 3 to 19 are
     * recognised but reported as unsupported.
     */
    private static final StringIndexMap2 CONTROL_KEYS = new StringIndexMap2("control", "width", "height", "style-name", "caption-id", "class-names", "id", "layer", "name", "text-style-name", "transform", "z-index", "x", "y", "end-cell-address", "end-x", "end-y", "table-background", "anchor-page-number", "anchor-type");

    static void parseControl(OdtImportContext context, ContentNode4 container, RunSource runSource, ElementNode group) {
        // The element name is cleared first, so a name set before this element is not carried into
        // the control.
        context.setElementName(null);
        TextAttribute control = parseControlAttrs(context);
        skipControlNoise(context);
        // A null from a failed lookup fails the instanceof test, so the import runs only for a
        // resolved control.
        if (control instanceof TextAttribute) {
            FieldImporter.importFormCheckBox(context, container, Casts.cast(control, TextAttribute.class), runSource, group);
        }

    }

    private static void skipControlNoise(OdtImportContext context) {
        TokenReader reader = context.getCurrentElement();

        // Every child is consumed: glue-point, desc and title are reported as unsupported, and
        // anything else is skipped.
        while (reader.readChildOf("control")) {
            String name = reader.getName();
            if (!"glue-point".equals(name) && !"desc".equals(name) && !"title".equals(name)) {
                reader.skip();
            } else {
                context.reportUnsupportedNode(1, true, "control");
            }
        }

    }

    private static TextAttribute parseControlAttrs(OdtImportContext context) {
        ValueReader reader = context.getCurrentElement();
        // A missing attribute is looked up as the empty string. A null result means no attribute
        // is visited and null is returned.
        TextAttribute control = context.getTableContext().lookup(reader.getAttribute("control", ""));
        if (control == null) {
            return null;
        } else {
            // The reader goes back to the element node, so that moveToNextAttribute starts from
            // the first attribute.
            reader.moveToElement();

            while (reader.moveToNextAttribute()) {
                // Style-name attributes that the context recognises are consumed first; only the
                // rest reach the switch.
                if (!context.parseStyleNameAttr(reader)) {
                    switch (CONTROL_KEYS.indexOf(reader.getName())) {
                        case 0:
                            break;
                        case 1:
                            control.setWidth(LengthParser.toPoints(reader.getValue()));
                            break;
                        case 2:
                            control.setHeight(LengthParser.toPoints(reader.getValue()));
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            context.reportUnsupportedNode(256, false, "control");
                            break;
                        default:
                            // Names outside the table are reported as unexpected attributes of
                            // "control".
                            context.reportUnexpectedAttribute("control", reader.getName());
                    }
                }
            }

            return control;
        }
    }
}
