package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class GraphicReader {
    /**
     * The switch cases below are indices into this list, so reordering or inserting names changes
     * their meaning.
     */
    private final static StringIndexMap2 graphicDataTags = new StringIndexMap2("graphicData", "uri",
            "lockedCanvas", "wpc", "pic", "chart", "relIds", "wsp", "sp", "wgp", "grpSp",
            "contentPart", "AlternateContent", "Choice", "Fallback");

    private AbstractBodyBuilder reader;

    private GraphicReader(AbstractBodyBuilder parser) {
        reader = parser;
    }

    static ShapeBase parse(AbstractBodyBuilder parser) {
        return new GraphicReader(parser).readGraphic();
    }

    /**
     * Returns the first contentPart child of the current element and skips every other child.
     * Returns null if there is none.
     */
    private ChartPart readChoiceContent() {
        String endTag = reader.getReader().getLocalName();
        while (reader.getReader().moveToNextChild(endTag)) {
            switch (graphicDataTags.indexOf(reader.getReader().getLocalName())) {
                case 0xB:
                    return ContentPartParser.parseContentPart(reader);
                default:
                    reader.getReader().getLocalName();
                    reader.getReader().skipElement();
            }
        }
        return null;
    }

    /**
     * Each Choice overwrites the result, so the last one wins. Fallback is never read.
     */
    private ChartPart readAlternateContent() {
        ChartPart result = null;
        while (reader.getReader().moveToNextChild("AlternateContent")) {
            switch (graphicDataTags.indexOf(reader.getReader().getLocalName())) {
                case 0xD:
                    result = readChoiceContent();
                    break;
                case 0xE:
                    // Fallback subtree
                    reader.getReader().skipElement();
                    break;
                default:
                    reader.getReader().getLocalName();
                    reader.getReader().skipElement();
            }
        }
        return result;
    }

    /**
     * Only the uri attribute is accepted; any other attribute adds a warning but parsing
     * continues.
     */
    private ShapeBase readGraphicData() {
        while (reader.getReader().moveToNextAttribute()) {
            switch (graphicDataTags.indexOf(reader.getReader().getLocalName())) {
                case 1: // uri
                    break;
                default:
                    reader.getReader().reportError(16777216, 2,
                            StringUtils2.format("Tag or attribute with name '{0}' is unexpected.", reader.getReader().getLocalName()));
            }
        }
        // The first recognised child decides the shape, and unknown children are skipped. Returns
        // null when no child is recognised.
        while (reader.getReader().moveToNextChild("graphicData")) {
            switch (graphicDataTags.indexOf(reader.getReader().getLocalName())) {
                case 2: // lockedCanvas
                case 3: // wpc
                    return GroupShapeReader.readCanvas(reader);
                case 4:
                    return PictureParser.parsePicture(reader);
                case 5:
                    return ChartReader.readChartPart(reader);
                case 6:
                    return RelIdsParser.parseRelIds(reader);
                case 7: // wsp
                case 8: // sp
                    return ShapeParser.read(reader);
                case 9: // wgp
                case 10: // grpSp
                    return GroupShapeReader.readGroupShape(reader);
                case 0xB: // contentPart
                    return ContentPartParser.parseContentPart(reader);
                case 0xC: // AlternateContent
                    return readAlternateContent();
                default:
                    reader.getReader().skipElement();
            }
        }
        return null;
    }

    /**
     * Skips what is left of the element of that name when the reader stopped inside it, however
     * deep, so it ends on the element's end tag; nothing happens when it is already there. Each
     * child loop that ends climbs one level (readChildOf stops on the enclosing end tag).
     */
    private void finishElement(String name) {
        ElementReader xml = reader.getReader();
        while (!xml.isEndOf(name) && xml.getNodeType() != 0) {
            if (xml.moveToNextChild(name)) {
                xml.skipElement();
            }
        }
    }

    /**
     * Reads only the first graphicData child.
     */
    private ShapeBase readGraphic() {
        while (reader.getReader().moveToNextChild("graphic")) {
            switch (graphicDataTags.indexOf(reader.getReader().getLocalName())) {
                case 0: // graphicData
                    ShapeBase shape = readGraphicData();
                    // readGraphicData stops right after the first child it knows, inside graphicData;
                    // the rest of graphicData and of graphic is skipped, so the reader ends on the
                    // end tag of graphic, where the callers' child loops (readChildOf) go on.
                    finishElement("graphicData");
                    finishElement("graphic");
                    return shape;
                default:
                    reader.getReader().skipElement();
            }
        }
        return null;
    }
}
