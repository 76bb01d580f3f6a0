/*
 * Turns transform-list text such as "rotate(30) translate(10,5)" and viewBox fitting rules into
 * Transform objects. parseTransformList splits the text into numbered name-and-numbers entries,
 * using the LengthParser for translate and matrix values. parseTransform replays those entries
 * onto one Transform in order. applyTransform merges the result into a FilledShape layer's
 * transform, and viewBoxTransform separately scales and offsets a viewBox to fit a width and
 * height.
 */
package app.layout;

import app.font.cff.FilledShape;
import app.font.cff.Layer;
import app.text.codec.DateTimeFormatter;
import java.util.HashMap;

class TransformParser {
    private LengthParser lengthParser;

    /**
     * Positions matter: 0 to 5 select the transform kind in parseTransform, and 6 to 13 the
     * alignment cases in viewBoxTransform; xMaxYMax is not listed and is handled by the default
     * branches.
     */
    private static final AttributeIndex TRANSFORM_NAMES = new AttributeIndex("rotate", "translate", "scale", "shear", "skew", "matrix", "xMinYMin", "xMinYMid", "xMinYMax", "xMidYMin", "xMidYMid", "xMidYMax", "xMaxYMin", "xMaxYMid");

    TransformParser(LengthParser lengthParser) {
        this.lengthParser = lengthParser;
    }

    static float parseFloat(String str) {
        return parseFloatOrDefault(str, 0.0f);
    }

    static float parseFloatOrDefault(String str, float defaultValue) {
        float[] result = new float[1];
        // When tryParseFloat reports failure the result slot is ignored and the default is
        // returned, so "abc" gives 0 through parseFloat.
        boolean parsed = DateTimeFormatter.tryParseFloat(str, result);
        float value = result[0];
        return parsed ? value : defaultValue;
    }

    Transform parseTransform(String value, Size size) {
        Transform transform = new Transform();
        // Entries are keyed by Integer 0, 1, 2 and so on, and get(i) boxes i, so the loop replays
        // them in parsed order.
        HashMap entries = parseTransformList(value, size);
        for (int i = 0; i < entries.size(); i++) {
            TransformEntry entry = (TransformEntry) entries.get(i);
            String name = entry.name;
            float[] values = entry.values;
            switch (TRANSFORM_NAMES.indexOf(name)) {
                case 0:
                    transform.rotate(values[0]);
                    break;
                case 1:
                    transform.translate(values[0], values[1]);
                    break;
                case 2:
                    transform.scale(values[0], values[1]);
                    break;
                case 3:
                    transform.shear(values[0], values[1]);
                    break;
                case 4:
                    // Skew angles are in degrees and become shear factors through their tangents;
                    // a single argument is copied to the second, so skew(45) shears both axes by
                    // 1.
                    transform.shear((float) Math.tan((values[0] / 180.0f) * 3.141592653589793d), (float) Math.tan((values[1] / 180.0f) * 3.141592653589793d));
                    break;
                case 5:
                    transform.multiply(new Transform(values[0], values[1], values[2], values[3], values[4], values[5]));
                    break;
            }
        }
        return transform;
    }

    Transform viewBoxTransform(float[] viewBox, float width, float height, String align) {
        Transform transform = new Transform();
        float viewBoxRatio = viewBox[2] / viewBox[3];
        float targetRatio = width / height;
        if (!"none".equals(align)) {
            // A viewBox narrower than the target is fitted to the height, leaving horizontal slack
            // of viewBox[2] - width*viewBox[3]/height viewBox units; the xMid cases shift by half
            // of it and the default by all of it.
            if (viewBoxRatio < targetRatio) {
                transform.scale(height / viewBox[3], height / viewBox[3]);
                switch (TRANSFORM_NAMES.indexOf(align)) {
                    case 6:
                    case 7:
                    case 8:
                        transform.translate(-viewBox[0], viewBox[1] * (-1.0f));
                        break;
                    case 9:
                    case 10:
                    case 11:
                        transform.translate((-viewBox[0]) - ((viewBox[2] - ((width * viewBox[3]) / height)) / 2.0f), viewBox[1] * (-1.0f));
                        break;
                    default:
                        transform.translate((-viewBox[0]) - (viewBox[2] - ((width * viewBox[3]) / height)), viewBox[1] * (-1.0f));
                        break;
                }
            } else {
                // Otherwise the viewBox is fitted to the width and the vertical slack is placed;
                // for example, viewBox 0 0 100 50 in 300 by 300 scales by 3, and a YMid case
                // translates y by -(50 - 100)/2 = 25.
                transform.scale(width / viewBox[2], width / viewBox[2]);
                switch (TRANSFORM_NAMES.indexOf(align)) {
                    case 6:
                    case 9:
                    case 12:
                        transform.translate(-viewBox[0], viewBox[1] * (-1.0f));
                        break;
                    case 7:
                    case 10:
                    case 13:
                        transform.translate(-viewBox[0], (-viewBox[1]) - ((viewBox[3] - ((height * viewBox[2]) / width)) / 2.0f));
                        break;
                    default:
                        transform.translate(-viewBox[0], (-viewBox[1]) - (viewBox[3] - ((height * viewBox[2]) / width)));
                        break;
                }
            }
        } else {
            // "none" scales each axis separately so the viewBox fills the target exactly, ignoring
            // its ratio.
            transform.scale(width / viewBox[2], height / viewBox[3]);
            transform.translate(-viewBox[0], viewBox[1] * (-1.0f));
        }
        return transform;
    }

