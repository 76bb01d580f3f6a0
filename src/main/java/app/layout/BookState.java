package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the binary workbook (XLSB) reader keeps while it loads a workbook part: the workbook being
 * filled, the external link parts the workbook lists (their relationship ids), and the state of
 * each sheet it lists, in order and by position.
 */
class BookState {

    /** The workbook being loaded. */
    final Workbook2 document;

    /** The external links the workbook part lists (ExternalLinkBuilder, with their relationship ids), in order. */
    final ArrayList externalLinks = new ArrayList();

    /** The sheets the workbook part lists (SheetState), in order. */
    final ArrayList sheetStates = new ArrayList();

    /** The same sheet states by their position in the workbook. */
    final HashMap sheetStateMap = new HashMap();

    BookState(Workbook2 document) {
        this.document = document;
    }
}
