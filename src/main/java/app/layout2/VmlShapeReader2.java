/*
 * Reads a shape's fill-style attributes one at a time, looks up each name in shapeAttributeNames,
 * and writes the value under fixed integer property keys, mostly through AttributeSetter helpers.
 * A matrix value fans out into up to six keys through applyCoordinateList. Unsupported names are
 * reported as errors and skipped, and reading goes on with the next attribute.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class VmlShapeReader2 extends AttributeSetter {
    /**
     * The list position of each name is its case label in readShapeAttributes.
     */
    private static final StringIndexMap2 shapeAttributeNames = new StringIndexMap2("on", "type", "color", "color2", "opacity", "origin", "offset", "offset2", "matrix", "obscured");

    /**
     * Splits the comma list and writes the first four entries to keys 521 to 524 as integers, then
     * at most two more to 525 and 526 as fractions. Writing stops as soon as entries run out.
     * Example: "1,2,3" fills 521 to 523 only; "1,2,3,4,5,6" fills all six; entries after the sixth
     * are ignored.
     */
    private static void applyCoordinateList(ShapeBase shape, String value) {
        String[] coordinates = StringUtils2.splitChar(value, ',');
        // count is the last valid index; the loops return once index passes it.
        int count = coordinates.length - 1;
        int index = 0;
        int key = 521;
        while (true) {
            if (key > 524) {
                break;
            }
            setIntAttribute(shape, key, coordinates[index]);
            index++;
            if (index > count) {
                return;
            } else {
                key++;
            }
        }
        for (int key2 = 525; key2 <= 526; key2++) {
            String coord = coordinates[index];
            // In the fraction part, empty entries are skipped, so for "1,2,3,4,,6" key 525 is left
            // as it was; the first four entries are passed on even when empty.
            if (!"".equals(coord)) {
                shape.setProperty(key2, ValueFormatter.parseFraction24(coord));
            }
            index++;
            if (index > count) {
                return;
            }
        }
    }

    static void readShapeAttributes(ShapeBase shape, ElementReader reader) {
        while (reader.hasNext()) {
            String value = reader.readText();
            String name = reader.getName();
            switch (shapeAttributeNames.indexOf(name)) {
                case 0:
                    // A missing or unreadable value falls back to true.
                    setBooleanOrDefault(shape, 574, value, true);
                    break;
                case 1:
                    shape.setProperty(512, EnumMappings.parseShadowStyle(value));
                    break;
                case 2:
                    shape.setProperty(513, ColorConverter.parseColor(value));
                    break;
                case 3:
                    shape.setProperty(514, ColorConverter.parseColor(value));
                    break;
                case 4:
                    setIntAttribute(shape, 516, value);
                    break;
                case 5:
                    // The origin pair goes through setPairAttributes, while the two offset pairs
                    // below use setPairProperty.
                    setPairAttributes(shape, 528, 529, value);
                    break;
                case 6:
                    setPairProperty(shape, 517, 518, value);
                    break;
                case 7:
                    setPairProperty(shape, 519, 520, value);
                    break;
                case 8:
                    applyCoordinateList(shape, value);
                    break;
                case 9:
                    setBooleanAttribute(shape, 575, value);
                    break;
                default:
                    // Reports the unsupported name and continues with the next attribute.
                    reader.reportError(65536, 4, StringUtils2.format("Import of element '{0}' is not supported upon VML import by Aspose.Words.", reader.getName()));
                    break;
            }
        }
    }

    /**
     * Splits the value and writes the first part to key1; key2 is written only when a second part
     * exists.
     */
    private static void setPairProperty(ShapeBase shape, int key1, int key2, String value) {
        MeasurementValue[] values = splitValues(value, "");
        setBooleanValue(shape, key1, values[0]);
        if (values.length > 1) {
            setBooleanValue(shape, key2, values[1]);
        }
    }
}
