package app.layout;

/**
 * The owner of a gradient stop value (CellValue2): it names the workbook context the stop's colour
 * resolves in, which the stop hands to the Shape2 it becomes (CellValue2.toValue).
 */
interface CellOwner {

    /** The workbook context the owned values resolve in. */
    Context2 getId();
}
