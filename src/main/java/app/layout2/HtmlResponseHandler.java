/*
 * Calls layoutOrder on the calculation state, has an HTML document writer render one node from the
 * state's workbook, sheet data and name, then returns a text/html result.
 */
package app.layout2;

final class HtmlResponseHandler implements ObjectFactory2 {

    @Override
    public final MimeResult create(SheetCalcState sheetCalcState) {
        sheetCalcState.layoutOrder();
        HtmlDocumentWriter2 documentWriter = new HtmlDocumentWriter2(sheetCalcState.workbook, sheetCalcState.sheetData, sheetCalcState.getName(), (HtmlSaveOptions) sheetCalcState.owner, sheetCalcState, null, null);
        documentWriter.renderSingleNode();
        return new MimeResult("text/html");
    }
}
