package app.layout2;

/**
 * Reads the style:text-properties of an ODF list level (the font, size, colour and the like of
 * the level's number or bullet) into run properties, under the keys the Word readers use.
 */
final class ListPropertyBuilder {

    private ListPropertyBuilder() {
    }

    /**
     * Reads the current text-properties element, which the reader stands on, and returns its run
     * properties; empty when the element sets none. The attributes are read as for a text style
     * (TextPropertiesImporter), through a scratch style that is then dropped, so what only a
     * style keeps (a relative font size, the window font colour) is not carried into the level.
     * The list style being read (state) takes its own text properties apart, through
     * ExtendedStyleState.getPropertySet, after the level's.
     */
    static RunSource build(OdtImportContext context, ExtendedStyleState state) {
        ListLevelRule scratch = new ListLevelRule();
        TextPropertiesImporter.importTextProperties(context, scratch);
        RunSource props = scratch.getContentStyle();
        return props != null ? props : new RunSource();
    }
}
