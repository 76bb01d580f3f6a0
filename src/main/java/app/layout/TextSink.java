package app.layout;

/**
 * One page segment of a rendered workbook as the page layout hands it on (RenderEngine's page
 * segments; HeaderFooterBuilder lays out the header and footer of the page it stands for): the
 * index of the sheet the page belongs to.
 */
class TextSink {

    /** The index of the sheet (in the workbook's sheet list) the page belongs to. */
    int sheetIndex;
}