    void applyTransform(ElementNode element, Layer layer, Size size) {
        Transform parsed = parseTransform(BuilderResults.asString(element.attributes().get("transform")), size);
        // Layers that are not a FilledShape are left unchanged, although the attribute is still
        // parsed.
        FilledShape shape = ObjectLookup.castOrNull(layer, FilledShape.class);
        if (shape != null) {
            if (shape.getTransform() != null) {
                // An existing transform is multiplied in place by the parsed one rather than
                // replaced.
                shape.getTransform().multiply(parsed);
            } else {
                shape.setTransform(parsed);
            }
        }
    }

    HashMap parseTransformList(String value, Size size) {
        HashMap entries = new HashMap();
        // Splitting on the keywords leaves only the argument text: "rotate(30) scale(2)" gives "",
        // "(30) ", "(2)". The names are then recovered from the original string.
        String[] segments = value.split("rotate|translate|scale|shear|skew|matrix");
        int start = 0;
        int entryIndex = 0;
        int searchFrom = 0;
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.trim().length() != 0) {
                // searchFrom moves past each match, so repeated argument text such as two "(1)"
                // pieces is found at its own place.
                int indexOf = value.indexOf(segment, searchFrom);
                searchFrom = indexOf + segment.length();
                // walk back from the arguments to the separator in front of the transform name
                int previous = start;
                start = indexOf;
                while (true) {
                    if (start < 0) {
                        start = previous;
                        break;
                    }
                    if (value.charAt(start) == ' ' || value.charAt(start) == ',' || value.charAt(start) == ')') {
                        break;
                    }
                    previous = start;
                    start--;
                }
                // For "scale(2) rotate(30)" the walk stops at the space, and " rotate" trims to
                // "rotate"; a ')' separator is removed by the replace calls.
                String name = StringUtil.replace(StringUtil.replace(value.substring(start, indexOf).trim(), "(", ""), ")", "");
                String args = StringUtil.replace(StringUtil.replace(segment, "(", ""), ")", "").trim();
                // translate and matrix arguments are lengths, the others plain numbers
                boolean usesLength = "translate".equals(name) || "matrix".equals(name);
                String[] parts = GeometryUtil.splitByAny(args, new String[]{",", " "});
                if (parts.length > 2) {
                    // rotate(a cx cy) becomes translate(cx, cy), rotate(a), translate(-cx, -cy),
                    // so the rotation turns about (cx, cy); for example, rotate(90 10 20) yields
                    // three entries.
                    if (parts.length == 3 && "rotate".equals(name)) {
                        entries.put(Integer.valueOf(entryIndex), new TransformEntry("translate", new float[]{lengthParser.parseLength(parts[1], "", null), lengthParser.parseLength(parts[2], "", null)}));
                        entries.put(Integer.valueOf(entryIndex + 1), new TransformEntry("rotate", new float[]{parseFloat(parts[0])}));
                        entries.put(Integer.valueOf(entryIndex + 2), new TransformEntry("translate", new float[]{-lengthParser.parseLength(parts[1], "", null), -lengthParser.parseLength(parts[2], "", null)}));
                        entryIndex += 3;
                    } else {
                        // Of the lists with more than two numbers, only matrix is kept; its a and
                        // d default to 1 when unparsable, and any other name produces no entry.
                        if ("matrix".equals(name)) {
                            entries.put(Integer.valueOf(entryIndex), new TransformEntry("matrix", new float[]{parseFloatOrDefault(parts[0], 1.0f), parseFloat(parts[1]), parseFloat(parts[2]), parseFloatOrDefault(parts[3], 1.0f), lengthParser.parseLength(parts[4], "", null), lengthParser.parseLength(parts[5], "", null)}));
                            entryIndex++;
                        }
                    }
                } else {
                    // With one or two numbers, a missing second value is 0 for translate and a
                    // copy of the first otherwise, so scale(2) gives 2, 2 and translate(5) gives
                    // 5, 0.
                    float first = usesLength ? lengthParser.parseLength(parts[0], "", null) : parseFloat(parts[0]);
                    float second = parts.length > 1 ? usesLength ? lengthParser.parseLength(parts[1], "", null) : parseFloat(parts[1]) : "translate".equals(name) ? 0.0f : first;
                    entries.put(Integer.valueOf(entryIndex), new TransformEntry(name, new float[]{first, second}));
                    entryIndex++;
                }
            }
        }
        return entries;
    }
}
