/*
 * Reads VML diagram settings into shape properties. A first pass over child elements maps each
 * name, through its index in attributeNames, to a property code: raw values for style, scale and
 * font size, an int list for constrainbounds, and true/false flags for autoformat and reverse.
 * "ext" is skipped, and any other name is reported as an error. A second pass turns each
 * relationtable's rel elements into ColorArrayItem records stored as an array under property 1284.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import java.util.ArrayList;

final class VmlDiagramImporter extends AttributeSetter {
    /**
     * Both switches use indexes into this one table, so reordering names changes which case
     * handles them.
     */
    private static final StringIndexMap2 attributeNames = new StringIndexMap2(
            "ext",
            "dgmstyle",
            "dgmscalex",
            "dgmscaley",
            "dgmfontsize",
            "constrainbounds",
            "autoformat",
            "reverse",
            "idsrc",
            "iddest",
            "idcntr");

    /**
     * Only rel children are read, each becoming one item; the array is stored even when it is
     * empty.
     */
    private static void importRelationTable(ShapeBase shape, ElementReader reader) {
        ArrayList<ColorArrayItem> items = new ArrayList<>();
        while (reader.atElement("relationtable")) {
            if (!"rel".equals(reader.getElementName()))
                continue;
            ColorArrayItem item = readRelation(reader);
            Lists.addAndGetIndex(items, item);
        }
        shape.setProperty(1284, items.toArray(new ColorArrayItem[0]));
    }

    static void importShapeAttributes(ShapeBase shape, ElementReader reader) {
        while (reader.nextElement()) {
            // Names not handled by a case, including idsrc, iddest and idcntr at this level, fall
            // to the error report with codes 65536 and 4.
            switch (attributeNames.indexOf(reader.getElementName())) {
                case 0: {
                    break;
                }
                case 1: {
                    shape.setProperty(1281, reader.readValue());
                    break;
                }
                case 2: {
                    shape.setProperty(1285, reader.readValue());
                    break;
                }
                case 3: {
                    shape.setProperty(1286, reader.readValue());
                    break;
                }
                case 4: {
                    shape.setProperty(1287, reader.readValue());
                    break;
                }
                case 5: {
                    shape.setProperty(1288, ValueFormatter.parseIntList(reader.readText()));
                    break;
                }
                case 6: {
                    AttributeSetter.setTrueFalseAttribute(shape, 1340, reader.readText());
                    break;
                }
                case 7: {
                    AttributeSetter.setTrueFalseAttribute(shape, 1341, reader.readText());
                    break;
                }
                default: {
                    reader.reportError(65536, 4,
                            StringUtils2.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getElementName()));
                }
            }
        }
        // Runs after the attribute loop has consumed its elements; only relationtable children are
        // imported.
        while (reader.atElement("diagram")) {
            if (!"relationtable".equals(reader.getElementName()))
                continue;
            VmlDiagramImporter.importRelationTable(shape, reader);
        }
    }

    /**
     * Each child's text is read before the name is checked; idsrc, iddest and idcntr fill first,
     * second and third, and other names are skipped without an error.
     */
    private static ColorArrayItem readRelation(ElementReader reader) {
        ColorArrayItem item = new ColorArrayItem();
        while (reader.nextElement()) {
            String text = reader.readText();
            switch (attributeNames.indexOf(reader.getElementName())) {
                case 0: {
                    break;
                }
                case 8: {
                    item.first = ValueFormatter.parseEncodedInt(text);
                    break;
                }
                case 9: {
                    item.second = ValueFormatter.parseEncodedInt(text);
                    break;
                }
                case 10: {
                    item.third = ValueFormatter.parseEncodedInt(text);
                }
            }
        }
        return item;
    }
}
