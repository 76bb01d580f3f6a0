package app.layout;

/**
 * The source side of a defined name copied into another workbook's external-link list
 * (ReferenceMapper.mapDescriptor / mapAllFields): the workbook the name's formula was written in.
 * DefinedNameRecord.resolve reads the formula's sheet and name references against it, so that
 * they can be rewritten for the external book the copy belongs to.
 */
final class NamedObject {

    private final Workbook2 workbook;

    NamedObject(Workbook2 workbook) {
        this.workbook = workbook;
    }

    /** The workbook the copied formula's references point into. */
    Workbook2 getWorkbook() {
        return this.workbook;
    }
}
