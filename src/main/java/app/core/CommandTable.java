package app.core;

/**
 * A {@link PathStage} read as a table: each draw command is a row, each of its point lists a cell
 * and each point the cell's content. {@link TableVisitor}s receive their input as a CommandTable
 * and usually build a new one as output.
 */
public class CommandTable extends PathStage {

    public CommandTable() {
    }

    @Override
    final CommandTable toTable() {
        return this;
    }
}
