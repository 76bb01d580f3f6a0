package app.layout;

/**
 * The holder of a list of gradient stops (TimeValue): the stops read their workbook through it,
 * so that a stop's colour resolves in the workbook's context (TimeValue.createHandle).
 */
interface TimeOwner {

    /** The workbook the stops belong to. */
    Workbook2 getContext();
}
