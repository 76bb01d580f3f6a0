package app.layout;

import java.util.ArrayList;

/**
 * The ignored-errors feature of a sheet (a FEAT record of feature type 3, FeatFormulaErr2): the
 * cell ranges (CellRange) it covers and the bits of the error checks that are switched off for
 * them.
 */
class FieldMarker {

    /** The ranges the feature covers (CellRange). */
    ArrayList entries = new ArrayList();

    /** The ignored error checks (FFErrorCheck bits). */
    int flags;
}
