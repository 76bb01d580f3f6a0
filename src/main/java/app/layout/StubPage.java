package app.layout;

/**
 * Adds nothing to CellTable. All behaviour is inherited.
 */
public class StubPage extends CellTable {
}
