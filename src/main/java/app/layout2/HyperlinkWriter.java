package app.layout2;

/**
 * Writes a DrawingML hyperlink element (a:hlinkClick, a:hlinkHover) into the current part.
 */
final class HyperlinkWriter {
    private HyperlinkWriter() {
    }

    /**
     * r:id names the relationship of the link target and is always written, as the schema asks
     * for it; the action (such as "ppaction://hlinkshowjump?jump=nextslide"), the tooltip and the
     * target frame are left out when blank.
     */
    static void writeHyperlink(String tag, String relationshipId, String action, String tooltip, String targetFrame,
            DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        xml.openElement(tag);
        xml.writeAttribute("r:id", relationshipId != null ? relationshipId : "");
        xml.writeStringIfNotBlank("action", action);
        xml.writeStringIfNotBlank("tooltip", tooltip);
        xml.writeStringIfNotBlank("tgtFrame", targetFrame);
        xml.closeElement();
    }
}
