package app.layout2;

/**
 * Parses the enumerated attribute values of the annotation elements of WordprocessingML (range
 * permissions and the markers a custom XML element displaces).
 */
final class XmlEnumParser {
    private XmlEnumParser() {
    }

    /** The editor group code of a w:edGrp value (see EditGroupNames). */
    static int parseEditGroup(String value) {
        return EditGroupNames.fromXmlValue(value);
    }

    /**
     * The w:displacedByCustomXml value: 1 when the marker was displaced by the custom XML element
     * that follows it ("next"), 2 by the one before it ("prev"), 0 when it was not displaced.
     */
    static int parseDisplacedBy(String value) {
        if ("next".equals(value)) {
            return 1;
        }
        if ("prev".equals(value)) {
            return 2;
        }
        return 0;
    }
}
