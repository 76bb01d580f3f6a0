package app.layout;

import java.util.ArrayList;

/**
 * One what-if scenario of a sheet (the binary workbook's scenario record, BrtBeginSce): its name,
 * comment and the user who made it, whether it is locked against changes and hidden, and the
 * input cells it sets (ItemEntry: a cell and the value the scenario gives it).
 */
class Scenario {
    boolean locked;
    boolean hidden;
    String name;
    String comment;
    String user;
    private final ArrayList inputCells = new ArrayList();

    String getComment() {
        return this.comment;
    }

    String getUser() {
        return this.user;
    }

    /** The input cells (ItemEntry) the scenario sets, in record order. */
    ArrayList getInputCells() {
        return this.inputCells;
    }
}
